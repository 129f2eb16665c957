/*
 * Handles the single-recipe response for RecipeFragment. onError, onSuccess and onFailure each
 * begin by setting the view code back to the fragment's dispId, so whatever the outcome, the
 * global code matches that screen again. Only a non-null success result is parsed into
 * fragment.recipe and then displayed by setView.
 */
package jp.mivinia.quiz;

import android.app.Activity;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.Recipe;

final class RecipeCallback implements RequestCallback
{

	final RecipeFragment fragment;
	private final Activity activity;
	RecipeCallback(RecipeFragment fragment, Activity activity)
	{
		this.fragment = fragment;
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
		// 画面コードをフラグメントのものに戻す
		UserIdStore.setViewCode(fragment.dispId);
		CommonUtils.showError(activity, e);
	}

	@Override
	public final void onSuccess(Response result)
	{
		LogUtil.logTrace();
		// 画面コードをフラグメントのものに戻す
		UserIdStore.setViewCode(fragment.dispId);

        // A null result is only logged; fragment.recipe keeps its old value and setView is not
        // called.
        if (result == null)
        {
        	LogUtil.logWarn("http result is null.");
        }
        else
        {
        	fragment.recipe = Recipe.fromJson(result.body);
 			// 画面表示
 			fragment.setView();
        }
	}

	@Override
	public final void onFailure(Response result)
	{
		LogUtil.logTrace();
		// 画面コードをフラグメントのものに戻す
		UserIdStore.setViewCode(fragment.dispId);
		// サーバ側のエラー
		CommonUtils.showApiError(activity, "mobile/recipes/%s.json?user_code=%s&view_code=%s", result);
	}

}
