/*
 * Hides the fragment's foreground view when an animation ends and ignores start and repeat events.
 * NfcReader4JBAnimationStartListener is the counterpart that makes the same view visible when an
 * animation starts.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.view.animation.Animation;

final class NfcReader4JBAnimationEndListener implements Animation.AnimationListener
{
    final DiversityNfcReader4JBFragment fragment;
    
    NfcReader4JBAnimationEndListener(final DiversityNfcReader4JBFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        // INVISIBLE keeps the view's layout space.
        this.fragment.mForeGround.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
