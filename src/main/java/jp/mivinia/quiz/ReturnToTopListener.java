/*
 * Adapts a SimpleCallback to quiz navigation: when onDone reports completion, the held
 * QuizQABaseFragment returns to the quiz top.
 */
package jp.mivinia.quiz;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.SimpleCallback;

/**
 * クイズのトップに戻る処理
 */
final class ReturnToTopListener implements SimpleCallback
{
	final QuizQABaseFragment fragment;

	/**
	 * コンストラクタ
	 */
	ReturnToTopListener(final QuizQABaseFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onDone()
	{
		LogUtil.logTrace();
		// クイズのトップに戻る
		fragment.returnQuizTop();
	}
}
