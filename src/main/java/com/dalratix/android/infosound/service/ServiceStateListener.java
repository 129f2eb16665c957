/*
 * Receives resolve-state codes and service-state objects from ServiceStateManager, each with error
 * codes, only when the value changes.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;

interface ServiceStateListener {
	  public abstract void onResolveStateChanged(int state, int bonjourErrorCode, ErrorParcel infosoundErrorCode);
	  public abstract void onServiceStateChanged(ServiceState state, int bonjourErrorCode, ErrorParcel infosoundErrorCode);
}
