/*
 * Receives the answer reply for a QuizAnswerFragment. On success it calls enabledRecipe, parses
 * the body into the fragment's quiz, hands that quiz to any registered listener and then redraws
 * the view. Errors and failed responses are reported to the user through CommonUtils on the held
 * activity.
 */
package jp.mivinia.quiz;

import android.app.Activity;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.QuizQuestion;

/**
 * 回答情報選択時の通信コールバック処理
 */
final class AnswerRequestCallback implements RequestCallback
{
	final QuizAnswerFragment fragment;
	private final Activity activity;

	AnswerRequestCallback(final QuizAnswerFragment fragment, final Activity activity)
	{
		super();
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onStart()
	{
		LogUtil.logTrace();
	}

	@Override
	public final void onError(Exception exception)
	{
		LogUtil.logTrace();
		CommonUtils.showError(activity, exception);
	}

	@Override
	public final void onSuccess(Response result)
	{
		LogUtil.logTrace();

		// A null response returns before anything is touched, so the screen keeps its previous
		// state.
		if (result == null)
		{
			LogUtil.logDebug("http result is null.");
			return;
		}
		fragment.enabledRecipe();
		fragment.quiz = QuizQuestion.fromJson(result.body);
		if(fragment.listener != null){
			fragment.listener.onQuizReceived(fragment.quiz);
		}
		fragment.setView();
	}

	@Override
	public final void onFailure(Response result)
	{
		LogUtil.logTrace();
		CommonUtils.showApiError(activity, "mobile/recipes/%s/answer.json?user_code=%s&view_code=%s", result);
	}
}
