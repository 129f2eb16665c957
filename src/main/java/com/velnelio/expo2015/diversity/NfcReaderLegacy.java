/*
 * The foreground-dispatch counterpart of NfcReader. handleTag starts watching a new tag with a
 * TagWatcherTask on a fresh single-thread scheduler, and NfcLegacyTagListener shuts that scheduler
 * down when the tag goes away. start replaces any scheduler and resumes watching a remembered tag.
 * stop disables dispatch, stops polling and unregisters the receiver if one is set. lock keeps
 * start and handleTag from swapping schedulers at the same time.
 */
package com.velnelio.expo2015.diversity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@TargetApi(19)
public final class NfcReaderLegacy {
    static String TAG = "NfcReader4JB";
    NfcEventListener listener;
    ScheduledExecutorService executor;
    ScheduledFuture pollTask;
    Tag currentTag;
    BroadcastReceiver receiver = null;
    private Context context;
    private NfcEventListener pollListener = new NfcLegacyTagListener(this);
    private NfcAdapter adapter = null;
    private final Object lock = new Object();

    public NfcReaderLegacy(Context context, NfcEventListener nfcEventListener) {
        // Application context, so that stop can unregister the receiver without holding on to an
        // activity.
        this.context = context.getApplicationContext();
        adapter = NfcAdapter.getDefaultAdapter(this.context);
        listener = nfcEventListener;
    }

    public final void stop(Activity activity) {
        adapter.disableForegroundDispatch(activity);
        if (executor != null) {
            executor.shutdownNow();
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public final void start(Activity activity, PendingIntent pendingIntent) {
        synchronized (lock) {
            // shutdownNow interrupts any running watcher, so the old scheduler cannot keep
            // reporting alongside the new one.
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = Executors.newScheduledThreadPool(1);
            if (currentTag != null) {
                // Resumes polling every 300 ms, while handleTag polls every 100 ms.
                pollTask = executor.scheduleWithFixedDelay(new TagWatcherTask(currentTag, pollListener), 0, 300, TimeUnit.MILLISECONDS);
            }
        }
        // Null filters and tech lists make foreground dispatch send every discovered tag to the
        // pending intent while the activity is in front.
        adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public final void handleTag(final Tag tag) {
        if (tag != null) {
            // A tag equal to the current one is ignored, so its watcher is not restarted.
            if (currentTag == null || !currentTag.equals(tag)) {
                synchronized (lock) {
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                    executor = Executors.newScheduledThreadPool(1);
                    currentTag = tag;
                    pollTask = executor.scheduleWithFixedDelay(new TagWatcherTask(tag, pollListener), 0, 100, TimeUnit.MILLISECONDS);
                }
            }
        }
    }
}
