/*
 * Moves from the answer screen to the next question by opening a QuizFragment for nextId of the
 * quiz that AnswerRequestCallback stored, keeping the same food type.
 */
package jp.mivinia.quiz;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズ「次のクイズに進む」ボタンの押下処理
 */
final class QuizAnswerNextListener implements View.OnClickListener
{
	final QuizAnswerFragment fragment;

	/**
	 * コンストラクタ
	 */
	QuizAnswerNextListener(final QuizAnswerFragment fragment)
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
			fragment.replaceFragment(QuizFragment.newInstance(fragment.quiz.nextId, fragment.foodType));
		}
	}
}
