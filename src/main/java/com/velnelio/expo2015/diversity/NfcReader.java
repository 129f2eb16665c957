/*
 * Reads NFC-A tags through Android reader mode. start enables reader mode and creates a
 * single-thread scheduler. NfcReaderCallback then stores each discovered tag and schedules a
 * TagWatcherTask on it, whose events NfcTagListener handles before forwarding them to the app's
 * listener. stop disables reader mode and shuts the scheduler down, and a later start resumes
 * watching the remembered tag.
 */
package com.velnelio.expo2015.diversity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@TargetApi(19)
public final class NfcReader {
    static String TAG = "NfcReader";
    NfcEventListener listener;
    ScheduledExecutorService executor;
    ScheduledFuture pollTask;
    Tag currentTag;
    /**
     * The listener TagWatcherTask reports to, so that a removal can clear this reader's state
     * before the app hears of it.
     */
    NfcEventListener pollListener = new NfcTagListener(this);
    private NfcAdapter adapter = null;
    private NfcAdapter.ReaderCallback readerCallback = new NfcReaderCallback(this);

    public NfcReader(Context context, NfcEventListener nfcEventListener) {
        adapter = NfcAdapter.getDefaultAdapter(context);
        listener = nfcEventListener;
    }

    @TargetApi(19)
    public final void start(Activity activity) {
        // Skipping the NDEF check leaves all NDEF reading to TagWatcherTask.
        adapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        executor = Executors.newScheduledThreadPool(1);
        if (currentTag != null) {
            pollTask = executor.scheduleWithFixedDelay(new TagWatcherTask(currentTag, pollListener), 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    public final void stop(Activity activity) {
        adapter.disableReaderMode(activity);
        executor.shutdownNow();
    }
}
