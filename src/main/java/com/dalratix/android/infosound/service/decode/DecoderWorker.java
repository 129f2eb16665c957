package com.dalratix.android.infosound.service.decode;

import com.dalratix.android.infosound.service.InfosoundDecoder;

import java.util.List;

/**
 * A controller task for an audio decoder.
 *
 * Manages a decoding thread. The stopRequested flag is used by a
 * holder to signal the decoding thread to complete.
 *
 * A list of sample buffers holds PCM data for decoding. Output is
 * sent via the supplied listener.
 */
public final class DecoderWorker {
    /**
     * Built during field initialization, before the constructor sets listener. DecodeTask's
     * constructor only stores this reference, so that order is harmless.
     */
    public Runnable decodeRunnable = new DecodeTask(this);

    /** Signal the decoder thread to complete; volatile, as the thread polls it while it waits */
    public volatile boolean stopRequested = false;

    public Thread decodeThread = null;

    /** Queue holding sample buffers for decoding */
    public List sampleQueue = null;

    public CarrierType carrierType = CarrierType.CARRIER_18667HZ;

    public int sampleRate = 0;

    DecodeCallback listener = null;

    /** Decoder instance */
    public InfosoundDecoder decoder = null;

    /**
     * 0 builds an ADSS2Decoder and 1 (default) an OOKDecoder. carrierType and sampleRate apply
     * only to 0, decodeInputs only to 1.
     */
    public int decoderType = 1;

    public List decodeInputs = null;

    /**
     * Constructs a new decoder worker
     *
     * @param aListener Used to report status and output
     */
    public DecoderWorker(final DecodeCallback aListener) {
        this.listener = aListener;
    }
}
