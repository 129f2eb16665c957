package com.dalratix.android.infosound.service.decode;

/**
 * Enumerates possible decoding events
 */
public enum DecodeEvent
{
    /** No event */
    NONE,
    /** Failed to initialize the decoder */
    INIT_ERR,
    /** Decoding stopped on request */
    STOP_COMMAND;

    /**
     * DecodeTask never sends NONE. INIT_ERR arrives without a prior onStart.
     */
    private DecodeEvent()
    {
    }
}
