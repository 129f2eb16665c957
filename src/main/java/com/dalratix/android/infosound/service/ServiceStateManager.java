/*
 * Tracks the current service state and resolve state, keeps bounded histories of both, and
 * notifies registered listeners only when a value changes. Service states are compared by object
 * identity and resolve states by integer code. The latest resolve flag and API result are stored
 * separately and trigger no notification.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ServiceStateManager {
    List serviceStateHistory;
    ServiceState lastState;
    ServiceState prevState;
    List resolveStateHistory;
    ServiceState state;
    int resolveState;
    List listeners;
    ResolveRecord lastResolve;

    public ServiceStateManager() {
    	super();
    	this.serviceStateHistory = new ArrayList();
    	this.resolveStateHistory = new ArrayList();
    	this.state = new IdleServiceState();
    	this.resolveState = 0;
    	this.listeners = new ArrayList();
  	}

  	/**
  	 * Code 2 is the code ErrorServiceState passes to its base.
  	 */
  	public final boolean isRecording() {
	  	return state.getCode() == 2;
	}

  	/**
  	 * Code 3 is the code ServiceStateWithInfo passes to its base.
  	 */
  	public final boolean isDetecting() {
	  	return state.getCode() == 3;
	}

  	private void notifyListeners(ServiceState state, int bonjourErrorCode, ErrorParcel infosoundErrorCode) {
    	for (Iterator iter = listeners.iterator(); iter.hasNext();) {
      		ServiceStateListener l = (ServiceStateListener)iter.next();
	  		l.onServiceStateChanged(state, bonjourErrorCode, infosoundErrorCode);
    	}
  	}

  	/**
  	 * Stored only in lastState; it is neither added to a history nor sent to listeners.
  	 */
  	final void setActive(boolean flag) {
	  	lastState = new ResolveFlagState(flag);
	}

  	final void notifyContentInfo(ApiResult response, long timestamp) {
	  	lastResolve = new ResolveRecord(response, timestamp);
	}

  	public final void onResolveStateChanged(int code, int bonjourErrorCode, ErrorParcel infosoundErrorCode) {
  		ThreadLog.describeWithThread("InfosoundServiceStateManager");
  		String message = "setResolveState :"+code;

  		// Every call is recorded, even when the code is unchanged; the history keeps at most 100
  		// entries, and the 101st add drops the oldest.
  		resolveStateHistory.add(new ResolveEndState(code));

  		if (resolveStateHistory.size() > 100) {
	  		resolveStateHistory.remove(0);
	  	}

  		// Listeners hear only a change, so repeating the current code notifies nobody.
  		if (resolveState != code) {
  	  		resolveState = code;
  	  		for (Iterator iter = this.listeners.iterator(); iter.hasNext();) {
  	        	ServiceStateListener l = (ServiceStateListener)iter.next();
  	  	  		l.onResolveStateChanged(code, bonjourErrorCode, infosoundErrorCode);
  	      	}
		}
	}

  	public final void setState(ServiceState serviceState2, int bonjourErrorCode, ErrorParcel infosoundErrorCode) {
	  	ThreadLog.describeWithThread("InfosoundServiceStateManager");
	  	String message = "setServiceState :"+serviceState2 + " / " + bonjourErrorCode + "/"+infosoundErrorCode;

	  	// Same bound as the resolve history: at most 100 entries, oldest removed first.
	  	serviceStateHistory.add(serviceState2);
	  	if (serviceStateHistory.size() > 100) {
	  		serviceStateHistory.remove(0);
	  	}

	  	// Identity comparison: a new state object with the same code still counts as a change and
	  	// notifies listeners.
	  	if (state != serviceState2) {
	  		state = serviceState2;
	  		notifyListeners(serviceState2, bonjourErrorCode, infosoundErrorCode);
	  	}
	}
  }
