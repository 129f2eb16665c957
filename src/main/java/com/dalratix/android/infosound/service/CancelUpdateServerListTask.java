/*
 * Cancels a running server-list update task for the same command name. The lookup and cancel
 * happen directly in execute, which does not go through compute, and execute returns false whether
 * or not a task was found.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class CancelUpdateServerListTask extends InfosoundServiceTask {
    final ServiceTaskManager taskManager;
    private final String logTag =
            "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@"
                    + Integer.toHexString(hashCode());

    public CancelUpdateServerListTask(ServiceTaskManager taskManager, Context context,
            CommandRequestInfo callbackInfo) {
        super(taskManager, ServiceRequestType.TYPE_CANCEL_UPDATE_SERVERLIST, context, callbackInfo);
        this.taskManager = taskManager;
    }

    /**
     * Runs without executeSync or executeAsync, so the lookup happens on the caller's thread.
     */
    @Override
    public Object execute() {
        ThreadLog.d(logTag);
        InfosoundServiceTask startTask;
        startTask =
                taskManager.searchCommandTaskWithArgs(ServiceRequestType.TYPE_UPDATE_SERVERLIST,
                        requestInfo.commandName);

        if (startTask != null) {
            ThreadLog.d(logTag);
            startTask.cancel();
        } else {
            ThreadLog.d(logTag);
        }

        ThreadLog.d(logTag);
        return false;
    }

    @Override
    protected Object compute() {
        return true;
    }

}
