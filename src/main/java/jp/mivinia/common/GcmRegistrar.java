/*
 * Offers two entry points. registerGcm needs an activity for the Play services dialog, while
 * register needs only a context and hands the work to GcmRegisterTask. Both pass only the
 * application context onward.
 */
package jp.mivinia.common;

import android.app.Activity;
import android.content.Context;

import jp.co.fenrenix.library.gcm.GcmRegistration;
import jp.co.fenrenix.library.gcm.PlayServicesStatus;
import jp.co.fenrenix.library.network.LogUtil;

/**
 * Registers the device for push messages and sends the registration ID to the server as the
 * user's device code.
 */
public final class GcmRegistrar {

    private GcmRegistrar() {
    }

    /**
     * Checks Google Play services first. When the user can fix them, the Play services dialog is
     * shown and its result comes back to the activity with request code 101, which registers then;
     * when they are available, the device is registered at once as by register.
     * 
     * @param activity
     *            The activity that shows the dialog.
     */
    public static void registerGcm(final Activity activity) {
        LogUtil.logTrace();
        Context context = activity.getApplicationContext();
        // For any status but AVAILABLE, nothing is started from this call, whatever the dialog
        // leads to.
        if (GcmRegistration.checkAvailabilityWithDialog(context, activity, null) == PlayServicesStatus.AVAILABLE) {
            register(context);
        }
    }

    /**
     * Off the UI thread, registers the device when it has no registration for the current sender
     * and app version, then sends the new registration ID as the device code. Nothing is sent when
     * no registration was needed or it failed.
     * 
     * @param context
     *            The context.
     */
    public static void register(final Context context) {
        LogUtil.logTrace();
        // Each call starts a new task. Two calls in a row both check needsRegistration, and
        // AsyncTask's default executor runs them one after the other.
        new GcmRegisterTask(context.getApplicationContext()).execute();
    }
}
