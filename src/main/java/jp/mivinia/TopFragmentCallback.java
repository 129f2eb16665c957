/*
 * Runs when the diversity flow reports that it has finished. It re-enables slide paging on the top
 * fragment's adapter, shows the adapter's arrow view if one exists, and enables the archive.
 */
package jp.mivinia;

import android.view.View;
import android.widget.ImageView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.diversity.DiversityListener;

final class TopFragmentCallback implements DiversityListener {

    /**
     * トップ画面のフラグメントオブジェクト
     */
    final TopFragment fragment;

    /*
     * @param pFragment トップ画面のフラグメントオブジェクト
     */
    TopFragmentCallback(final TopFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void onFinished() {
        LogUtil.logTrace();

        // If there is no adapter yet, only an info log is written, and the archive state is left
        // as it was.
        if (fragment.mAdapter == null) {
            LogUtil.logInfo("adapter is null.");
        } else {
            fragment.mAdapter.setSlideEnabled(true);

            // 非表示の場合表示する
            ImageView view = fragment.mAdapter.getArrowView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

            fragment.setArchiveEnabled(true);
        }
    }
}
