/*
 * Service state holding a caller-supplied code and its creation time.
 */
package com.dalratix.android.infosound.service;

public final class ResolveStartState extends ServiceState {
	public ResolveStartState(int code) {
		super(code);
	}
}
