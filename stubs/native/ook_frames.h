/*
 * Shared core of the two decoder stand-ins (adss2d_jni.c, ookd_jni.c), which replace the native
 * sound-code decoders that can't be had. It demodulates plain on-off keying of one or more
 * carriers from 16-bit PCM and finds frames in it.
 *
 * Signal: one bit per symbol. A symbol is `symbol` samples long (a multiple of 4); during a 1 bit
 * every carrier of the decoder is on (a sine at its frequency), during a 0 bit all are off.
 * Bits go most significant first.
 *
 * Frame: at least one symbol of silence, then the bytes
 *     0xAA           preamble (10101010; its first bit, carrier on, marks the symbol clock)
 *     0x7E           sync
 *     LEN            payload length, 1..64
 *     PAYLOAD        LEN bytes
 *     CRC            CRC-8 (polynomial 0x07, initial 0x00, no reflection) over LEN and PAYLOAD
 * then silence again (an encoder leaves two symbols between frames). The payload of a frame with
 * a good CRC is what the decoder reports; a frame with a bad preamble, sync, length or CRC is
 * dropped and the search starts over from the block after that frame's start, so a false start
 * (noise, or a flush inside a frame) does not swallow the frame behind it. The start of the
 * stream (and of the stream after a flush) counts as silence.
 *
 * Measure: each symbol is cut into 4 blocks of n samples. Per block, a Goertzel filter at each of
 * the K carrier frequencies gives the carrier power P (summed over the carriers) and the block's
 * energy E. The share of the energy that the carriers hold is
 *     r = (P - K * E) / (E * (n / 2 - K))
 * (a pure carrier gives P = E * n / 2, so r = 1; broadband noise adds about K * E to P, so r = 0),
 * and a block is "on" when r > 0.5; the decision does not depend on the PCM's scale. The first
 * "on" block after a symbol of silence starts a frame; each bit is then read from the middle two
 * blocks of its symbol taken together (their P and E summed), so the block-sized uncertainty of
 * that start does no harm.
 *
 * Signal intensity: the carrier amplitude (2 * sqrt(P) / n) of the strongest block of the last
 * PCM buffer, in percent of 16-bit full scale (0..100); 0 until enabled, and after a flush.
 *
 * State: one ookf_t per Java decoder object, kept in a table keyed by a weak reference to the
 * object (the Java classes have no handle field). One mutex guards the table and every state;
 * frames are reported to Java after it is released.
 */
#ifndef OOK_FRAMES_H
#define OOK_FRAMES_H

#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define OOKF_MAX_CARRIERS 16
#define OOKF_MAX_PAYLOAD 64
#define OOKF_PREAMBLE 0xAA
#define OOKF_SYNC 0x7E
#define OOKF_MAX_BLOCKS ((3 + OOKF_MAX_PAYLOAD + 1) * 8 * 4)
#define OOKF_ON_RATIO 0.5
#define OOKF_FULL_SCALE 32767.0

typedef struct {
    int rate;
    int symbol;                 /* samples per symbol, a multiple of 4 */
    int block;                  /* symbol / 4 */
    int ncarriers;
    double freq[OOKF_MAX_CARRIERS];
    double coeff[OOKF_MAX_CARRIERS];

    /* the block being filled */
    double s1[OOKF_MAX_CARRIERS], s2[OOKF_MAX_CARRIERS];
    double energy;
    int filled;
    int pending_byte;           /* byte[] input: the low byte of a sample split over two calls, or -1 */

    /* frame search */
    int in_frame;
    int off_run;                /* "off" blocks in a row while searching */
    int nhist;                  /* blocks since the frame's start */
    float hist_p[OOKF_MAX_BLOCKS], hist_e[OOKF_MAX_BLOCKS]; /* their P and E, replayed when the frame is dropped */
    int bits, nbits, nbytes, len;
    unsigned char payload[OOKF_MAX_PAYLOAD];

    /* signal intensity */
    int use_intensity;
    double peak;                /* strongest carrier amplitude of the buffer being decoded */
    int intensity;

    /* OOK only: the FFT size (= symbol) and carrier bins it was given */
    int fft;
    int nbins;
    int bins[OOKF_MAX_CARRIERS];
} ookf_t;

