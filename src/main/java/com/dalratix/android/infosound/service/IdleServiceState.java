/*
 * Initial service state, code 1, installed by ServiceStateManager's constructor.
 */
package com.dalratix.android.infosound.service;

public final class IdleServiceState extends ServiceState {
    public IdleServiceState() {
		super(1);
	}
}
