/*
 * Records audio on its own thread and feeds it straight to an ADSS2 or OOK decoder chosen by the
 * owning RecordWorker. run opens an AudioRecord, builds the decoder at the rate actually opened,
 * then reads short buffers and decodes them. Reading ends on a stop request, timeout, read
 * failure, interrupt or exception. stop may be called from another thread and shares bufferLock
 * with run. The worker's state is 1 only while recording and is cleared before each terminal
 * event, so the finally block does not report a second STOP_COMMAND.
 */
package com.dalratix.android.infosound.service.decode;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalratix.android.adss2decoder.ADSS2Decoder;
import com.dalratix.android.adss2decoder.CarrierFrequency;
import com.dalratix.android.infosound.service.ResultCallback;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.ookdecoder.OOKDecoder;

import java.util.Iterator;

/**
 * Worker thread recording audio and decoding it
 */
public final class RecordTask implements Runnable {
    final RecordWorker owner;
    
    /**
     * Guards audioRecord: every creation, state check, start, read, stop and release happens while
     * holding it, so stop() and the reading loop never use the recorder at the same time.
     */
    private Object bufferLock = new Object();

    private AudioRecord audioRecord = null;
    
    private final ResultCallback listener;

    RecordTask(final RecordWorker worker) {
        this.owner = worker;
    	this.listener = new RecordListener(this);
    }

	/**
	 * Can run on any thread. It sets stopRequested first, then under bufferLock stops and releases
	 * the recorder. It reports STOP_COMMAND only if recording was active, clearing state so run's
	 * finally block does not report it again.
	 */
	public final void stop() {
		this.owner.stopRequested = true;
		
	    synchronized (this.bufferLock) {
	    	if (this.audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
	    	}
	    	
	        if (this.owner.state == 1) {
	            this.owner.state = 0;
	            this.owner.listener.onEvent(RecordEvent.STOP_COMMAND);
	        }
	    }
    }

