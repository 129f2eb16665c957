/*
 * A TutorialNextListener for TutorialFragment. It leaves the tutorial by popping the fragment back
 * stack at once.
 */
package jp.mivinia;

import android.app.FragmentManager;

/**
 * もっと案内画面が表示されたフラグメントオブジェクト
 */
final class TutorialFragmentCallback implements TutorialNextListener {
    /**
     * もっと案内画面が表示されたフラグメントオブジェクト
     */
    final TutorialFragment fragment;

    /*
     * TutorialFragmentCallback実行
     *
     * @param pFragment もっと案内表示画面のフラグメントオブジェクト
     */
    TutorialFragmentCallback(final TutorialFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void onNext() {
        // 画面遷移
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // A fragment that is not attached has no manager, so the tap then does nothing.
        if (fragmentManager != null) {
            fragmentManager.popBackStackImmediate();
        }
    }
}
