/*
 * Lists the user's recipes and opens a RecipeFragment for the tapped row. setListView requests the
 * list for the current user and view code with a RecipeListCallback. onItemClick takes the
 * ContentItem at the tapped position and passes its id, together with a detail display code
 * derived from the inherited dispId.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.BaseListViewFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.ContentItem;

/**
 * レシピ一覧リストのフラグメントクラスです。
 */
public class RecipeListFragment extends BaseListViewFragment
{
	public static RecipeListFragment newInstance(final String dispId)
	{
		RecipeListFragment f = new RecipeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("view_code", dispId);
		f.setArguments(bundle);

		return f;
	}


	@Override
	protected void setListView()
	{
		LogUtil.logTrace();
		
		Activity activity = this.getActivity();
		if (activity != null)
		{
			ApiRequests api = new ApiRequests();
			RequestCallback requestCallback = new RecipeListCallback(this, activity);
			// ユーザーコード
			LogUtil.logTrace();
			Context context = activity.getApplicationContext();
			LogUtil.logTrace();
			String userCode = CommonUtils.getUserCode(context);
			// ビューコード
			String viewCode = UserIdStore.getViewCode();
			// Example: user U1 and view A34-A07 give
			// .../mobile/users/U1/recipes.json?view_code=A34-A07.
			String urlRecipeList = String.format("https://app-server.example/mobile/users/%s/recipes.json?view_code=%s", userCode, viewCode);
			GetRequest httpEntry = new GetRequest(urlRecipeList, requestCallback);
			httpEntry.setParams(null);
			httpEntry.setProgressMessage(ApiRequests.getProgressMessage(context));
			httpEntry.executeAsync(activity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		LogUtil.logTrace();

		// Ignores taps while a navigation is underway, before the adapter exists, or at a position
		// the adapter no longer covers.
		if (!isExecute && mAdapter != null && mAdapter.getCount() > position)
		{
			isExecute = true;
			ContentItem item = (ContentItem) mAdapter.getItem(position);
			// 画面遷移
			replaceFragment(RecipeFragment.newInstance(this.getDetailDispId(dispId), item.id));
		}
	}
	@Override
	protected String getDispTitle(String dispId)
	{
		LogUtil.logTrace();
		// The title is the same for any dispId.
		return this.getString(R.string.recipe_list);
	}
	
	@Override
	protected String getDetailDispId(final String listDispId)
	{
		LogUtil.logTrace();
		String detailDispId;
		// Only A34-A07 maps to A35-A34-A07, and every other code, null included, becomes
		// A35-A34-A05. RecipeFragment then narrows both detail codes to A35-A34 for its request.
		if ("A34-A07".equals(listDispId))
		{
			detailDispId = "A35-A34-A07";
		}
		else
		{
			detailDispId = "A35-A34-A05";
		}
		return  detailDispId;
	}
}
