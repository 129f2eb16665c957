/*
 * A request callback for TopActivity whose only effect is to record continuous-use agreement in
 * settings on success. Start, error and failure only write trace logs, so a failed request leaves
 * the setting unchanged.
 */
package jp.mivinia;

import android.content.Context;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApplicationSettings;

final class TopSyncCallback implements RequestCallback {
    final TopActivity activity;

    private final Context context;

    TopSyncCallback(final TopActivity topActivity, final Context con) {
        activity = topActivity;
        context = con;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();

        // The setting is written through the context passed at construction, not through the
        // activity.
        ApplicationSettings.setContinuousUseAgreed(context);
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();
    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();
    }

}
