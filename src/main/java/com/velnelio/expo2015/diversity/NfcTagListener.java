/*
 * Bridges TagWatcherTask to NfcReader. On removal it cancels the polling task and clears the
 * current tag, leaving the executor running for the next discovery, then informs the reader's
 * listener. Reads pass straight through.
 */
package com.velnelio.expo2015.diversity;

final class NfcTagListener implements NfcEventListener {
    final NfcReader reader;

    NfcTagListener(NfcReader nfcReader) {
        reader = nfcReader;
    }

    public final void onTagRemoved() {
        if (reader.pollTask != null) {
            reader.pollTask.cancel(true);
            reader.pollTask = null;
        }
        reader.currentTag = null;
        reader.listener.onTagRemoved();
    }

    public final void onRequestConnection(String rfid, String itemId) {
        reader.listener.onRequestConnection(rfid, itemId);
    }
}
