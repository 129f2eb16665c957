/*
 * Shows the reader fragment's foreground view when an animation starts and does nothing on end or
 * repeat. NfcReaderAnimationEndListener hides the view again.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.view.animation.Animation;

final class NfcReaderAnimationStartListener implements Animation.AnimationListener {
    final DiversityNfcReaderFragment fragment;

    NfcReaderAnimationStartListener(DiversityNfcReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.fragment.mForeGround.setVisibility(View.VISIBLE);
    }
}
