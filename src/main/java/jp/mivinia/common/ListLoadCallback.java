/*
 * Receives the result of a contents list request for a BaseListViewFragment. A success parses the
 * response body into ContentItem objects and installs a new ContentListAdapter on the fragment's
 * list view. Errors and failed responses open an alert dialog through CommonUtils.
 */
package jp.mivinia.common;

import android.app.Activity;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.content2.ContentItem;

/**
 * The contents list load callback.
 */
final class ListLoadCallback implements RequestCallback {
    /**
     * The content list fragment.
     */
    final BaseListViewFragment fragment;

    /**
     * The parent activity.
     */
    private final Activity activity;

    ListLoadCallback(final BaseListViewFragment fragment,
            final Activity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public void onError(final Exception ex) {
        LogUtil.logTrace();
        // An IOException shows the connection error message; any other exception shows the common
        // server message.
        CommonUtils.showError(activity, ex);
    }

    @Override
    public void onSuccess(final Response result) {
        LogUtil.logTrace();
        // The fragment's current activity is read again here, so a fragment that is no longer
        // attached skips the update.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            List<ContentItem> items = ContentItem.parseList(result.body);
            fragment.mAdapter = new ContentListAdapter(activity, items);
            fragment.mListView.setAdapter(fragment.mAdapter);
        }
    }

    @Override
    public void onFailure(final Response apiError) {
        LogUtil.logTrace();
        CommonUtils.showApiError(activity,
                "mobile/users/%s/%d/contents.json?view_code=%s", apiError);
    }
}
