/*
 * Shows the restaurant list and opens a restaurant's menu screen when a row is tapped. The first
 * view creation sets view code A14 and then sends an asynchronous list request whose callback is
 * given this fragment. Later view creations reattach the kept adapter and send no request.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.ContentItem;

public class RestaurantListFragment extends BaseFragment
		implements AdapterView.OnItemClickListener
{


	AbsListView mListView;
	/**
	 * While this is null, each onCreateView sends a new list request.
	 */
	RestaurantListAdapter mAdapter;

	public static RestaurantListFragment newInstance()
	{
		return new RestaurantListFragment();
	}
	/**
	 * Needs an attached activity. The URL embeds the user code and the view code current at call
	 * time, which is why onCreateView sets A14 before calling this.
	 */
	private void setListView()
	{
		LogUtil.logTrace();
		Activity activity = getActivity();
		RestaurantListCallback callback = new RestaurantListCallback(this);
		LogUtil.logTrace();
		Context context = activity.getApplicationContext();
		LogUtil.logTrace();
		// 飲食店一覧の取得
		String url = String.format("https://app-server.example/mobile/restaurants.json?user_code=%s&view_code=%s",
				CommonUtils.getUserCode(context), UserIdStore.getViewCode());
		GetRequest request = new GetRequest(url, callback);
		request.setParams(null);
		request.setHeaders(ApiRequests.getHeaders(context));
		// Returns at once; the result arrives through RestaurantListCallback.
		request.executeAsync(activity);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setDrawerLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.archive_top, container, false);
		// ActionBarのタイトル変更
		setCenterTitleActionbar(getString(R.string.RestaurantList));

		// 画面コードをセット
		String dispId = "A14";
		UserIdStore.setViewCode(dispId);
		
        mListView = (AbsListView) v.findViewById(android.R.id.list);
        
        if (mAdapter == null)
        {
        	setListView();
        }
        else
        {
        	mListView.setAdapter(mAdapter);
        }

		mListView.setOnItemClickListener(this);

		return v;

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		LogUtil.logTrace();
		// Taps at positions at or beyond the adapter's item count are ignored.
		if (mAdapter != null && mAdapter.getCount() > position)
		{
			// Each item is read as a ContentItem, and only its id is passed to the menu list
			// screen.
			RestaurantMenuListFragment fragment = RestaurantMenuListFragment.newInstance(((ContentItem)mAdapter.getItem(position)).id);
			replaceFragment(fragment);
		}
	}
}
