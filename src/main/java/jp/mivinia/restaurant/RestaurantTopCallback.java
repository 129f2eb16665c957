/*
 * Handles the site link list response for the restaurant top screen. On success it loads the links
 * into a map and stores the map as the application's cache map. It then gets the thumbnail URL
 * from CommonUtils and opens it through the fragment's showWebsite, or shows the URL-not-found
 * message when that URL is empty. Exceptions and failed responses show the same not-found message.
 */
package jp.mivinia.restaurant;

import android.app.Activity;

import java.util.HashMap;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.MilanoExpoJapanApplication;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.SitePolicies;

final class RestaurantTopCallback implements RequestCallback {
    final RestaurantTopFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment
     */
    RestaurantTopCallback(RestaurantTopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(Exception exception) {
        LogUtil.logTrace();

        CommonUtils.showUrlNotFound(fragment.getActivity());
    }

    @Override
    public final void onSuccess(Response result) {
        LogUtil.logTrace();

        // URL一覧の取得
        HashMap<String, String> policies = SitePolicies.loadLinks(result);

        final Activity activity = fragment.getActivity();

        // Without an activity, neither the application cache nor the browser launch can be
        // reached, so a response for a detached fragment is discarded.
        if (activity != null) {
            MilanoExpoJapanApplication application =
                    (MilanoExpoJapanApplication) activity.getApplication();
            application.setCacheMap(policies);

            // レストランのURLを取得
            String url = CommonUtils.getThumbnailUrl(activity);

            // An empty URL after the cache update shows not-found rather than requesting the list
            // again, so a failed lookup does not loop.
            if (CommonUtils.isEmpty(url)) {
                CommonUtils.showUrlNotFound(activity);
            } else {
                fragment.showWebsite(activity.getApplicationContext(), url);
            }
        }
    }

    @Override
    public final void onFailure(Response result) {
        LogUtil.logTrace();

        CommonUtils.showUrlNotFound(fragment.getActivity());
    }
}
