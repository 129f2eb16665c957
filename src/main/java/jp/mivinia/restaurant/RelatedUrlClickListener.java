/*
 * Opens the restaurant's related URL in an external browser when its link view is clicked, sending
 * an access log entry first. The URL is read from the fragment's relatedUrl field, which
 * RestaurantMenuCallback fills from the menu response. While the log call and browser launch run,
 * the shared view code is switched to E01, then the saved value is put back.
 */
package jp.mivinia.restaurant;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

/**
 * レストラン関連リンクリスナー
 */
final class RelatedUrlClickListener implements View.OnClickListener {

    final RestaurantMenuListFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment
     */
    RelatedUrlClickListener(RestaurantMenuListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        LogUtil.logTrace();

        // A null or empty URL makes the click do nothing.
        if (!CommonUtils.isEmpty(fragment.relatedUrl)) {
            final String orgViewCode = UserIdStore.getViewCode();
            UserIdStore.setViewCode("E01");

            ApiRequests apiRequests = new ApiRequests();
            ApiRequests.sendAccessLog(fragment.getActivity().getApplicationContext(), "",
                    fragment.relatedUrl);

            // ブラウザ画面起動

            Uri uri = Uri.parse(fragment.relatedUrl);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            fragment.startActivity(browserIntent);

            UserIdStore.setViewCode(orgViewCode);
        }
    }

}
