/*
 * Handles the reply to the site policy link request made for CommonMenuWebViewFragment. On
 * success, the parsed link map is stored as the application's cache map and the fragment's URL is
 * loaded into its web view. On error, on failure, or when the URL is empty,
 * CommonUtils.showUrlNotFound is shown instead.
 */
package jp.mivinia;

import android.app.Activity;

import java.util.HashMap;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.SitePolicies;

final class CommonMenuWebCallback implements RequestCallback {
    final CommonMenuWebViewFragment fragment;

    CommonMenuWebCallback(final CommonMenuWebViewFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();
        HashMap result = SitePolicies.loadLinks(response);
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the result is dropped without being cached.
        if (activity == null) {
            return;
        }
        ((MilanoExpoJapanApplication) activity.getApplication()).setCacheMap(result);
        // The URL is read only after the cache map is stored; an empty URL shows the not-found
        // message instead of loading a page.
        String url = fragment.getUrl();
        if (CommonUtils.isEmpty(url)) {
            CommonUtils.showUrlNotFound(activity);
        } else {
            fragment.webview.loadUrl(url);
        }
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();
        // Unlike onSuccess, onError and onFailure pass getActivity() on without a null check.
        CommonUtils.showUrlNotFound(fragment.getActivity());
    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();
        CommonUtils.showUrlNotFound(fragment.getActivity());
    }
}
