/*
 * Handles the food-type buttons on QuizTopFragment. A press moves focus to the button and restarts
 * the highlight timer around replaceImage. A release opens a QuizFragment for that food type once
 * the quiz catalog has loaded.
 */
package jp.mivinia.quiz;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 食材の種類が押されたときのリスナ
 */
final class FoodTypeTouchListener implements View.OnTouchListener
{
	final QuizTopFragment fragment;

	/**
	 * コンストラクタ
	 */
	FoodTypeTouchListener(final QuizTopFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		LogUtil.logTrace();
		if (!fragment.isExecute)
		{
			fragment.isExecute = true;
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (fragment.quizCatalog != null)
				{
					int foodType = 0;
					Object tag = v.getTag();
					// The tag holds the food type number that QuizTopFragment set, 1 for rice up
					// to 4 for vegetable; a view without an Integer tag falls back to 0.
					if (tag instanceof Integer)
					{
						foodType = (Integer) tag;
					}
					LogUtil.logDebug("foodType=" + foodType);
					fragment.replaceFragment(QuizFragment.newInstance(fragment.quizCatalog.get(foodType), foodType));
					return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Focusに関しては注意が必要
				v.requestFocusFromTouch();
				fragment.stopTime();
				fragment.replaceImage();
				fragment.startTime();
			}
			fragment.isExecute = false;
		}
		
		return false;
	}
}
