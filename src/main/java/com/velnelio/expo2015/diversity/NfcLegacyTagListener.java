/*
 * Bridges TagWatcherTask to NfcReaderLegacy. On removal it cancels polling, shuts down the
 * reader's executor and clears the current tag before telling the reader's own listener; handleTag
 * and start each create a new executor. Reads pass straight through.
 */
package com.velnelio.expo2015.diversity;

final class NfcLegacyTagListener implements NfcEventListener {
    final NfcReaderLegacy reader;

    NfcLegacyTagListener(NfcReaderLegacy nfcReader) {
        reader = nfcReader;
    }

    public final void onTagRemoved() {
        if (reader.pollTask != null) {
            reader.pollTask.cancel(true);
            reader.pollTask = null;
        }
        if (reader.executor != null) {
            reader.executor.shutdownNow();
        }
        reader.currentTag = null;
        reader.listener.onTagRemoved();
    }

    public final void onRequestConnection(String rfid, String itemId) {
        reader.listener.onRequestConnection(rfid, itemId);
    }
}
