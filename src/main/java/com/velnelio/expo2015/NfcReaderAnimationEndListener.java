/*
 * Hides the reader fragment's foreground view at the end of an animation and does nothing on start
 * or repeat. NfcReaderAnimationStartListener handles the matching show step.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.view.animation.Animation;

final class NfcReaderAnimationEndListener implements Animation.AnimationListener {
    final DiversityNfcReaderFragment fragment;

    NfcReaderAnimationEndListener(DiversityNfcReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the view's layout space.
        this.fragment.mForeGround.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
