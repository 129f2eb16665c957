/*
 * Handles the restaurant list API response for RestaurantListFragment. On success it parses the
 * body into ContentItem objects, builds a fresh RestaurantListAdapter over them and installs it on
 * the fragment's list view, replacing any earlier adapter. Exceptions and failed responses are
 * reported through CommonUtils, the latter together with the request path template.
 */
package jp.mivinia.restaurant;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ContentItem;

/**
 * レストランリストAPIコールバッククラス
 */
final class RestaurantListCallback implements RequestCallback {

    final RestaurantListFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment
     */
    RestaurantListCallback(RestaurantListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(Exception exception) {
        LogUtil.logTrace();

        CommonUtils.showError(fragment.getActivity(), exception);
    }

    @Override
    public final void onSuccess(Response result) {
        LogUtil.logTrace();

        // A detached fragment has no activity to build the adapter with, so the response is
        // dropped before parsing.
        if (fragment.getActivity() == null) {
            return;
        }

        // レストランリスト
        List<ContentItem> items = ContentItem.parseList(result.body);

        fragment.mAdapter = new RestaurantListAdapter(fragment.getActivity(), items);

        fragment.mListView.setAdapter(fragment.mAdapter);

    }

    @Override
    public final void onFailure(Response result) {
        LogUtil.logTrace();

        CommonUtils.showApiError(fragment.getActivity(), "mobile/restaurants.json?user_code=%s&view_code=%s",
                result);
    }
}
