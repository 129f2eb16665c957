/*
 * Callback contract delivering byte data and integer status codes to a listener.
 */
package com.dalratix.android.infosound.service;

public interface ResultCallback
{

    public abstract void onData(byte data[]);

    public abstract void onStatus(int i);
}
