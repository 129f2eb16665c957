/*
 * Task that forcibly stops the owner's recording worker. execute calls stopRecording directly.
 * stopRecording holds the worker's own lock, interrupts a live record thread and tells its
 * runnable to stop. compute just returns true.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.RecordWorker;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class ForceStopRecordingTask extends InfosoundServiceTask {

    /**
     * ログ用タグ
     */
    private final String tag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * この Task を所有する ServiceTaskManager。
     */
    final ServiceTaskManager owner;

    /**
     * コンストラクター。
     *
     * @param taskmgr Source ServiceTaskManager。
     * @param context Context。
     * @param request リクエスト情報
     */
    public ForceStopRecordingTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request) {
        super(taskmgr, ServiceRequestType.TYPE_FORCE_STOP_RECORDING, context, request);

        this.owner = taskmgr;
    }

    /**
     * 録音スレッドが動作中の場合は停止します。
     */
    private Boolean stopRecording() {
        ThreadLog.d(tag);

        boolean ret = false;

        // With no worker the result is false; with a worker it is true even when no thread was
        // running.
        if (owner.contentDataCache != null) {

            ThreadLog.d(tag);

            RecordWorker w = owner.contentDataCache;
            // The liveness check and the stop calls both run under w.lock, so other users of that
            // lock see the thread and runnable fields stay unchanged meanwhile.
            synchronized (w.lock) {
                if (w.recordThread != null && w.recordThread.isAlive()) {
                    w.recordThread.interrupt();
                    // The thread is interrupted first, and the runnable's stop is skipped when it
                    // is null.
                    if (w.recordRunnable != null) {
                        w.recordRunnable.stop();
                    }
                }
                ret = true;
            }
        }

        ThreadLog.d(tag);
        String message = "execute ret : " + ret;

        return ret;
    }

    @Override
    public final Object execute() {
        return stopRecording();
    }

    @Override
    protected final Object compute() {
        return true;
    }
}
