/*
 * On click, opens the URL from CommonUtils.getBaseUrl in an external viewer through an ACTION_VIEW
 * intent.
 */
package jp.mivinia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

final class PolicyLinkClickListener implements View.OnClickListener {
    final UserPolicyActivity activity;

    private final Context context;

    PolicyLinkClickListener(final UserPolicyActivity activ, final Context context2) {
        activity = activ;
        context = context2;
    }

    @Override
    public final void onClick(final View v) {
        LogUtil.logTrace();

        // While the activity's isExecuting flag is set, clicks are skipped. The flag is held only
        // around startActivity, which returns without waiting for the viewer.
        if (activity.isExecuting) {
            return;
        }
        activity.isExecuting = true;

        Uri uri = Uri.parse(CommonUtils.getBaseUrl(context));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        activity.isExecuting = false;
    }
}
