/*
 * A Handler that defers messages while paused. handleMessage queues a copy of each message that
 * arrives during a pause, and resume re-sends the queued messages in arrival order for the
 * subclass's processMessage.
 */
package com.velnelio.expo2015.diversity;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class PausableHandler extends Handler {
    ConcurrentLinkedQueue pendingMessages = new ConcurrentLinkedQueue();
    private boolean paused;

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!pendingMessages.isEmpty()) {
            sendMessage((Message) pendingMessages.poll());
        }
    }

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            // A copy is kept because the Looper recycles the original once handleMessage returns.
            Message copy = new Message();
            copy.copyFrom(msg);
            pendingMessages.add(copy);
            return;
        }
        processMessage(msg);
    }
}
