/*
 * On click, shows the quiz tutorial message in an alert dialog with an OK button, using the
 * isExecute flag it shares with QuizTopFragment's other handlers to skip clicks that come while
 * the flag is set.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;

final class TutorialClickListener implements View.OnClickListener
{

	final QuizTopFragment topFragment;
    TutorialClickListener(QuizTopFragment fragment)
    {
    	topFragment = fragment;
    }
	@Override
	public final void onClick(View v)
	{
		LogUtil.logTrace();
		if (!topFragment.isExecute)
		{
			topFragment.isExecute = true;
			Activity activity = topFragment.getActivity();
			if (activity != null)
			{
				CommonUtils.showAlertDialog(activity, topFragment.getString(R.string.message_quiz_tutorial), topFragment.getString(R.string.ok),
						null, false);
			}
			topFragment.isExecute = false;
		}
	}
	
}
