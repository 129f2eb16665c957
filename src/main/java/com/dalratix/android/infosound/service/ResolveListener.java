/*
 * Callback for connection changes relayed from RequestCallback through RequestExecutor's
 * listeners.
 */
package com.dalratix.android.infosound.service;

interface ResolveListener {
	public void onResolveChanged(boolean busy);
}
