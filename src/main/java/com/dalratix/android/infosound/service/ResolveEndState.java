package com.dalratix.android.infosound.service;

/**
 * Entry type for resolve history, added once per onResolveStateChanged call.
 */
public final class ResolveEndState extends ServiceState {
	public ResolveEndState(int code) {
		super(code);
	}
}
