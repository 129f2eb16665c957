/*
 * Reader-mode callback that records each discovered tag on NfcReader and runs a TagWatcherTask on
 * it every 300 ms, using the executor that NfcReader.start created.
 */
package com.velnelio.expo2015.diversity;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    final NfcReader reader;

    NfcReaderCallback(NfcReader nfcReader) {
        reader = nfcReader;
    }

    public final void onTagDiscovered(final Tag tag) {
        new StringBuilder("id:").append(Arrays.toString(tag.getId()));
        reader.currentTag = tag;
        reader.pollTask = reader.executor.scheduleWithFixedDelay(new TagWatcherTask(tag, reader.pollListener), 0, 300, TimeUnit.MILLISECONDS);
    }
}
