package com.dalratix.android.infosound.service.decode;

import com.dalratix.android.infosound.service.InfosoundDecoder;

import java.util.List;

/**
 * A controller task for a recording thread.
 *
 * Manages a thread that records audio and decodes it. The stopRequested
 * flag is used by a holder to signal the thread to complete.
 *
 * Output is sent via the supplied listener.
 */
public final class RecordWorker {
    /** 0 while idle, 1 while recording */
    int state = 0;

    boolean stopRequested = false;

    /**
     * Built during field initialization. The same instance is reused for every thread that
     * startRecording creates.
     */
    public RecordTask recordRunnable = new RecordTask(this);

    public Thread recordThread = null;

    /** Receives recording status change events */
    RecordCallback listener = null;

    /** Defaults to 18667Hz carrier */
    public RecordCarrierType carrierType = RecordCarrierType.CARRIER_18667HZ;

    /** Recording timeout in milliseconds, 0 for none */
    long timeoutMs = 0;

    /** Flag to record from the alternate audio source */
    boolean useAlternateRate = false;

    /** Decoder instance */
    public InfosoundDecoder decoder = null;

    /**
     * 0 uses an ADSS2Decoder and 1 (default) an OOKDecoder; decoderInputs apply only to 1.
     */
    public int decoderType = 1;

    public List decoderInputs = null;

    public Object lock = new Object();

    /**
     * Constructs a new record worker
     *
     * @param listener
     *            Used to report status and output
     */
    public RecordWorker(final RecordCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns 2 when a new thread starts, or -3 while the previous one is still alive. A timeout
     * of 0 or less means none; mode picks the alternate audio source.
     */
    public final int startRecording(final int timeout, final boolean mode) {
        int ret = -1;

        synchronized (this.lock) {
            // Cleared before the alive check, so this also clears it for a thread that is still
            // running.
            this.stopRequested = false;

            if ((this.recordThread != null) && (this.recordThread.isAlive())) {
                ret = -3;
            } else {
                this.timeoutMs = timeout;
                this.useAlternateRate = mode;
                this.recordThread = new Thread(this.recordRunnable);
                this.recordThread.start();
                ret = 2;
            }
        }

        return ret;
    }

    /**
     * The carrier number of each RecordCarrierType, by ordinal: 1 for 16000 Hz, 2 for 18667 Hz and
     * 3 for 20000 Hz.
     */
    public static int[] carrierTypeSwitchTable() {
        final int[] table = new int[RecordCarrierType.values().length];
        table[RecordCarrierType.CARRIER_16000HZ.ordinal()] = 1;
        table[RecordCarrierType.CARRIER_18667HZ.ordinal()] = 2;
        table[RecordCarrierType.CARRIER_20000HZ.ordinal()] = 3;
        return table;
    }

    public final void stopRecording() {
        synchronized (this.lock) {
            this.stopRequested = true;
        }
    }
}