/* Frames found during one decode call, reported to Java afterwards. */
typedef struct {
    unsigned char *data;        /* length byte, then payload, per frame */
    int size, cap, count;
} ookf_found_t;

static unsigned char ookf_crc8(const unsigned char *p, int n, unsigned char crc)
{
    int i, b;
    for (i = 0; i < n; i++) {
        crc ^= p[i];
        for (b = 0; b < 8; b++) {
            crc = (crc & 0x80) ? (unsigned char) ((crc << 1) ^ 0x07) : (unsigned char) (crc << 1);
        }
    }
    return crc;
}

static void ookf_found_add(ookf_found_t *f, const unsigned char *payload, int len)
{
    if (f->size + len + 1 > f->cap) {
        int cap = f->cap ? f->cap * 2 : 256;
        unsigned char *d;
        while (cap < f->size + len + 1) {
            cap *= 2;
        }
        d = realloc(f->data, cap);
        if (d == NULL) {
            return;
        }
        f->data = d;
        f->cap = cap;
    }
    f->data[f->size++] = (unsigned char) len;
    memcpy(f->data + f->size, payload, len);
    f->size += len;
    f->count++;
}

static void ookf_clear_block(ookf_t *s)
{
    int i;
    for (i = 0; i < OOKF_MAX_CARRIERS; i++) {
        s->s1[i] = 0;
        s->s2[i] = 0;
    }
    s->energy = 0;
    s->filled = 0;
}

/* Drops the buffered PCM and any frame in progress (flush). */
static void ookf_flush(ookf_t *s)
{
    ookf_clear_block(s);
    s->pending_byte = -1;
    s->in_frame = 0;
    s->off_run = 4;
    s->peak = 0;
    s->intensity = 0;
}

/* Sets the symbol length and the carriers; the stream starts over. */
static void ookf_configure(ookf_t *s, int rate, int symbol, const double *freq, int n)
{
    int i;
    s->rate = rate;
    s->symbol = symbol;
    s->block = symbol / 4;
    s->ncarriers = n;
    for (i = 0; i < n; i++) {
        s->freq[i] = freq[i];
        s->coeff[i] = 2.0 * cos(2.0 * M_PI * freq[i] / rate);
    }
    ookf_flush(s);
}

static void ookf_block(ookf_t *s, float p, float e, ookf_found_t *found);

/* Drops the frame in progress; the search goes on from the block after the frame's start. */
static void ookf_abort(ookf_t *s, ookf_found_t *found)
{
    int n = s->nhist - 1, i;
    float *replay = n > 0 ? malloc(2 * n * sizeof *replay) : NULL;
    s->in_frame = 0;
    s->off_run = 0;
    if (replay == NULL) {
        return;
    }
    memcpy(replay, s->hist_p + 1, n * sizeof *replay);
    memcpy(replay + n, s->hist_e + 1, n * sizeof *replay);
    for (i = 0; i < n; i++) {
        ookf_block(s, replay[i], replay[n + i], found);
    }
    free(replay);
}

static void ookf_byte(ookf_t *s, int byte, ookf_found_t *found)
{
    int index = s->nbytes++;
    if ((index == 0 && byte != OOKF_PREAMBLE) || (index == 1 && byte != OOKF_SYNC)
            || (index == 2 && (byte < 1 || byte > OOKF_MAX_PAYLOAD))) {
        ookf_abort(s, found);
        return;
    }
    if (index == 2) {
        s->len = byte;
    } else if (index > 2 && index < 3 + s->len) {
        s->payload[index - 3] = (unsigned char) byte;
    } else if (index > 2) {
        unsigned char head = (unsigned char) s->len;
        unsigned char crc = ookf_crc8(&head, 1, 0);
        crc = ookf_crc8(s->payload, s->len, crc);
        if (crc != byte) {
            ookf_abort(s, found);
            return;
        }
        ookf_found_add(found, s->payload, s->len);
        s->in_frame = 0;
        s->off_run = 0;
    }
}

/* The carriers' share r of the energy, from P and E summed over one or more blocks. */
static int ookf_on(const ookf_t *s, double p, double e, int blocks)
{
    double span = s->block / 2.0 - s->ncarriers;
    if (s->ncarriers == 0 || e <= 1e-9 * s->block * blocks) {
        return 0;
    }
    return (p - s->ncarriers * e) / (e * (span < 1 ? 1 : span)) > OOKF_ON_RATIO;
}

