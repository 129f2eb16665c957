/*
 * Forwards a click on the last tutorial page's button to the adapter's TutorialNextListener. The
 * adapter wires this listener only when that TutorialNextListener is non-null.
 */
package jp.mivinia;

import android.view.View;

/**
 * もっと案内表示画面の「完了」ボタンリスナー
 *
 */
final class TutorialNextClickListener implements View.OnClickListener {
    final TutorialPagerAdapter adapter;

    TutorialNextClickListener(final TutorialPagerAdapter pAdapter) {
        adapter = pAdapter;
    }

    @Override
    public final void onClick(final View v) {
        adapter.listener.onNext();
    }
}
