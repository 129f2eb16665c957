/*
 * Holds the values derived from a recording's start arguments. Its fields are final, so new
 * settings mean building a new instance.
 */
package com.dalratix.android.infosound.service;

/**
 * What a recording was started with, kept while it runs: the application that started it (key),
 * the notify mode applied to each detection (active; also what getRecordingParam reports) and
 * whether a detection that the application accepts ends the recording (enabled). The recording
 * ends on the first accepted detection only when it was started with a time limit (a first
 * argument above 0); with 0 it listens until stopped.
 */
final class RecordingSetting {
    final String key;
    final int active;
    final boolean enabled;

    RecordingSetting(String key, int recordingType, int recordingFormat) {
        this.key = key;
        this.active = recordingFormat;
        // Only a strictly positive recordingType sets enabled: 3000 gives true, while 0 or -1 give
        // false.
        this.enabled = recordingType > 0;
    }

    @Override
    public final String toString() {
        return key + " / " + active + " / " + enabled;
    }
}