    public final void run() {    	
        // Thread.interrupted clears the interrupt flag as it tests it, so an interrupt that
        // arrives before recording starts makes run return with no event.
        if (Thread.interrupted()) {
            return;
        }
        
        int bufferSize = 0;
        int sampleRate = 48000;
        
        synchronized (this.bufferLock) {
            int audioSource = MediaRecorder.AudioSource.MIC;
            
            // useAlternateRate picks the CAMCORDER audio source instead of MIC; the sample rate is
            // chosen separately below.
            if (this.owner.useAlternateRate) {
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
            }
            
            switch (this.owner.decoderType) {
                case 0:
                    bufferSize = 96000;
                	// The buffer size given to AudioRecord is three times bufferSize, for example
                	// 96000 * 3 = 288000 bytes at 48000 Hz.
                	audioRecord = new AudioRecord(audioSource, sampleRate, 2, 2, bufferSize * 3);
                	
                    // Fall back to 44100Hz when 48000Hz cannot be initialized
                    if ((this.audioRecord != null) && (this.audioRecord.getState() == 0)) {
                        this.audioRecord.release();
                        this.audioRecord = null;
                        
                        bufferSize = 88200;
                        sampleRate = 44100;
                        audioRecord = new AudioRecord(audioSource, sampleRate, 2, 2, bufferSize * 3);
                    }
                   
                    break;

                case 1:
                    // The OOK path always records at 44100 Hz with an 88200 buffer, so the 48000
                    // Hz attempt and its fall-back apply only to decoder type 0.
                    sampleRate = 44100;
                    bufferSize = 88200;
                    audioRecord = new AudioRecord(audioSource, sampleRate, 2, 2, bufferSize * 3);
                    break;
            }
            
            // Also covers an unknown decoderType, since then no recorder was created; AudioRecord
            // state 1 is STATE_INITIALIZED.
            if ((this.audioRecord == null) || (this.audioRecord.getState() != 1)) {
                if (this.audioRecord != null) {
                	this.audioRecord.release();
                	this.audioRecord = null;
                }
                
                this.owner.state = 0;
                this.owner.listener.onEvent(RecordEvent.INIT_ERR);
                
                return;
            }
        }
        
         switch (this.owner.decoderType) {
	        case 0:
	        	CarrierFrequency carrierFrequency = null;
	        	
	            if (this.owner.carrierType == RecordCarrierType.CARRIER_16000HZ) {
	                carrierFrequency = CarrierFrequency.CARRIER_16000HZ;
	            } else if (this.owner.carrierType == RecordCarrierType.CARRIER_18667HZ) {
	                carrierFrequency = CarrierFrequency.CARRIER_18667HZ;
	            } else if (this.owner.carrierType == RecordCarrierType.CARRIER_20000HZ) {
	                carrierFrequency = CarrierFrequency.CARRIER_20000HZ;
	            }
	            
	            // sampleRate is the rate actually opened above, so after the fall-back the ADSS2
	            // decoder is built for 44100 Hz.
	            this.owner.decoder = new ADSS2Decoder(carrierFrequency, sampleRate);
	            this.owner.decoder.flushBuffer();
	            break;
	            
	        case 1:
	            this.owner.decoder = new OOKDecoder(sampleRate);
	            this.owner.decoder.flushBuffer();
	            
	            // Each decoderInputs string can set the FFT size and the carrier bins; later
	            // entries are applied after earlier ones.
	            if (this.owner.decoderInputs != null) {
	              final Iterator iterator = this.owner.decoderInputs.iterator();

	              while (iterator.hasNext()) {
	                final String str = (String) iterator.next();
	                final int fftSize = ServiceInfo.getFftSize(str);

	                if (fftSize > 0) {
	                    this.owner.decoder.setFftsize(fftSize);
	                }

	                final int[] freqBins = ServiceInfo.getFreqBins(str);

	                if (freqBins != null) {
	                    this.owner.decoder.setCarrierFreqbins(freqBins, freqBins.length);
	                }
	              }
	            }
	            
	            break;
       }
        
        // A decoder state of 1 means it could not be initialized
        if ((this.owner.decoder == null)
            || (this.owner.decoder.getState() == 1)) {

            this.owner.state = 0;
            this.owner.listener.onEvent(RecordEvent.INIT_ERR);
            this.owner.decoder = null;
            return;
        }
         
        this.owner.decoder.setDecoderListener(listener);
        
        try {
        	// Recorded time in milliseconds
        	float progress = 0.0F;
        	
            synchronized (this.bufferLock) {
            	// stop() may already have released the recorder; returning here still runs the
            	// finally block, which flushes and clears the decoder.
            	if (this.audioRecord == null) {
            		return;
            	}            	
            	
            	this.audioRecord.startRecording();
            }
            
            short[] samples = new short[bufferSize / 2];
            this.owner.state = 1;
            this.owner.listener.onStart();

            for (;;) {
                if ((this.owner.state != 1)
                    || (this.owner.stopRequested)) {
                    break;
                }
                
                // A timeoutMs of 0 disables the limit. Otherwise, for example, 5000 ends the loop
                // once progress reaches 5000, which takes five full buffers.
                if ((this.owner.timeoutMs > 0) && (progress >= this.owner.timeoutMs)) {
                    this.owner.state = 0;
                    this.owner.listener.onEvent(RecordEvent.TIMEOUT);
                    break;
                }
                
                // An interrupt ends the run with STOP_COMMAND; because state is cleared first, the
                // finally block only releases the recorder and decoder.
                if (Thread.interrupted()) {
                    this.owner.state = 0;
                    this.owner.listener.onEvent(RecordEvent.STOP_COMMAND);
                    return;
                }
                
                boolean read_process = false;
                int read_size = 0;
                
                synchronized (this.bufferLock) {
                    if (this.audioRecord == null) {
                        break;
                    }

                	// 3 is the recording state
                	if (audioRecord.getRecordingState() == 3) {
                    	read_size = this.audioRecord.read(samples, 0, samples.length);
                    	read_process = true;
                    }
                }
                
                // read_process stays false when the recorder is no longer in the recording state,
                // and that is reported as RECORD_ERR.
                if (!read_process) {
                    this.owner.state = 0;
                    this.owner.listener.onEvent(RecordEvent.RECORD_ERR);
                    break;
                } else {
                    int decodeProgress = 0;
                    String readSize = "Read Size:" + read_size;
                    int intensity = 0;

                    // A read of zero or a negative error code is neither decoded nor counted, and
                    // the loop simply tries again.
                    if (read_size > 0) {
                    	decodeProgress = this.owner.decoder.startDecode(samples, read_size);
                        String tracer = "--- Decode Short Array:" + decodeProgress;
                        intensity = this.owner.decoder.getSignalIntensity();
                        String signal = "Signal:" + intensity;
                        // Each read adds its share of one full buffer times 1000; for example,
                        // 24000 of 48000 shorts adds 500.
                        progress += (float) read_size / samples.length * 1000.0F;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException becomes FATAL_ERR, with state cleared first so no
            // STOP_COMMAND follows.
            this.owner.state = 0;
            this.owner.listener.onEvent(RecordEvent.FATAL_ERR);
        } finally {
            synchronized (this.bufferLock) {
            	if (this.audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
            	}

            	// Still 1 only when the loop left through stopRequested without any other event
            	// having cleared state, so STOP_COMMAND is sent just in that case.
            	if (this.owner.state == 1) {
	                this.owner.state = 0;
	                this.owner.listener.onEvent(RecordEvent.STOP_COMMAND);
            	}
            }
            
            this.owner.decoder.flushBuffer();
            this.owner.decoder = null;
        }
    }
}
