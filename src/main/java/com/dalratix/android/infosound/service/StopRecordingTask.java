/*
 * Stops recording through contentDataCache.stopRecording, but only while the service state code is
 * 2. It takes taskManager.lock, the same lock StartRecordingTask holds for its whole run, so a
 * stop cannot interleave with a start. The result is true only when stopRecording was called, and
 * execute turns a null result from executeSync into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class StopRecordingTask extends InfosoundServiceTask {
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());
    final ServiceTaskManager taskManager;

    public StopRecordingTask(ServiceTaskManager serviceTaskManager, Context context,
            CommandRequestInfo requestInfo) {
        super(serviceTaskManager, ServiceRequestType.TYPE_STOP_RECORDING, context, requestInfo);
        this.taskManager = serviceTaskManager;
    }

    @Override
    public final Object execute() {
        Boolean result = (Boolean) this.executeSync();
        if (result == null) {
            result = false;
        }
        return result;
    }

    @Override
    protected final Object compute() {
        return this.runStopRecording();
    }

    private Boolean runStopRecording() {
        ThreadLog.describeWithThread(this.logTag);
        // ret starts false, and only the state-2 branch sets it to true.
        boolean ret = false;
        synchronized (taskManager.lock) {
            ThreadLog.describeWithThread(this.logTag);
            if (taskManager.statusHolder.state.getCode() == 2) {
                ThreadLog.describeWithThread(this.logTag);
                this.taskManager.contentDataCache.stopRecording();
                ret = true;
            } else {
                ThreadLog.describeWithThread(this.logTag);
            }
        }
        ThreadLog.describeWithThread(logTag);
        StringBuilder log = new StringBuilder("onCall ret : ")
                .append(ret);
        return ret;
    }
}
