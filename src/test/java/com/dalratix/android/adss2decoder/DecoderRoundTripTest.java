/*
 * Checks the decoders end to end with signals built here. encode turns a payload into framed
 * on-off-keyed PCM, eachFormGivesTheFrame feeds it through every startDecode overload, and listen
 * collects what the ResultCallback receives. Each test compares startDecode's return, taken as the
 * count of frames found in that call, with the frames delivered. The main looper is idled before
 * the list is checked, so any delivery queued on the main thread has run.
 */
package com.dalratix.android.adss2decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalratix.android.infosound.service.InfosoundDecoder;
import com.dalratix.android.infosound.service.ResultCallback;
import com.dalratix.android.ookdecoder.OOKDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.mivinia.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The decoders' framing round trip: PCM made here by an on-off-keying encoder that follows the
 * framing of stubs/native/ook_frames.h, fed to the decoders in each array form, frames out
 * through their listener.
 */
@RunWith(AppTestRunner.class)
public class DecoderRoundTripTest {
    private static final byte[] ID = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    private static final byte[] OTHER = {(byte) 0xC0, 0x01, (byte) 0xD0};

    @Test
    public void adss2FramesComeOutOfEachArrayFormOnItsCarrierOnly() {
        // 18667 Hz at 48000 Hz: symbols of 480 samples
        InfosoundDecoder decoder = new ADSS2Decoder(CarrierFrequency.CARRIER_18667HZ);
        List<byte[]> frames = listen(decoder);
        // With the six-byte ID the frame is 10 bytes, or 80 bits. The signal is 960 + 160 lead
        // samples plus 82 symbols of 480 samples, 40480 samples in all.
        eachFormGivesTheFrame(decoder, frames, encode(480, 48000, new double[] {18667}, true, ID));

        // 20000 Hz at 44100 Hz (440 samples) hears its own carrier, not 16000 Hz
        decoder = new ADSS2Decoder(CarrierFrequency.CARRIER_20000HZ, 44100);
        frames = listen(decoder);
        short[] pcm = encode(440, 44100, new double[] {16000}, true, ID);
        assertEquals(0, decoder.startDecode(pcm, pcm.length));
        eachFormGivesTheFrame(decoder, frames, encode(440, 44100, new double[] {20000}, true, ID));
    }

    @Test
    public void ookFramesComeOutOnTheGivenFftSizeAndBins() {
        InfosoundDecoder decoder = new OOKDecoder();
        decoder.setFftsize(256);
        decoder.setCarrierFreqbins(new int[] {100, 110}, 2);
        List<byte[]> frames = listen(decoder);
        // The bin width is 44100 / 256, about 172.3 Hz, so the two carriers sit on the centres of
        // bins 100 and 110, at about 17227 Hz and 18949 Hz.
        double bin = 44100.0 / 256;
        eachFormGivesTheFrame(decoder, frames, encode(256, 44100, new double[] {100 * bin, 110 * bin}, true, ID));

        // the default bin (209 of 512) is no longer listened to
        short[] pcm = encode(512, 44100, new double[] {209 * 44100.0 / 512}, true, ID);
        assertEquals(0, decoder.startDecode(pcm, pcm.length));
    }

    @Test
    public void badChecksumIsDroppedAndTheNextFrameStillComes() {
        InfosoundDecoder decoder = new ADSS2Decoder(CarrierFrequency.CARRIER_16000HZ, 44100);
        List<byte[]> frames = listen(decoder);
        short[] bad = encode(440, 44100, new double[] {16000}, false, ID);
        short[] good = encode(440, 44100, new double[] {16000}, true, OTHER);
        short[] both = new short[bad.length + good.length];
        System.arraycopy(bad, 0, both, 0, bad.length);
        System.arraycopy(good, 0, both, bad.length, good.length);

        // The bad frame yields nothing, yet the decoder still finds the good frame right behind it
        // in the same call.
        assertEquals(1, decoder.startDecode(both, both.length));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
        assertArrayEquals(OTHER, frames.get(0));
    }

    @Test
    public void signalIntensityAndFlushAsTheRecorderUsesThem() {
        InfosoundDecoder decoder = new OOKDecoder(44100);
        decoder.flushBuffer();
        List<byte[]> frames = listen(decoder);
        short[] pcm = encode(512, 44100, new double[] {209 * 44100.0 / 512}, true, ID);

        // half a frame, a flush, then the other half: nothing is found
        int half = pcm.length / 2;
        short[] first = new short[half];
        short[] rest = new short[pcm.length - half];
        System.arraycopy(pcm, 0, first, 0, half);
        System.arraycopy(pcm, half, rest, 0, rest.length);
        decoder.startDecode(first, first.length);
        assertEquals(0, decoder.getSignalIntensity()); // not asked for yet
        decoder.flushBuffer();
        // After the flush, the second half alone is not a frame, so the state from the first half
        // was dropped.
        assertEquals(0, decoder.startDecode(rest, rest.length));

        // the whole frame after the flush is found; the carrier (amplitude 8000) reads as 24%
        decoder.setUseSignalIntensity(true);
        assertEquals(1, decoder.startDecode(pcm, pcm.length));
        int level = decoder.getSignalIntensity();
        // 8000 of the 32767 full scale is about 24.4%; the range allows for the noise.
        assertTrue("intensity " + level, level >= 22 && level <= 27);
        decoder.flushBuffer();
        assertEquals(0, decoder.getSignalIntensity());
        decoder.setUseSignalIntensity(false);
        decoder.startDecode(pcm, pcm.length);
        assertEquals(0, decoder.getSignalIntensity());

        shadowOf(Looper.getMainLooper()).idle();
        // Only the two whole-frame decodes add frames; the halves added none.
        assertEquals(2, frames.size());
    }

