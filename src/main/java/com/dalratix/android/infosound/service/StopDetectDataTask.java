/*
 * Asks detection to stop by setting requestQueue.stopRequested under taskManager.lock, and only
 * when the service state code is 3. It does not wait for the stop to take effect. The result is
 * true when the flag was set and false in any other state, and execute maps a null result from
 * executeSync to false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class StopDetectDataTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());

    final ServiceTaskManager taskManager;

    public StopDetectDataTask(ServiceTaskManager serviceTaskManager, Context context, CommandRequestInfo requestInfo)
    {
        super(serviceTaskManager, ServiceRequestType.TYPE_STOP_DETECTDATA, context, requestInfo);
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
        return this.runStopDetectData();
    }

    private Boolean runStopDetectData() {
        boolean ret = true;
        ThreadLog.describeWithThread(this.logTag);
        synchronized (taskManager.lock) {
            ThreadLog.describeWithThread(this.logTag);
            // In any other state the queue is left untouched and the task reports false.
            if (taskManager.statusHolder.state.getCode() == 3) {
                ThreadLog.describeWithThread(this.logTag);
                // Only a flag is set here; whatever reads requestQueue.stopRequested performs the
                // actual stop.
                this.taskManager.requestQueue.stopRequested = true;
            } else {
                ThreadLog.describeWithThread(this.logTag);
                ret = false;
            }
        }
        ThreadLog.describeWithThread(logTag);
        StringBuilder log = new StringBuilder("onCall ret : ")
        .append(ret);
        return ret;
    }
}
