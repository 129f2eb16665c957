/*
 * Service state whose code is 1 for true and 0 for false.
 */
package com.dalratix.android.infosound.service;

public final class ResolveFlagState extends ServiceState {
	public ResolveFlagState(boolean b) {
	  	super(b ? 1 : 0);
	}
}
