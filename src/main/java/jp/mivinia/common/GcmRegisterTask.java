/*
 * Does its work in two steps that AsyncTask runs in order. The registration check and call run in
 * doInBackground off the UI thread; then onPostExecute runs on the UI thread and sends only a
 * non-blank ID through ApiRequests.updateUserSettings.
 */
package jp.mivinia.common;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.fenrenix.library.gcm.GcmRegistration;
import jp.co.fenrenix.library.network.LogUtil;

/**
 * Registers with GCM on a worker thread and, on the UI thread, sends a new registration ID as the
 * device code. The send has no callback, so a failed send is not retried until the next
 * registration.
 */
final class GcmRegisterTask extends AsyncTask<Void, Void, String> {

    /**
     * GcmRegistrar passes the application context, so the task holds no activity while it runs.
     */
    private final Context context;

    GcmRegisterTask(final Context context) {
        this.context = context;
    }

    @Override
    protected final String doInBackground(final Void... params) {
        LogUtil.logTrace();
        // null when no registration is needed or it failed.
        return GcmRegistration.needsRegistration(context) ? GcmRegistration.register(context) : null;
    }

    @Override
    protected final void onPostExecute(final String registrationId) {
        LogUtil.logTrace();
        if (!CommonUtils.isBlank(registrationId)) {
            ApiRequests.updateUserSettings(null, context, null, registrationId, null, null, null);
        }
    }
}
