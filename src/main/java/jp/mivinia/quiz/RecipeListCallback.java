/*
 * Builds RecipeListFragment's list from a recipe-list response: the body is parsed into content
 * items, wrapped in a new ContentListAdapter and attached to the fragment's list view, replacing
 * any earlier adapter. Errors and server-side failures are shown through CommonUtils on the
 * activity passed in at construction.
 */
package jp.mivinia.quiz;

import android.app.Activity;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ContentListAdapter;
import jp.mivinia.content2.ContentItem;

final class RecipeListCallback implements RequestCallback
{

	final RecipeListFragment fragment;
	private final Activity activity;
	RecipeListCallback(RecipeListFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public final void onStart() {
		LogUtil.logTrace();
	}

	@Override
	public final void onError(java.lang.Exception e) {
		LogUtil.logTrace();
		CommonUtils.showError(activity, e);

	}

	@Override
	public final void onSuccess(Response result) {
		LogUtil.logTrace();

		if (result == null)
		{
			LogUtil.logWarn("http result is null.");
		}
		else
		{
			// アダプタの作成
			Activity activity = fragment.getActivity();
			// The adapter is built with the fragment's current activity, not the stored one; if
			// the fragment is detached this is null and the response is dropped without touching
			// the list.
			if (activity != null)
			{
				List list = ContentItem.parseList(result.body);
				fragment.mAdapter = new ContentListAdapter(activity, list);
				fragment.mListView.setAdapter(fragment.mAdapter);
			}
		}
	}

	@Override
	public final void onFailure(Response result) {
		LogUtil.logTrace();
		CommonUtils.showApiError(activity, "mobile/users/%s/recipes.json?view_code=%s", result);

	}

}
