/*
 * Periodically checks one NFC tag. Each run reads the tag on a helper thread for up to 500 ms,
 * then reports the two read fields as a connection request or reports the tag as removed. A
 * failure on the first run is not reported, which gives a just-discovered tag one extra attempt.
 */
package com.velnelio.expo2015.diversity;

import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.io.IOException;

public final class TagWatcherTask implements Runnable {
    static String TAG = "TagWatcherTask";
    private final NfcEventListener listener;
    private Tag tag;
    private int failureCount = 0;
    /**
     * Reset at the start of each run and read after the helper thread's join, so a result from an
     * earlier run is never reported again.
     */
    boolean tagReadSuccess = false;
    String firstField = null;
    String secondField = null;

    TagWatcherTask(Tag tag, NfcEventListener eventListener) {
        this.tag = tag;
        this.listener = eventListener;
    }

    public final void run() {
        tagReadSuccess = false;
        firstField = null;
        secondField = null;
        // Ndef.get returns null for a tag without NDEF support, which is why the finally block
        // checks for null.
        Ndef ndef = Ndef.get(tag);
        try {
            // the read runs on its own thread so a hanging tag cannot block longer than the join timeout
            Thread thread = new Thread(new NfcTagReadTask(this, ndef));
            thread.start();
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                // An interrupt, such as one from shutdownNow or cancel(true), ends the run without
                // reporting or counting it; the finally block still closes the tag.
                Thread.currentThread().interrupt();
                return;
            }
        } finally {
            if (ndef != null && ndef.isConnected()) {
                try {
                    // Closing also cancels I/O still blocked on another thread, so a read that
                    // outlives the 500 ms join is cut off.
                    ndef.close();
                } catch (IOException e2) {
                    e2.getMessage();
                }
            }
        }

        // failureCount counts runs, not failures. A failed first run (count 0) reports nothing,
        // while any later failure, even one right after a success, reports removal at once.
        if (tagReadSuccess) {
            listener.onRequestConnection(firstField, secondField);
        } else if (failureCount > 0) {
            listener.onTagRemoved();
        }
        failureCount++;
    }
}
