/*
 * Leads from a question to its answer screen. It passes the question id, the food type, any answer
 * saved earlier and an AnswerSaveListener that stores the newly received answer back on this
 * QuizFragment.
 */
package jp.mivinia.quiz;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズの回答発表画面に遷移する「次へ」ボタンが押されたときのリスナ
 */
final class QuizNextListener implements View.OnClickListener
{
	final QuizFragment fragment;

	/**
	 * コンストラクタ
	 */
	QuizNextListener(final QuizFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		LogUtil.logTrace();
		if (!fragment.isExecute)
		{
			fragment.isExecute = true;
			// Until QuizRequestCallback has loaded the question, the tap does nothing.
			if (fragment.quizQueition != null)
			{
				// 回答発表画面に遷移する
				QuizAnswerFragment child = QuizAnswerFragment.newInstance(fragment.quizQueition.id, fragment.foodType, fragment.quizAnswer, new AnswerSaveListener(this));
				
				fragment.replaceFragment(child);
			}
		}
	}
}
