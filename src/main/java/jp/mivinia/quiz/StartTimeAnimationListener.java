/*
 * Calls QuizTopFragment.startTime when the animation this listener is attached to ends; start and
 * repeat events do nothing.
 */
package jp.mivinia.quiz;

import android.view.animation.Animation;

final class StartTimeAnimationListener implements Animation.AnimationListener
{
	final QuizTopFragment topFragment;
    
	StartTimeAnimationListener(QuizTopFragment fragment)
    {
		topFragment = fragment;
    }
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		topFragment.startTime();
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		
	}
}
