/*
 * Reacts to page-error changes on the continuation terms screen. It stops the guide, shows the
 * agree button only while the page has no error, and pops the fragment off the back stack when an
 * error appears.
 */
package jp.mivinia;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.PageErrorListener;
import jp.mivinia.guide.GuideController;

/**
 * WebView状態変更のイベントリスナーの実装。
 */
final class ContinuationTermsPolicyListener implements PageErrorListener {
    /**
     * 継続利用の説明画面が表示されたフラグメントオブジェクト
     */
    final ContinuationTermsUseFragment fragment;

    /*
     * @param current 継続利用の説明画面が表示されたフラグメントオブジェクト
     */
    ContinuationTermsPolicyListener(final ContinuationTermsUseFragment current) {
        fragment = current;
    }

    @Override
    public final void onErrorChanged(final boolean hasError) {
        LogUtil.logTrace();
        // The guide is stopped only while the fragment still has an activity; the button and
        // back-stack steps run either way.
        if (fragment.getActivity() != null) {
            GuideController.stopGuide(fragment.getActivity().getApplicationContext());
        }
        fragment.setAgreeButtonVisibility(!hasError);
        if (hasError) {
            fragment.popBackStackFragment();
        }
    }
}
