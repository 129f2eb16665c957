/*
 * Events a RecordTask reports through RecordCallback.onEvent to end or reject a recording.
 */
package com.dalratix.android.infosound.service.decode;

/**
 * Enumerates possible recording events.
 */
public enum RecordEvent
{
    NONE,
    FATAL_ERR,
    INIT_ERR,  
    RECORD_ERR,
    TIMEOUT,
    STOP_COMMAND;

    private RecordEvent()
    {
    }
}
