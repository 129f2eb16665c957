package jp.mivinia.quiz;

import jp.mivinia.content2.QuizQuestion;

/**
 * クイズ受信時のリスナ
 */
public interface QuizReceivedListener
{
	/**
	 * クイズの情報を通信コールバックから受信した時に実行される。
	 */
	public void onQuizReceived(QuizQuestion question);
}
