// Stand-in for Google Play services (not served by any package registry), for this app's
// Robolectric host. It holds only the members that jp.co.fenrenix.library.gcm calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Availability check of Google Play services.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Package of Google Play services on a device. */
	private static final String GMS_PACKAGE = "com.google.android.gms";

	/**
	 * Answers whether Google Play services can be used. This host has no Play services of its
	 * own; GoogleCloudMessaging here is the stand-in beside this class, which is always there.
	 * Only when the device has a Play services package that the user has disabled is the answer
	 * {@link ConnectionResult#SERVICE_DISABLED}, as on a device.
	 *
	 * @param context context
	 * @return {@link ConnectionResult#SUCCESS}, or SERVICE_DISABLED
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			if (!context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled) {
				return ConnectionResult.SERVICE_DISABLED;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// No package: the stand-in beside this class serves.
		}
		// A missing Play services package also gives SUCCESS here, where Google Play services
		// answers SERVICE_MISSING. The installed version and signature are never checked either,
		// so SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_INVALID never come from this stub.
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
	 * @param requestCode request code with which the dialog's button starts the activity that
	 *            mends the error (the app's settings for SERVICE_DISABLED, else the store page), so
	 *            its result comes back to the activity
	 * @param cancelListener called when the user cancels the dialog, or null
	 * @return the dialog, or null when the code is not a user-recoverable error
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		if (!isUserRecoverableError(errorCode)) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog here has only the code's name and an OK button, whereas Google Play services'
		// dialog has its own localized title, text and action button.
		builder.setMessage("Google Play services: " + getErrorString(errorCode));
		final Intent fix = (errorCode == ConnectionResult.SERVICE_DISABLED)
				? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE))
				: new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
		builder.setPositiveButton(android.R.string.ok,
				(dialog, which) -> activity.startActivityForResult(fix, requestCode));
		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		}
		return builder.create();
	}
}
