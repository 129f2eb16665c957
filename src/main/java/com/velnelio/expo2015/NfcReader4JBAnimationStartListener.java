/*
 * Makes the fragment's foreground view visible as soon as an animation starts and ignores its end
 * and repeat events. Hiding it again is left to NfcReader4JBAnimationEndListener.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.view.animation.Animation;

final class NfcReader4JBAnimationStartListener implements Animation.AnimationListener
{
    final DiversityNfcReader4JBFragment fragment;
    
    NfcReader4JBAnimationStartListener(final DiversityNfcReader4JBFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
        this.fragment.mForeGround.setVisibility(View.VISIBLE);
    }
}
