/*
 * Base state carrying an integer code and the wall-clock time in milliseconds at which it was
 * constructed.
 */
package com.dalratix.android.infosound.service;

abstract class ServiceState {
    private final int code;
    private final long timestamp;

    public ServiceState(int code) {
		this.code = code;
		this.timestamp = System.currentTimeMillis();
	}

    public long getTimestamp() {
		return timestamp;
	}

    public int getCode() {
		return code;
	}
}
