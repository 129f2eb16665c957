/*
 * Returns from the answer screen to the quiz top. Popping to the back stack entry named
 * TAG_QUIZ_TOP with flags 0 removes the entries above it and keeps that entry shown.
 */
package jp.mivinia.quiz;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズ「クイズのトップに戻る」ボタンの押下処理
 */
final class QuizAnswerBackToTopListener implements View.OnClickListener
{
	final QuizAnswerFragment fragment;

	/**
	 * コンストラクタ
	 */
	QuizAnswerBackToTopListener(final QuizAnswerFragment fragment)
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
			// クイズのトップまで戻る
			fragment.getFragmentManager().popBackStackImmediate(QuizTopFragment.TAG_QUIZ_TOP, 0);
		}
	}
}
