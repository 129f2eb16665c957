/*
 * Runs on the decoding thread and builds an ADSS2 or OOK decoder from the owning DecoderWorker's
 * settings. It then repeatedly passes the head of the worker's sampleQueue to the decoder and
 * removes it. Decoder results come back through a DecodeListener that forwards them to the
 * worker's DecodeCallback. Events arrive in order: onStart once the decoder is ready, then
 * progress and data, and finally INIT_ERR or STOP_COMMAND.
 */
package com.dalratix.android.infosound.service.decode;

import com.dalratix.android.adss2decoder.ADSS2Decoder;
import com.dalratix.android.adss2decoder.CarrierFrequency;
import com.dalratix.android.infosound.service.ResultCallback;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.ookdecoder.OOKDecoder;

import java.util.Iterator;

/**
 * Worker thread decoding the queued sample buffers
 */
final class DecodeTask implements Runnable {
    final DecoderWorker owner;

    private final ResultCallback decoderListener;

    DecodeTask(final DecoderWorker decoderWorker) {
        this.owner = decoderWorker;
        this.decoderListener = new DecodeListener(this);
    }

    /**
     * Reads owner.decoderType: 0 builds an ADSS2Decoder at owner.sampleRate and 1 builds an
     * OOKDecoder. Any other value builds nothing, so the check below sees whatever owner.decoder
     * already held.
     */
    public final void run() {
        switch (this.owner.decoderType) {
            case 0:
            	// Stays null when owner.carrierType is null, and that null is passed on to the
            	// ADSS2Decoder constructor.
            	CarrierFrequency carrierFrequency = null;
            	
                if (this.owner.carrierType == CarrierType.CARRIER_16000HZ) {
                    carrierFrequency = CarrierFrequency.CARRIER_16000HZ;
                } else if (this.owner.carrierType == CarrierType.CARRIER_18667HZ) {
                    carrierFrequency = CarrierFrequency.CARRIER_18667HZ;
                } else if (this.owner.carrierType == CarrierType.CARRIER_20000HZ) {
                    carrierFrequency = CarrierFrequency.CARRIER_20000HZ;
                }

                this.owner.decoder = new ADSS2Decoder(carrierFrequency,
                        this.owner.sampleRate);
                this.owner.decoder.flushBuffer();
                break;

            case 1:
                this.owner.decoder = new OOKDecoder();
                this.owner.decoder.flushBuffer();

                // Each decodeInputs entry is a string parsed by ServiceInfo. A positive FFT size
                // and a non-null bin array are each pushed to the decoder, so with several entries
                // the last applicable value is the one set last.
                if (this.owner.decodeInputs != null) {
                    final Iterator iterator = this.owner.decodeInputs
                            .iterator();

                    while (iterator.hasNext()) {
                        final String str = (String) iterator.next();
                        final int fftSize = ServiceInfo.getFftSize(str);

                        if (fftSize > 0) {
                            this.owner.decoder.setFftsize(fftSize);
                        }

                        final int[] freqBins = ServiceInfo.getFreqBins(str);

                        if (freqBins != null) {
                            this.owner.decoder.setCarrierFreqbins(freqBins,
                                    freqBins.length);
                        }
                    }
                }

                break;
        }

        // A decoder state of 1 means it could not be initialized
        if (this.owner.decoder != null
                && this.owner.decoder.getState() != 1) {
            this.owner.decoder.setDecoderListener(this.decoderListener);
            this.owner.listener.onStart();

            // Polls without blocking: when the queue is empty it goes straight back to the
            // stopRequested check, which is why that flag must be visible across threads.
            for (;;) {
                if (this.owner.stopRequested == true) {
                    break;
                }

                if (this.owner.sampleQueue.size() <= 0) {
                    continue;
                }

                // Samples are handled first in, first out: the head is read here and removed only
                // after it has been decoded.
                DecodeSample decodeSample = (DecodeSample) this.owner.sampleQueue
                        .get(0);

                int startDecode = 0;

                if (decodeSample.bytes != null) {
                    startDecode = this.owner.decoder.startDecode(
                            decodeSample.bytes,
                            decodeSample.bytes.length);
                    String trace = "--- Decode Byte Array:"
                            + startDecode;
                } else if (decodeSample.shorts != null) {
                    startDecode = this.owner.decoder.startDecode(
                            decodeSample.shorts,
                            decodeSample.shorts.length);
                    String trace = "--- Decode Short Array:"
                            + startDecode;
                } else if (decodeSample.ints != null) {
                    startDecode = this.owner.decoder.startDecode(
                            decodeSample.ints,
                            decodeSample.ints.length);
                    String trace = "--- Decode Int Array:"
                            + startDecode;
                } else if (decodeSample.floats != null) {
                    startDecode = this.owner.decoder.startDecode(
                            decodeSample.floats,
                            decodeSample.floats.length);
                    String trace = "--- Decode Float Array:"
                            + startDecode;
                } else {
                    // A sample with no array set is not decoded; the thread pauses 100 ms, and the
                    // empty sample is still removed below.
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                this.owner.sampleQueue.remove(0);
            }

            // Reached only through stopRequested. STOP_COMMAND is reported before the decoder's
            // buffer is flushed and the worker's decoder reference is cleared.
            this.owner.listener.onEvent(DecodeEvent.STOP_COMMAND);
            this.owner.decoder.flushBuffer();
            this.owner.decoder = null;
            return;
        }
        // Sent instead of onStart when no decoder was built or its state reports the init failure;
        // nothing is decoded in that case.
        this.owner.listener.onEvent(DecodeEvent.INIT_ERR);
    }
}