static void ookf_block(ookf_t *s, float p, float e, ookf_found_t *found)
{
    int on = ookf_on(s, p, e, 1);
    if (!s->in_frame) {
        if (!on || s->off_run < 4) {
            s->off_run = on ? 0 : s->off_run + 1;
            return;
        }
        s->in_frame = 1;
        s->nhist = 0;
        s->bits = 0;
        s->nbits = 0;
        s->nbytes = 0;
        s->len = 0;
    }
    s->hist_p[s->nhist] = p;
    s->hist_e[s->nhist] = e;
    switch (s->nhist++ % 4) {
    case 2:
        s->bits = (s->bits << 1)
                | ookf_on(s, (double) s->hist_p[s->nhist - 2] + p, (double) s->hist_e[s->nhist - 2] + e, 2);
        if (++s->nbits == 8) {
            s->nbits = 0;
            ookf_byte(s, s->bits & 0xFF, found);
        }
        break;
    }
}

static void ookf_end_block(ookf_t *s, ookf_found_t *found)
{
    double power = 0, energy = s->energy, amp;
    int i;
    for (i = 0; i < s->ncarriers; i++) {
        power += s->s1[i] * s->s1[i] + s->s2[i] * s->s2[i] - s->coeff[i] * s->s1[i] * s->s2[i];
    }
    amp = 2.0 * sqrt(power > 0 ? power : 0) / s->block;
    if (amp > s->peak) {
        s->peak = amp;
    }
    ookf_clear_block(s);
    ookf_block(s, (float) power, (float) energy, found);
}

static void ookf_sample(ookf_t *s, double x, ookf_found_t *found)
{
    int i;
    for (i = 0; i < s->ncarriers; i++) {
        double s0 = x + s->coeff[i] * s->s1[i] - s->s2[i];
        s->s2[i] = s->s1[i];
        s->s1[i] = s0;
    }
    s->energy += x * x;
    if (++s->filled == s->block) {
        ookf_end_block(s, found);
    }
}

static void ookf_begin_buffer(ookf_t *s)
{
    s->peak = -1;
}

static void ookf_end_buffer(ookf_t *s)
{
    double pct;
    if (s->peak < 0) {
        return; /* no block ended in this buffer: the last figure stands */
    }
    pct = 100.0 * s->peak / OOKF_FULL_SCALE;
    s->intensity = !s->use_intensity ? 0 : pct > 100 ? 100 : (int) (pct + 0.5);
}

/* ---- the table of decoder states, keyed by the Java object ---- */

typedef struct ookf_entry {
    jweak object;
    ookf_t state;
    struct ookf_entry *next;
} ookf_entry_t;

static pthread_mutex_t ookf_lock = PTHREAD_MUTEX_INITIALIZER;
static ookf_entry_t *ookf_table = NULL;

/* With ookf_lock held. Entries whose object was collected without release() are freed here. */
static ookf_t *ookf_find(JNIEnv *env, jobject obj, int create)
{
    ookf_entry_t **p = &ookf_table, *e;
    while ((e = *p) != NULL) {
        if ((*env)->IsSameObject(env, e->object, obj)) {
            return &e->state;
        }
        if ((*env)->IsSameObject(env, e->object, NULL)) {
            *p = e->next;
            (*env)->DeleteWeakGlobalRef(env, e->object);
            free(e);
            continue;
        }
        p = &e->next;
    }
    if (!create || (e = calloc(1, sizeof *e)) == NULL) {
        return NULL;
    }
    e->object = (*env)->NewWeakGlobalRef(env, obj);
    e->next = ookf_table;
    ookf_table = e;
    return &e->state;
}

static void ookf_remove(JNIEnv *env, jobject obj)
{
    ookf_entry_t **p = &ookf_table, *e;
    while ((e = *p) != NULL) {
        if ((*env)->IsSameObject(env, e->object, obj)) {
            *p = e->next;
            (*env)->DeleteWeakGlobalRef(env, e->object);
            free(e);
            return;
        }
        p = &e->next;
    }
}

