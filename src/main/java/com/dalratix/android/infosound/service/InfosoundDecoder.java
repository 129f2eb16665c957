/*
 * The abstract base of audio decoders, holding the decoder state, the decoding flag and the
 * listener wiring. A subclass constructor calls init(), which resets the state and records the
 * caller's looper. The subclass then sets mState to STATE_INITIALIZED when its own setup succeeds.
 * The startDecode overloads check that state and set mIsDecoding under mDecoderStateLock, then
 * delegate to doStartDecode. The listener handler is posted to the given looper or to the one
 * recorded by init(). release stops decoding, drops the listener, frees the subclass resources and
 * marks the decoder uninitialized.
 */
package com.dalratix.android.infosound.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The Class InfosoundDecoder.
 */
public abstract class InfosoundDecoder {
    private static final String TAG = "InfosoundDecoder";

    public static final int ERROR = -1;
    public static final int STATE_INITIALIZED = 0;
    public static final int STATE_UNINITIALIZED = 1;

    public static final int SAMPLERATE_8000HZ  =  8000;
    public static final int SAMPLERATE_11025HZ = 11025;
    public static final int SAMPLERATE_22050HZ = 22050;
    public static final int SAMPLERATE_44100HZ = 44100;
    public static final int SAMPLERATE_48000HZ = 48000;

    public static final int SUCCESS=0;

    /**
     * Set by init(). setDecoderListener falls back to it when no Handler is passed, so events
     * reach the thread that built the decoder.
     */
    private Looper mInitializationLooper = null;

    /**
     * Null until a non-null listener is set. Subclasses must check it before posting a result.
     */
    protected DecoderMessageHandler mEventHandler;

    /**
     * The m decoder state lock.
     */
    private Object mDecoderStateLock = new Object();

    /**
     * The m decoder listener lock.
     */
    Object mDecoderListenerLock = new Object();

    /**
     * The m on decoder listner.
     */
    ResultCallback mOnDecoderListner;


    protected boolean mIsDecoding = false;
    /**
     * Only a subclass moves this to STATE_INITIALIZED; startDecode and stop throw
     * IllegalStateException in any other state.
     */
    protected int    mState = STATE_UNINITIALIZED;


    protected abstract void doRelease();
    protected abstract int doStartDecode( byte[] audioData, int sizeInByte );
    protected abstract int doStartDecode( float[] audioData, int sizeInByte );
    protected abstract int doStartDecode( int[] audioData, int sizeInByte );
    protected abstract int doStartDecode( short[] audioData, int sizeInByte );
    public abstract void flushBuffer();
    public abstract int getSignalIntensity();

    public abstract void setFftsize(int size);

    public abstract void setCarrierFreqbins(int[] carrierFreqbins, int carriers);

    public abstract void setUseSignalIntensity(boolean value);

    public int getState()
    {
        return mState;
    }

    protected void init()
    {
        mState = STATE_UNINITIALIZED;
        mIsDecoding = false;

        // A thread without a looper, such as a plain worker thread, falls back to the main looper,
        // so events go to the UI thread.
        mInitializationLooper = Looper.myLooper();
        if (mInitializationLooper == null) {
            mInitializationLooper = Looper.getMainLooper();
        }
    }

    public boolean isDecoding() {
        return mIsDecoding;
    }

    public void release()
    {
        // stop() throws when the decoder is not initialized. Swallowing that lets release run on a
        // decoder whose setup failed or that was already released.
        try {
            stop();
        }
        catch(IllegalStateException ise){
            // it's safe to do nothing
        }

        synchronized (mDecoderListenerLock) {
            mOnDecoderListner = null;
        }

        doRelease();

        mState = STATE_UNINITIALIZED;
    }

    /**
     * Sets the decoder listener.
     * 
     * @param listener
     *            the new decoder listener
     */
    public void setDecoderListener(ResultCallback listener) {
        setDecoderListener(listener, null);
    }

    /**
     * Sets the decoder listener.
     * 
     * @param listener
     *            the listener
     * @param handler
     *            the handler
     */
    public void setDecoderListener(ResultCallback listener, Handler handler) {
        // The listener and the handler are replaced together under one lock, so other code holding
        // the lock never sees one updated without the other.
        synchronized (mDecoderListenerLock) {
            this.mOnDecoderListner = listener;
            if (listener != null) {
                if (handler != null) {
                    // mEventHandler is used as an android.os.Handler, so messages are handled on
                    // the thread of this handler's looper.
                    mEventHandler = new DecoderMessageHandler(this, this,
                            handler.getLooper());
                } else {
                    mEventHandler = new DecoderMessageHandler(
                            this, this, mInitializationLooper);
                }
            }
            else {
                mEventHandler = null;
            }
        }

    }

    public int startDecode( byte[] audioData, int sizeInByte )
    {
        String startMessage = "startDecode size:" + sizeInByte;

        // The state is read outside mDecoderStateLock; only the flag update and the decode call
        // are under the lock.
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("stop() called on an uninitialized ADDS2Decoder");
        }

        int ret = ERROR;
        // The lock is held for the whole doStartDecode call, so a concurrent stop() blocks until
        // the current decode returns.
        synchronized (mDecoderStateLock) {
            mIsDecoding = true;
            ret = doStartDecode( audioData, sizeInByte );
        }

        return ret;
    }

    public int startDecode( float[] audioData, int sizeInByte )
    {
        String startMessage = "startDecode size:" + sizeInByte;

        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("stop() called on an uninitialized ADDS2Decoder");
        }

        int ret = ERROR;
        synchronized (mDecoderStateLock) {
            mIsDecoding = true;
            ret = doStartDecode( audioData, sizeInByte );
        }

        return ret;
    }

    public int startDecode( int[] audioData, int sizeInByte )
    {
        String startMessage = "startDecode size:" + sizeInByte;

        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("stop() called on an uninitialized ADDS2Decoder");
        }

        int ret = ERROR;
        synchronized (mDecoderStateLock) {
            mIsDecoding = true;
            ret = doStartDecode( audioData, sizeInByte );
        }

        return ret;
    }

    public int startDecode( short[] audioData, int sizeInByte )
    {
        String startMessage = "startDecode size:" + sizeInByte;

        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("stop() called on an uninitialized ADDS2Decoder");
        }

        int ret = ERROR;
        synchronized (mDecoderStateLock) {
            mIsDecoding = true;
            ret = doStartDecode( audioData, sizeInByte );
        }

        return ret;
    }

    /**
     * This only clears the flag; buffered audio stays in the decoder until flushBuffer() is
     * called.
     */
    public void stop()
    {
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("stop() called on an uninitialized ADDS2Decoder");
        }

        synchronized (mDecoderStateLock) {
            mIsDecoding = false;
        }
    }
}
