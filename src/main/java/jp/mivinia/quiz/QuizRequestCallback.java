/*
 * Receives the question reply for a QuizFragment. A successful response is parsed into
 * quizQueition and the view is redrawn. Exceptions and failed responses are reported to the user
 * through CommonUtils on the held activity.
 */
package jp.mivinia.quiz;

import android.app.Activity;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.QuizQuestion;

final class QuizRequestCallback implements RequestCallback
{
	final QuizFragment fragment;
	private final Activity activity;
	/**
	 * コンストラクタ
	 */
	QuizRequestCallback(final QuizFragment fragment, final Activity activity)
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

		if (result == null)
		{
			LogUtil.logDebug("http result is null.");
			return;
		}
		
		// QuizNextListener reads quizQueition, so the Next button has no effect until this
		// assignment runs; a null response skips it and leaves the screen as it was.
		this.fragment.quizQueition = QuizQuestion.fromJson(result.body);
		fragment.setView();
	}

	@Override
	public final void onFailure(Response result)
	{
		LogUtil.logTrace();
		CommonUtils.showApiError(activity, "mobile/recipes/%s/quiz.json?user_code=%s&view_code=%s", result);
	}

}
