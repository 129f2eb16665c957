/*
 * Request callback for the seasons list. A success parses the body into ContentItem entries and
 * installs a new ContentListAdapter on the fragment's list view. An error or failed response is
 * reported through CommonUtils on the activity given at construction.
 */
package jp.mivinia.archive;

import android.app.Activity;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ContentListAdapter;
import jp.mivinia.content2.ContentItem;

final class SeasonsCallback implements RequestCallback
{
    final ArchiveSeasonsFragment fragment;
    private final Activity activity;
    
    SeasonsCallback(ArchiveSeasonsFragment fragment, Activity activity)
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
    public final void onError(Exception error)
    {
        LogUtil.logTrace();
        
        // Uses the activity captured at construction, unlike onSuccess.
        CommonUtils.showError(activity, error);
    }

    @Override
    public final void onSuccess(Response response)
    {
        LogUtil.logTrace();
        
        // Reads the fragment's current activity instead. If the fragment is no longer attached,
        // this is null and the result is dropped.
        Activity activity = fragment.getActivity();
        if (activity != null)
        {
            List list = ContentItem.parseList(response.body);
            fragment.mAdapter = new ContentListAdapter(activity, list);
            fragment.mListView.setAdapter(fragment.mAdapter);
        }
    }

    @Override
    public final void onFailure(Response response)
    {
        LogUtil.logTrace();
        
        CommonUtils.showApiError(activity, "mobile/seasons_events.json?user_code=%s&view_code=%s", response);
    }
}
