package com.dalratix.android.infosound.service.decode;

/**
 * A data buffer for decoding
 */
public final class DecodeSample {
    final DecoderWorker owner;

    /** Buffer contents for input in byte format */
    public byte[] bytes;

    /** Buffer contents for input in short format */
    public short[] shorts;

    /** Buffer contents for input in int format */
    public int[] ints;

    /** Buffer contents for input in float format */
    public float[] floats;

    /**
     * Constructs a data buffer for decoding in byte format
     *
     * @param bytes Buffer contents for input in byte format
     */
    public DecodeSample(final DecoderWorker worker, final byte[] bytes) {
        // Each constructor clears all four arrays and sets one, so at most one is non-null. A null
        // argument leaves none set, and DecodeTask drops that sample.
        this.owner = worker;
        this.bytes = null;
        this.shorts = null;
        this.ints = null;
        this.floats = null;
        // The array is kept by reference, not copied, so the caller must not refill it until the
        // sample has been decoded.
        this.bytes = bytes;
    }

    /**
     * Constructs a data buffer for decoding in short format
     *
     * @param shorts
     *            Buffer contents for input in short format
     */
    public DecodeSample(final DecoderWorker worker, final short[] shorts)
    {
        this.owner = worker;
        this.bytes = null;
        this.shorts = null;
        this.ints = null;
        this.floats = null;
        this.shorts = shorts;
    }
    
    /**
     * Constructs a data buffer for decoding in int format
     *
     * @param ints
     *            Buffer contents for input in int format
     */
    public DecodeSample(final DecoderWorker worker, final int[] ints)
    {
        this.owner = worker;
        this.bytes = null;
        this.shorts = null;
        this.ints = null;
        this.floats = null;
        this.ints = ints;
    }

    /**
     * Constructs a data buffer for decoding in float format
     *
     * @param floats
     *            Buffer contents for input in float format
     */
    public DecodeSample(final DecoderWorker worker, final float[] floats) {
        this.owner = worker;
        this.bytes = null;
        this.shorts = null;
        this.ints = null;
        this.floats = null;
        this.floats = floats;
    }
}
