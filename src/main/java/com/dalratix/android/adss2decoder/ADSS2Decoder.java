/*
 * Wraps the native adss2d_jni decoder, which is loaded once when the class is first initialized.
 * The constructor checks the sample rate and runs native_setup with the carrier's ordinal. The
 * decoder becomes STATE_INITIALIZED only when setup returns 0; otherwise the base class's
 * startDecode and stop throw. Decode, flush and signal-intensity calls pass straight to native
 * methods. receiveDecodeData turns a result into a SUCCESS or ERROR message on the listener's
 * handler.
 */
package com.dalratix.android.adss2decoder;

import android.os.Message;

import com.dalratix.android.infosound.service.InfosoundDecoder;

public class ADSS2Decoder extends InfosoundDecoder {
    private static final String TAG = "ADSS2Decoder";

    private final native void native_flush_buffer();

    private final native int native_get_filter_type( int n );

    private final native int native_get_signal_intensity();

    private final native void native_release();

    private final native int native_set_dsp_extention( int n );

    private final native void native_set_filter_type( int n, int m );

    private final native void native_set_resample_freq( int n );

    private final native int native_setup( int n, int m );

    private final native int native_start_decode( byte audioData[], int size );

    private final native int native_start_decode( float audioData[], int size );

    private final native int native_start_decode( int audioData[], int size );

    private final native int native_start_decode( short audioData[], int size );

    private final native void native_use_signal_intensity( boolean flag );

    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError, so the
        // class can never be used.
        System.loadLibrary( "adss2d_jni" );
    }

    public ADSS2Decoder( CarrierFrequency carrierFreq )
    {
        // Defaults to 48000 Hz, one of the two rates decoderParamCheck accepts.
        this(carrierFreq, SAMPLERATE_48000HZ);
    }

    public ADSS2Decoder( CarrierFrequency carrierFreq, int sampleRate ) {
        init(carrierFreq, sampleRate);
    }

    private void decoderParamCheck( int sampleRate )
    {
        // The base class also defines 8000, 11025 and 22050 Hz, but this decoder throws
        // IllegalArgumentException for them.
        if (sampleRate == SAMPLERATE_48000HZ ||
            sampleRate == SAMPLERATE_44100HZ ) {
            return;
        }
        throw new IllegalArgumentException( sampleRate + "Hz is not a supported sample rate.");
    }

    private void init( CarrierFrequency carrierFreq, int sampleRate )
    {
        String stateMessage = "";
        String msgErrCode="Error code ";
        String msgState="STATE";

        String startMessage = "start init. ADSS2CarrierFreq:"
                        + carrierFreq.toString() + " SampleRate:" + sampleRate;

        // Runs before the rate check so the state is already reset to STATE_UNINITIALIZED; a
        // rejected rate then leaves no half-initialized decoder.
        init();

        decoderParamCheck(sampleRate);

        // The native side gets the enum position, not a frequency: CARRIER_18667HZ passes 1.
        int err = native_setup( carrierFreq.ordinal(), sampleRate );

        // A nonzero code throws nothing and leaves mState uninitialized. Callers must check
        // getState(), or startDecode will throw later.
        if( err != 0 ) {
            stateMessage = msgErrCode + err;
        }
        else {
            mState = STATE_INITIALIZED;
            stateMessage = msgState+mState;
        }
    }

	private void receiveDecodeData(byte[] decodeData)
	{
        if( decodeData != null ) {

			// The listener gets its own copy, so later writes to decodeData do not change the
			// delivered result.
			byte[] outputData = decodeData.clone();

	        /* Update event listener */
	        if (mEventHandler != null) {
	            // The message has what = SUCCESS (0) and obj = the copied bytes.
	            Message m = Message.obtain(mEventHandler, SUCCESS, outputData);
	            m.sendToTarget();
	        }
        }
		else {
			// Update event listener |Throw error code -1
	        if( mEventHandler != null ) {
	            // No (Handler, int, int) overload exists, so ERROR is boxed as the obj: what = -1
	            // and obj = Integer -1.
	            Message message = Message.obtain( mEventHandler, ERROR, ERROR );
	            message.sendToTarget();
	        }
		}
	}

    @Override
    protected void doRelease() {
        native_release();
    }

    @Override
    protected int doStartDecode(byte[] bufData, int size) {
        return native_start_decode(bufData, size);
    }

    @Override
    protected int doStartDecode(float[] bufData, int size) {
        return native_start_decode(bufData, size);
    }

    @Override
    protected int doStartDecode(int[] bufData, int size) {
        return native_start_decode(bufData, size);
    }

    @Override
    protected int doStartDecode(short[] bufData, int size) {
        return native_start_decode(bufData, size);
    }

    @Override
    public void flushBuffer() {
        native_flush_buffer();
    }

    @Override
    public int getSignalIntensity() {
        return native_get_signal_intensity();
    }

    @Override
    public void setFftsize(int size) {

    }

    @Override
    public void setCarrierFreqbins(int[] carrierFreqbins, int carriers) {
    }

    @Override
    public void setUseSignalIntensity(boolean value) {
        native_use_signal_intensity(value);
    }
}
