/*
 * Lists seasons events in the shared list screen and opens a detail screen for a tapped row.
 * newInstance tags the screen with view code A21. setListView requests seasons_events.json with a
 * SeasonsCallback, and getDispTitle returns the Seasons string whatever the JSON says. onItemClick
 * passes the row's id to ArchiveSeasonsDetailFragment.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.BaseListViewFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.ContentItem;

/**
 * @describe 万博アーカイブ List Fragment. seasons_events.json
 */
public class ArchiveSeasonsFragment extends BaseListViewFragment {

	/**
	 * コンストラクタ.
	 */
	public ArchiveSeasonsFragment() {
		super();
	}

	/**
	 * Fragment生成.
	 *
	 * @return Fragment
	 */
	public static ArchiveSeasonsFragment newInstance() {
		ArchiveSeasonsFragment fragment = new ArchiveSeasonsFragment();
		Bundle args = new Bundle();
		args.putString("view_code", "A21");
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getDispTitle(String jsonTitle) {
		// The JSON title is ignored; the Seasons string resource is used instead.
		LogUtil.logTrace();
		return getString(R.string.Seasons);
	}

	@Override
	protected void setListView() {
		// No request is sent while detached; otherwise the GET carries the user code and current
		// view code, and its result goes to SeasonsCallback with this fragment and the activity.
		LogUtil.logTrace();
		Activity activity = getActivity();
		if (activity != null) {

			SeasonsCallback callback = new SeasonsCallback(this, activity);
			LogUtil.logTrace();
			Context context = activity.getApplicationContext();
			LogUtil.logTrace();
			String url = String.format("https://archive-app.example/mobile/seasons_events.json?user_code=%s&view_code=%s", CommonUtils.getUserCode(context), UserIdStore.getViewCode());
			GetRequest request = new GetRequest(url, callback);
			request.setParams(null);
			request.setProgressMessage(ApiRequests.getProgressMessage(context));
			request.executeAsync(activity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// isExecute stops a second tap from replacing the fragment again, and the count check
		// skips positions past the adapter's end, e.g. position 5 on a 5-row list.
		if (!isExecute) {
			if (mAdapter != null && mAdapter.getCount() > arg2) {
				isExecute = true;
				String link = ((ContentItem) mAdapter.getItem(arg2)).id;
				// A22-A21 becomes the detail screen's view code, which it sets in its
				// onCreateView.
				replaceFragment(ArchiveSeasonsDetailFragment.newInstance(link, "A22-A21"));
			}
		}

	}

}
