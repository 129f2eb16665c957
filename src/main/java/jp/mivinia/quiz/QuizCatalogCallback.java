/*
 * Receives the quiz catalog response and parses its body into QuizTopFragment.quizCatalog,
 * replacing whatever was stored there. Transport errors and server-side failures are both shown
 * through CommonUtils on the activity given at construction. A null success result is only logged
 * and leaves the stored catalog unchanged.
 */
package jp.mivinia.quiz;

import android.app.Activity;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.QuizAnswers;

final class QuizCatalogCallback implements RequestCallback
{

	private final Activity activity;
	final QuizTopFragment topFragment;
	QuizCatalogCallback(QuizTopFragment fragment, Activity activity)
	{
		topFragment = fragment;
		this.activity = activity;
	}
	@Override
	public final void onStart()
	{
		LogUtil.logTrace();
	}

	@Override
	public final void onError(Exception e)
	{
		LogUtil.logTrace();
		CommonUtils.showError(activity, e);
	}

	@Override
	public final void onSuccess(Response result)
	{
		LogUtil.logTrace();

		if (result == null)
		{
			LogUtil.logWarn("http result is null.");

		}
		else
		{
			topFragment.quizCatalog = QuizAnswers.parse(result.body);
			// Logs entries 1 to 4 of the parsed catalog, which the message labels rice, meat, fish
			// and vegetables.
			LogUtil.logDebug("top recipe id=[rice=" + topFragment.quizCatalog.get(1) + "][meat=" + topFragment.quizCatalog.get(2) + "][fish=" + topFragment.quizCatalog.get(3) + "][vegetables=" + topFragment.quizCatalog.get(4) + "]");
		}
	}

	@Override
	public final void onFailure(Response result)
	{
		LogUtil.logTrace();
		CommonUtils.showApiError(activity, "mobile/quizzes.json?user_code=%s&view_code=%s", result);
	}

}