/* Reports each found frame through the object's receiveDecodeData(byte[]). */
static void ookf_report(JNIEnv *env, jobject obj, ookf_found_t *found)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID receive = (*env)->GetMethodID(env, cls, "receiveDecodeData", "([B)V");
    int at = 0, i;
    for (i = 0; receive != NULL && i < found->count; i++) {
        int len = found->data[at];
        jbyteArray frame = (*env)->NewByteArray(env, len);
        if (frame == NULL) {
            break;
        }
        (*env)->SetByteArrayRegion(env, frame, 0, len, (const jbyte *) (found->data + at + 1));
        at += len + 1;
        (*env)->CallVoidMethod(env, obj, receive, frame);
        (*env)->DeleteLocalRef(env, frame);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
    }
    free(found->data);
}

#define OOKF_CHUNK 2048

/*
 * Decodes `size` elements of a PCM array (bytes for byte[]: 16-bit little-endian samples, a
 * sample split between two calls is joined; one sample per element for the other forms) and
 * reports the frames found. Returns the number of frames, or -1 when the object has no decoder.
 */
static jint ookf_decode(JNIEnv *env, jobject obj, jarray data, jint size, char kind)
{
    ookf_found_t found = {NULL, 0, 0, 0};
    ookf_t *s;
    jint length, at = 0, i, n;
    union {
        jbyte b[OOKF_CHUNK];
        jshort s[OOKF_CHUNK];
        jint i[OOKF_CHUNK];
        jfloat f[OOKF_CHUNK];
    } chunk;

    if (data == NULL || size < 0) {
        return -1;
    }
    length = (*env)->GetArrayLength(env, data);
    if (size > length) {
        size = length;
    }
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s == NULL) {
        pthread_mutex_unlock(&ookf_lock);
        return -1;
    }
    ookf_begin_buffer(s);
    while (at < size) {
        n = size - at < OOKF_CHUNK ? size - at : OOKF_CHUNK;
        switch (kind) {
        case 'B':
            (*env)->GetByteArrayRegion(env, (jbyteArray) data, at, n, chunk.b);
            for (i = 0; i < n; i++) {
                int byte = chunk.b[i] & 0xFF;
                if (s->pending_byte < 0) {
                    s->pending_byte = byte;
                } else {
                    ookf_sample(s, (double) (short) (s->pending_byte | (byte << 8)), &found);
                    s->pending_byte = -1;
                }
            }
            break;
        case 'S':
            (*env)->GetShortArrayRegion(env, (jshortArray) data, at, n, chunk.s);
            for (i = 0; i < n; i++) {
                ookf_sample(s, chunk.s[i], &found);
            }
            break;
        case 'I':
            (*env)->GetIntArrayRegion(env, (jintArray) data, at, n, chunk.i);
            for (i = 0; i < n; i++) {
                ookf_sample(s, chunk.i[i], &found);
            }
            break;
        default:
            (*env)->GetFloatArrayRegion(env, (jfloatArray) data, at, n, chunk.f);
            for (i = 0; i < n; i++) {
                ookf_sample(s, chunk.f[i], &found);
            }
            break;
        }
        at += n;
    }
    ookf_end_buffer(s);
    pthread_mutex_unlock(&ookf_lock);

    n = found.count;
    ookf_report(env, obj, &found);
    return n;
}

static void ookf_with_state(JNIEnv *env, jobject obj, void (*op)(ookf_t *))
{
    ookf_t *s;
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL) {
        op(s);
    }
    pthread_mutex_unlock(&ookf_lock);
}

static jint ookf_intensity(JNIEnv *env, jobject obj)
{
    ookf_t *s;
    jint value = 0;
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL && s->use_intensity) {
        value = s->intensity;
    }
    pthread_mutex_unlock(&ookf_lock);
    return value;
}

static void ookf_use_intensity(JNIEnv *env, jobject obj, jboolean use)
{
    ookf_t *s;
    pthread_mutex_lock(&ookf_lock);
    s = ookf_find(env, obj, 0);
    if (s != NULL) {
        s->use_intensity = use ? 1 : 0;
        if (!use) {
            s->intensity = 0;
        }
    }
    pthread_mutex_unlock(&ookf_lock);
}

static void ookf_release(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&ookf_lock);
    ookf_remove(env, obj);
    pthread_mutex_unlock(&ookf_lock);
}

#endif
