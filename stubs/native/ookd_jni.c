/*
 * Stand-in for the OOK sound-code decoder's native library libookd_jni.so, which can't be had. It
 * decodes for real, from the PCM it is given: plain on-off keying of the carrier bins set by
 * native_set_carrier_freqbins, at 44100 Hz. The FFT size set by native_set_fftsize is the symbol
 * length in samples (a multiple of 4, 16..65536) and bin k is the carrier at k * rate / FFT size
 * Hz (at most 16 bins; those outside 1 <= k < FFT size / 2 are not listened to). All carriers are
 * keyed together: each symbol is on on every bin or on none, and the decision sums their power.
 * Until set, the FFT size is 512 and the one bin is 209 (about 18 kHz). Either setting drops the
 * buffered PCM; native_get_carrier_freqbins gives back the bins as set.
 *
 * Framing (the same for both decoder stand-ins; ook_frames.h has the details):
 *     silence, 0xAA preamble, 0x7E sync, LEN (1..64), LEN payload bytes,
 *     CRC-8 (poly 0x07, init 0) over LEN and payload, silence;
 * one bit per symbol, most significant first, carriers on = 1. Each frame with a good CRC is
 * reported as its payload through OOKDecoder.receiveDecodeData(byte[]); others are dropped.
 *
 * PCM: byte[] holds 16-bit little-endian samples (size in bytes), short[], int[] and float[] one
 * 16-bit sample value per element (size in elements). native_start_decode returns the number of
 * frames found in the buffer. native_get_signal_intensity gives the carrier level of the last
 * buffer in percent of full scale while native_use_signal_intensity(true) is on (0 otherwise);
 * native_flush_buffer drops the buffered PCM and any frame in progress.
 */
#include "ook_frames.h"

#define OOK_DEFAULT_FFT 512
#define OOK_DEFAULT_BIN 209

/* Takes the FFT size and the bins; listens to the bins that fit the size. */
static void ook_apply(ookf_t *s, int fft, const int *bins, int nbins)
{
    double freq[OOKF_MAX_CARRIERS];
    int i, n = 0;
    s->fft = fft;
    s->nbins = nbins;
    memmove(s->bins, bins, nbins * sizeof bins[0]);
    for (i = 0; i < nbins; i++) {
        if (bins[i] >= 1 && bins[i] < fft / 2) {
            freq[n++] = (double) bins[i] * s->rate / fft;
        }
    }
    ookf_configure(s, s->rate, fft, freq, n);
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1setup(JNIEnv *env, jobject obj, jint rate)
{
    static const int default_bin = OOK_DEFAULT_BIN;
    ookf_t *s;
    if (rate < 8000 || rate > 192000) {
        return 2;
    }
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 1);
    if (s != NULL) {
        memset(s, 0, sizeof *s);
        s->rate = rate;
        ook_apply(s, OOK_DEFAULT_FFT, &default_bin, 1);
    }
    pthread_mutex_unlock(&ookf_lock);
    return s != NULL ? 0 : 3;
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1release(JNIEnv *env, jobject obj)
{
    ookf_release(env, obj);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1set_1fftsize(JNIEnv *env, jobject obj, jint size)
{
    ookf_t *s;
    if (size < 16 || size > 65536 || size % 4 != 0) {
        return;
    }
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL) {
        ook_apply(s, size, s->bins, s->nbins);
    }
    pthread_mutex_unlock(&ookf_lock);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1set_1carrier_1freqbins(JNIEnv *env, jobject obj,
                                                                              jintArray bins, jint count)
{
    jint given[OOKF_MAX_CARRIERS];
    ookf_t *s;
    if (bins == NULL || count <= 0) {
        return;
    }
    if (count > (*env)->GetArrayLength(env, bins)) {
        count = (*env)->GetArrayLength(env, bins);
    }
    if (count > OOKF_MAX_CARRIERS) {
        count = OOKF_MAX_CARRIERS;
    }
    (*env)->GetIntArrayRegion(env, bins, 0, count, given);
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL) {
        int copy[OOKF_MAX_CARRIERS], i;
        for (i = 0; i < count; i++) {
            copy[i] = given[i];
        }
        ook_apply(s, s->fft, copy, count);
    }
    pthread_mutex_unlock(&ookf_lock);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1get_1carrier_1freqbins(JNIEnv *env, jobject obj,
                                                                              jintArray bins, jint count)
{
    jint out[OOKF_MAX_CARRIERS] = {0};
    ookf_t *s;
    if (bins == NULL || count <= 0) {
        return;
    }
    if (count > (*env)->GetArrayLength(env, bins)) {
        count = (*env)->GetArrayLength(env, bins);
    }
    if (count > OOKF_MAX_CARRIERS) {
        count = OOKF_MAX_CARRIERS;
    }
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL) {
        int i;
        for (i = 0; i < s->nbins && i < count; i++) {
            out[i] = s->bins[i];
        }
    }
    pthread_mutex_unlock(&ookf_lock);
    (*env)->SetIntArrayRegion(env, bins, 0, count, out);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1flush_1buffer(JNIEnv *env, jobject obj)
{
    ookf_with_state(env, obj, ookf_flush);
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1start_1decode___3BI(JNIEnv *env, jobject obj,
                                                                          jbyteArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'B');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1start_1decode___3SI(JNIEnv *env, jobject obj,
                                                                          jshortArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'S');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1start_1decode___3II(JNIEnv *env, jobject obj,
                                                                          jintArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'I');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1start_1decode___3FI(JNIEnv *env, jobject obj,
                                                                          jfloatArray data, jint size)
{
    return ookf_decode(env, obj, data, size, 'F');
}

JNIEXPORT jint JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1get_1signal_1intensity(JNIEnv *env, jobject obj)
{
    return ookf_intensity(env, obj);
}

JNIEXPORT void JNICALL
Java_com_dalratix_android_ookdecoder_OOKDecoder_native_1use_1signal_1intensity(JNIEnv *env, jobject obj,
                                                                              jboolean use)
{
    ookf_use_intensity(env, obj, use);
}
