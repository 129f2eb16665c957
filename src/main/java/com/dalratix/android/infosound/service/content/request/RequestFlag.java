package com.dalratix.android.infosound.service.content.request;

/**
 * Request flag.
 */
public enum RequestFlag {
	/**
	 * Normal request flag.
	 */
	REQUEST_STATE_FLAG_NOMAL,
	/**
	 * Forced acquisition flag.
	 */
	REQUEST_STATE_FLAG_FORCED;
}
