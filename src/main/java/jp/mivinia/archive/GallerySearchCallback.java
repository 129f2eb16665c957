/*
 * Receives the outcome of the gallery search request for NavigationDrawerFragment. A successful
 * response body is parsed into content items. A non-empty list goes to the fragment's mCallbacks;
 * otherwise a "no results" alert is shown. A failed response is reported with the search endpoint
 * pattern, and an exception is shown as an error on the fragment's activity.
 */
package jp.mivinia.archive;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ContentItem;

final class GallerySearchCallback implements RequestCallback {

    /**
     * ギャラリー検索フラグメント.
     */
    final NavigationDrawerFragment fragment;

    GallerySearchCallback(final NavigationDrawerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();

    }

    @Override
    public final void onError(final Exception cause) {
        LogUtil.logTrace();

        CommonUtils.showError(fragment.getActivity(), cause);

    }

    @Override
    public final void onSuccess(final Response result) {
        LogUtil.logTrace();

        //コンテンツ情報を解析.
        final List contents = ContentItem.parseList(result.body);

        // A null parse result and an empty list both end in the alert, so the listener only
        // receives lists with at least one item.
        if (contents != null && !contents.isEmpty()) {

            //検索結果を通知.
            fragment.mCallbacks.onResultsReceived(contents);

        } else {

            //見つからない場合.
            CommonUtils.showAlertDialog(fragment.getActivity(),
                    fragment.getString(R.string.message_gallery_search_empty),
                    fragment.getString(R.string.ok), null, false);
        }
    }

    @Override
    public final void onFailure(final Response result) {
        LogUtil.logTrace();

        CommonUtils.showApiError(fragment.getActivity(),
                //TODO URLは変数で抽出.
                "mobile/contents/search.json?user_code=%s&view_code=%s", result);

    }
}
