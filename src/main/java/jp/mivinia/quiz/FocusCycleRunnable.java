/*
 * Each run moves focus one step around QuizTopFragment's four buttons, from rice to meat to fish
 * to vegetable and back to rice. It then calls animate with the newly focused button's background
 * first and the previous one's second.
 */
package jp.mivinia.quiz;

import jp.co.fenrenix.library.network.LogUtil;

final class FocusCycleRunnable implements Runnable
{
	final QuizTopFragment topFragment;
	
	FocusCycleRunnable(QuizTopFragment fragment)
	{
		topFragment = fragment;
	}

	@Override
	public final void run()
	{
		LogUtil.logWarn("timer enabled.");
		// フォーカスを次のボタンへ移す
		if (topFragment.btnRice.isFocused())
		{
			topFragment.btnMeat.requestFocusFromTouch();
			topFragment.animate(topFragment.bgMeat, topFragment.bgRice);
		}
		else if (topFragment.btnMeat.isFocused())
		{
			topFragment.btnFish.requestFocusFromTouch();
			topFragment.animate(topFragment.bgFish, topFragment.bgMeat);
		}
		else if (topFragment.btnFish.isFocused())
		{
			topFragment.btnVegtable.requestFocusFromTouch();
			topFragment.animate(topFragment.bgVegetable, topFragment.bgFish);
		}
		else if (topFragment.btnVegtable.isFocused())
		{
			topFragment.btnRice.requestFocusFromTouch();
			topFragment.animate(topFragment.bgRice, topFragment.bgVegetable);
		}
		else
		{
			// Reached when none of the four buttons holds focus, so the ring restarts at rice with
			// no animate call.
			topFragment.btnRice.requestFocusFromTouch();
		}
	}
}
