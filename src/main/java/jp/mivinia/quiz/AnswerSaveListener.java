/*
 * Stores a received answer quiz in quizAnswer of the QuizFragment that owns the parent Next
 * listener.
 */
package jp.mivinia.quiz;

import jp.mivinia.content2.QuizQuestion;

/**
 * 回答を保存するための受信時のリスナ
 */
final class AnswerSaveListener implements QuizReceivedListener
{
	final QuizNextListener parent;
	
	AnswerSaveListener(final QuizNextListener parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onQuizReceived(QuizQuestion question)
	{
		parent.fragment.quizAnswer = question;
	}

}
