/*
 * Handles the reply to the site policy link request made by TopActivity. It caches the parsed
 * links on the application object, then opens the URL from CommonUtils.getCategory for the target
 * activity in an external viewer, logging the access first. An error, a failure or an empty URL
 * shows the not-found message on the target activity instead.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.SitePolicies;

final class TopUrlCallback implements RequestCallback {
    final TopActivity activity;

    private final Activity activity2;

    TopUrlCallback(final TopActivity activ, final Activity tarActivity) {
        activity = activ;
        activity2 = tarActivity;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();
        HashMap result = SitePolicies.loadLinks(response);
        ((MilanoExpoJapanApplication) activity.getApplication()).setCacheMap(result);

        // Unlike the fragment callbacks, this callback does not check for a missing activity
        // before caching; both activities are held directly.
        String url = CommonUtils.getCategory(activity2);
        if (CommonUtils.isEmpty(url)) {
            CommonUtils.showUrlNotFound(activity2);
        } else {
            // The view code is switched to E04 around the access log and the launch, then
            // restored. The log is therefore sent under E04, and later code sees the earlier view
            // code again.
            String viewCode = UserIdStore.getViewCode();
            UserIdStore.setViewCode("E04");

            ApiRequests.sendAccessLog(activity.getApplicationContext(), "", url);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            UserIdStore.setViewCode(viewCode);
        }
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();
        CommonUtils.showUrlNotFound(activity2);
    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();
        CommonUtils.showUrlNotFound(activity2);
    }

}
