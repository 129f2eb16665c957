// Stand-in for Google Play services (not served by any package registry), for this app's
// Robolectric host. It holds only what jp.co.fenrenix.library.gcm and the other stand-ins use.
package com.google.android.gms.common;

/**
 * Result codes of the Google Play services availability check.
 */
public final class ConnectionResult {

	/** Google Play services is available. */
	public static final int SUCCESS = 0;
	/** Google Play services is missing on this device. */
	public static final int SERVICE_MISSING = 1;
	/** The installed Google Play services is out of date. */
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	/** The installed Google Play services has been disabled. */
	public static final int SERVICE_DISABLED = 3;
	/** The installed Google Play services is not authentic. */
	public static final int SERVICE_INVALID = 9;

	/**
	 * ConnectionResult is private in this stub, so no instance can be made, whereas Google Play
	 * services' ConnectionResult has public constructors.
	 */
	private ConnectionResult() {
	}
}
