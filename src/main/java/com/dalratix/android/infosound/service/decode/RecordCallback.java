package com.dalratix.android.infosound.service.decode;

/**
 * Receives recording status, events and decoded data.
 */
public abstract interface RecordCallback
{

    /**
     * onStart runs on the recording thread. onEvent may also come from the thread calling
     * RecordTask.stop().
     */
    abstract void onStart();

    abstract void onProgress(int status);

    abstract void onEvent(RecordEvent event);

    abstract void onData(byte[] data);
}
