// Stand-in for Google Play services (not served by any package registry), for this app's
// Robolectric host. It holds only the members that jp.co.fenrenix.library.gcm calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Availability check of Google Play services.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Answers whether Google Play services can be used. This host has no Play services of its
	 * own; GoogleCloudMessaging here is the stand-in beside this class, which is always there.
	 *
	 * @param context context
	 * @return {@link ConnectionResult#SUCCESS}
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Answers whether the user can mend the error (by installing, updating or enabling Google Play
	 * services).
	 *
	 * @param errorCode code from {@link #isGooglePlayServicesAvailable(Context)}
	 * @return true for SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED and
	 *         SERVICE_INVALID
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the name of a result code.
	 *
	 * @param errorCode result code
	 * @return the name of the code, or UNKNOWN_ERROR_CODE(code)
	 */
	public static String getErrorString(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SUCCESS:
			return "SUCCESS";
		case ConnectionResult.SERVICE_MISSING:
			return "SERVICE_MISSING";
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			return "SERVICE_VERSION_UPDATE_REQUIRED";
		case ConnectionResult.SERVICE_DISABLED:
			return "SERVICE_DISABLED";
		case ConnectionResult.SERVICE_INVALID:
			return "SERVICE_INVALID";
		default:
			return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}

	/**
	 * Builds a plain dialog that tells the user about the error. The caller shows it.
	 *
	 * @param errorCode result code
	 * @param activity activity that owns the dialog
	 * @param requestCode request code of the activity that would mend the error (no such activity
	 *            exists on this host, so it is not started)
	 * @param cancelListener called when the user cancels the dialog, or null
	 * @return the dialog, or null when the code is not a user-recoverable error
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		if (!isUserRecoverableError(errorCode)) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Google Play services: " + getErrorString(errorCode));
		builder.setPositiveButton(android.R.string.ok, null);
		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		}
		return builder.create();
	}
}
