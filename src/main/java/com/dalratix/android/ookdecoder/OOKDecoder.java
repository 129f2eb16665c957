package com.dalratix.android.ookdecoder;

import android.os.Message;

import com.dalratix.android.infosound.service.InfosoundDecoder;

/**
 * Decoder backed by the native library "ookd_jni". Each public setter forwards straight to native
 * code, so it relies on the native object created by init in the constructor.
 */
public class OOKDecoder extends InfosoundDecoder{

    public OOKDecoder(){
        super();
        // 44100 Hz is the only rate decoderParamCheck accepts, so this constructor always passes
        // the check.
        init(44100);
    }

    public OOKDecoder(int sampleRate){
        super();
        // Any rate other than 44100 throws IllegalArgumentException before native_setup is
        // reached.
        init(sampleRate);
    }

    //----------------------------------------------------------
    // change the size of fft
    //
    // size : size of fft
    //----------------------------------------------------------
    @Override
    public void setFftsize(int size){
        native_set_fftsize(size);
    }

    //----------------------------------------------------------
    // set carrier frequency bins to decode
    //
    // carrierBins : buffer of carrier frequency bins to set
    // bins : size of buffer to set
    //----------------------------------------------------------
    @Override
    public void setCarrierFreqbins(int carrierBins[], int bins){
        native_set_carrier_freqbins(carrierBins, bins);
    }

    //----------------------------------------------------------
    // set mode to use Signal intensity
    //
    // mode : enable signal intensity or not
    //----------------------------------------------------------
    @Override
    public void setUseSignalIntensity(boolean mode){
        native_use_signal_intensity(mode);
    }

    //----------------------------------------------------------
    // get signal intensity value on the current PCM buffer
    //----------------------------------------------------------
    @Override
    public  int getSignalIntensity() {
        return native_get_signal_intensity();
    }

    //----------------------------------------------------------
    //  flush current PCM buffer
    //----------------------------------------------------------
    @Override
    public void flushBuffer(){
        native_flush_buffer();
    }

    //---------------------------------------------------------
    // Setup a new native OOKDecoder decoder object
    //---------------------------------------------------------
    private final native int native_setup(int sampleRate);

    //---------------------------------------------------------
    // Release decoder resources.
    //---------------------------------------------------------
    private final native void native_release();

    //---------------------------------------------------------
    // Start decoding
    //---------------------------------------------------------
    private final native int native_start_decode(byte[] frame, int result);

    //---------------------------------------------------------
    // Start decoding
    //---------------------------------------------------------
    private final native int native_start_decode(short[] frame, int result);

    //---------------------------------------------------------
    // Start decoding
    //---------------------------------------------------------
    private final native int native_start_decode(float[] frame, int result);

    //---------------------------------------------------------
    // Start decoding
    //---------------------------------------------------------
    private final native int native_start_decode(int[] frame, int result);

    //---------------------------------------------------------
    // Set fft size of library
    //---------------------------------------------------------
    private final native void native_set_fftsize(int size);

    //---------------------------------------------------------
    // Set carrier frequency bins of library
    //---------------------------------------------------------
    private final native void native_set_carrier_freqbins(int[] freqbins, int result);

    //---------------------------------------------------------
    // Get carrier frequency bins of library
    //---------------------------------------------------------
    private final native void native_get_carrier_freqbins(int[] freqbins, int result);

    //---------------------------------------------------------
    // Flag method to use signal intensity
    //---------------------------------------------------------
    private final native void native_use_signal_intensity(boolean mode);

    //---------------------------------------------------------
    // Get signal intensity value of the current PCM buffer
    //---------------------------------------------------------
    private final native int native_get_signal_intensity();

    //---------------------------------------------------------
    // Flush PCM buffer.
    //---------------------------------------------------------
    private final native void native_flush_buffer();


    private void init(int sampleRate) {
        // The inherited init() runs before the rate check and native setup.
        init();

        decoderParamCheck(sampleRate);

        // create native decoder

        int decoderSetupResult = native_setup(sampleRate);
        // mState is set to 0 only when native_setup returns 0. On any other result it is left as
        // it was.
        if (decoderSetupResult == 0) {
            // decoder initialized
            mState = 0;
        }
    }

    /**
     * Only 44100 passes. For example, 48000 throws with the message "48000Hz is not a supported
     * sample rate.", which has no space after the number.
     */
    private void decoderParamCheck(int sampleRate) {

        // Force caller to pick one of the supported sample rates:

        if ((sampleRate != 44100)) {
            throw new IllegalArgumentException(sampleRate
                    + "Hz is not a supported sample rate.");
        }
    }

    /**
     * Posts decoded bytes to mEventHandler with what=0 and a copy of the array. A null array is
     * posted as what=-1 with Integer -1. When mEventHandler is null, nothing is sent in either
     * case.
     */
    private void receiveDecodeData(byte[] decodeData) {

        if(decodeData != null){
            // The handler runs later on its own thread, so it gets a copy that later writes to
            // decodeData cannot change.
            byte[] clonedData = decodeData.clone();

            if (mEventHandler != null) {
                Message m = android.os.Message.obtain(mEventHandler, 0, clonedData);
                m.sendToTarget();
            }
        }else{
            if (mEventHandler != null) {
                Message m = android.os.Message.obtain(mEventHandler, -1, Integer.valueOf(-1));
                m.sendToTarget();
            }
        }

    }

    @Override
    protected void doRelease() {
        native_release();
    }

    @Override
    protected int doStartDecode(byte[] pcm_sample, int pcm_size) {

        return native_start_decode(pcm_sample, pcm_size);
    }

    @Override
    protected int doStartDecode(short[] pad_pcm_sample, int pad_pcm_size) {

        return native_start_decode(pad_pcm_sample, pad_pcm_size);
    }

    @Override
    protected int doStartDecode(float[] pcm_sample, int pcm_size) {

        return native_start_decode(pcm_sample, pcm_size);
    }

    @Override
    protected int doStartDecode(int[] pcm_sample, int pcm_size) {

        return native_start_decode(pcm_sample, pcm_size);
    }

    private static final String TAG = "OOKDecoder";

    // Load shared native libraries.
    static {
        // Loading in the static initializer links the native methods before any constructor can
        // call native_setup.
        System.loadLibrary("ookd_jni");
    }
}
