/*
 * Stand-in for the ADSS2 sound-code decoder's native library libadss2d_jni.so, which can't be
 * had. It decodes for real, from the PCM it is given: plain on-off keying of one carrier, chosen
 * by native_setup's carrier ordinal (CarrierFrequency: 0 = 16000 Hz, 1 = 18667 Hz, 2 = 20000 Hz),
 * at 44100 or 48000 Hz. A symbol lasts about 10 ms: 440 samples at 44100 Hz, 480 at 48000 Hz
 * (the rate's hundredth, rounded down to a multiple of 4).
 *
 * Framing (the same for both decoder stand-ins; ook_frames.h has the details):
 *     silence, 0xAA preamble, 0x7E sync, LEN (1..64), LEN payload bytes,
 *     CRC-8 (poly 0x07, init 0) over LEN and payload, silence;
 * one bit per symbol, most significant first, carrier on = 1. Each frame with a good CRC is
 * reported as its payload through ADSS2Decoder.receiveDecodeData(byte[]); others are dropped.
 *
 * PCM: byte[] holds 16-bit little-endian samples (size in bytes), short[], int[] and float[] one
 * 16-bit sample value per element (size in elements). native_start_decode returns the number of
 * frames found in the buffer. native_get_signal_intensity gives the carrier level of the last
 * buffer in percent of full scale while native_use_signal_intensity(true) is on (0 otherwise);
 * native_flush_buffer drops the buffered PCM and any frame in progress.
 *
 * The filter, DSP-extension and resample natives that ADSS2Decoder declares are never called and
 * are not given here.
 */
#include "ook_frames.h"

static const double carriers[] = {16000.0, 18667.0, 20000.0};

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1setup(JNIEnv *env, jobject obj,
                                                                  jint carrier, jint rate)
{
    ookf_t *s;
    if (carrier < 0 || carrier > 2) {
        return 1;
    }
    if (rate != 44100 && rate != 48000) {
        return 2;
    }
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 1);
    if (s != NULL) {
        memset(s, 0, sizeof *s);
        ookf_configure(s, rate, (rate / 100) & ~3, &carriers[carrier], 1);
    }
    pthread_mutex_unlock(&ookf_lock);
    return s != NULL ? 0 : 3;
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1release(JNIEnv *env, jobject obj)
{
    ookf_release(env, obj);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1flush_1buffer(JNIEnv *env, jobject obj)
{
    ookf_with_state(env, obj, ookf_flush);
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1start_1decode___3BI(JNIEnv *env, jobject obj,
                                                                                jbyteArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'B');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1start_1decode___3SI(JNIEnv *env, jobject obj,
                                                                                jshortArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'S');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1start_1decode___3II(JNIEnv *env, jobject obj,
                                                                                jintArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'I');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1start_1decode___3FI(JNIEnv *env, jobject obj,
                                                                                jfloatArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'F');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1get_1signal_1intensity(JNIEnv *env, jobject obj)
{
    return ookf_intensity(env, obj);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_adss2decoder_ADSS2Decoder_native_1use_1signal_1intensity(JNIEnv *env, jobject obj,
                                                                                  jboolean use)
{
    ookf_use_intensity(env, obj, use);
}