    private static List<byte[]> listen(InfosoundDecoder decoder) {
        final List<byte[]> frames = new ArrayList<>();
        decoder.setDecoderListener(new ResultCallback() {
            @Override
            public void onData(byte[] data) {
                frames.add(data);
            }

            @Override
            public void onStatus(int status) {
            }
        });
        return frames;
    }

    /** Feeds the PCM as shorts, as little-endian bytes (in two calls, split inside a sample), as ints and as floats. */
    private static void eachFormGivesTheFrame(InfosoundDecoder decoder, List<byte[]> frames, short[] pcm) {
        byte[] bytes = new byte[pcm.length * 2];
        int[] ints = new int[pcm.length];
        float[] floats = new float[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            // Little-endian order: the low byte comes first, then the high byte from an arithmetic
            // shift.
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
            ints[i] = pcm[i];
            floats[i] = pcm[i];
        }
        // Division binds tighter than |, so this is (length / 3) | 1, an odd byte count, and head
        // ends between the two bytes of one sample. For 40480 samples, 80960 / 3 = 26986, so split
        // is 26987.
        int split = bytes.length / 3 | 1;
        byte[] head = new byte[split];
        byte[] tail = new byte[bytes.length - split];
        System.arraycopy(bytes, 0, head, 0, split);
        System.arraycopy(bytes, split, tail, 0, tail.length);

        // Five calls give four frames because head and tail together carry one, so the decoder
        // must keep state across byte calls, including the half sample.
        int found = decoder.startDecode(pcm, pcm.length)
                + decoder.startDecode(head, head.length) + decoder.startDecode(tail, tail.length)
                + decoder.startDecode(ints, ints.length)
                + decoder.startDecode(floats, floats.length);
        assertEquals(4, found);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, frames.size());
        for (byte[] frame : frames) {
            assertArrayEquals(ID, frame);
        }
        frames.clear();
    }

    /**
     * The encoder: two symbols of silence (and a third of one, so that the frame does not start on
     * a block of the decoder), then 0xAA, 0x7E, the length, the payload and its CRC-8
     * (or a wrong one), one bit per symbol, most significant first, every carrier on for a 1; two
     * symbols of silence after. Amplitude 8000 over all carriers, with a little noise.
     */
    public static short[] encode(int symbol, int rate, double[] carriers, boolean goodCrc, byte[] payload) {
        int[] frame = new int[payload.length + 4];
        frame[0] = 0xAA;
        frame[1] = 0x7E;
        frame[2] = payload.length;
        // The CRC runs over the length byte and then the payload, starting from 0; the 0xAA and
        // 0x7E bytes are not included.
        int crc = crc8(0, payload.length);
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = payload[i] & 0xFF;
            crc = crc8(crc, payload[i] & 0xFF);
        }
        // Flipping the lowest bit makes a CRC that can never match.
        frame[frame.length - 1] = goodCrc ? crc : crc ^ 0x01;

        int lead = 2 * symbol + symbol / 3;
        // The extra 2 symbols are the trailing silence. Samples that are never written stay 0
        // until the noise is added.
        short[] pcm = new short[lead + (frame.length * 8 + 2) * symbol];
        // Seeding with the symbol length makes the noise, and so every test signal, the same on
        // each run.
        Random noise = new Random(symbol);
        // Dividing by the square root of the carrier count keeps the total power equal, so two
        // carriers get about 5657 each.
        double amplitude = 8000 / Math.sqrt(carriers.length);
        for (int bit = 0; bit < frame.length * 8; bit++) {
            // >> binds tighter than &, so this takes bit 7 - bit % 8 of the byte, most significant
            // first, and 0 bits are left silent.
            if ((frame[bit / 8] >> (7 - bit % 8) & 1) == 0) {
                continue;
            }
            for (int n = lead + bit * symbol; n < lead + (bit + 1) * symbol; n++) {
                double x = 0;
                for (double f : carriers) {
                    x += amplitude * Math.sin(2 * Math.PI * f * n / rate);
                }
                // Peaks stay within the short range: at most 8000 for one carrier and about 11314
                // for two, before up to 300 of noise is added.
                pcm[n] = (short) Math.round(x);
            }
        }
        for (int n = 0; n < pcm.length; n++) {
            pcm[n] += (short) (noise.nextInt(601) - 300);
        }
        return pcm;
    }

    private static int crc8(int crc, int value) {
        crc ^= value;
        for (int b = 0; b < 8; b++) {
            // This is the standard CRC-8 step with polynomial 0x07, shifting left one bit per
            // round and masking to 8 bits.
            crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
        }
        return crc;
    }
}
