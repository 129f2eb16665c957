package com.dalratix.android.infosound.service.decode;

/**
 * Receives decoding status, events and decoded data.
 */
public interface DecodeCallback
{

    /**
     * onStart and onEvent are called on the decoding thread.
     */
    void onStart();

    void onProgress(int status);

    void onEvent(DecodeEvent event);

    void onData(byte[] data);
}
