/*
 * Cancels a running content-info request task for the same command, found either by numeric
 * content id or by a unique id and key, depending on which constructor built this task. compute
 * looks the target up through the shared ServiceTaskManager, asks it to cancel, then calls
 * removeFromManager on this task. execute runs compute through executeAsync and turns a null
 * result into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class CancelContentInfoTask extends InfosoundServiceTask {
    final ServiceTaskManager taskManager;
    private final int contentId;
    /**
     * Selects the lookup compute uses: the int constructor sets it false, the string constructor
     * sets it true.
     */
    private final boolean useUniqueId;

    private final String uniqueId;
    private final String uniqueKey;
    private final String logTag =
            "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@"
                    + Integer.toHexString(hashCode());

    public CancelContentInfoTask(ServiceTaskManager taskManager, Context context,
            CommandRequestInfo callbackInfo, int contentId) {
        super(taskManager, ServiceRequestType.TYPE_CANCEL_REQUEST_GET_CONTENTINFO, context,
                callbackInfo);
        this.taskManager = taskManager;
        this.contentId = contentId;
        useUniqueId = false;
        uniqueId = null;
        uniqueKey = null;

    }

    public CancelContentInfoTask(ServiceTaskManager taskManager, Context context,
            CommandRequestInfo callbackInfo, String uniqueId, String uniqueKey) {
        super(taskManager, ServiceRequestType.TYPE_CANCEL_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID,
                context, callbackInfo);
        this.taskManager = taskManager;
        this.uniqueId = uniqueId;
        this.uniqueKey = uniqueKey;
        useUniqueId = true;
        // -1 fills contentId in unique-id mode, where it is read only for the log string.
        contentId = -1;
    }

    @Override
    public Object execute() {
        // A null result from executeAsync is reported as false, so callers always get a Boolean.
        Boolean ret = executeAsync();
        if (null == ret) {
            ret = false;
        }
        return ret;
    }

    @Override
    protected Object compute() {
        ThreadLog.d(logTag);
        String log = "onCall " + contentId + " / " + requestInfo.commandName;

        boolean ret = false;
        InfosoundServiceTask startTask = null;
        // The searched request type must match how the original task was registered: the unique-id
        // variant is matched on uniqueId and uniqueKey, the plain variant on contentId.
        if (useUniqueId) {
            startTask =
                    taskManager.searchCommandTaskWithArgs(
                            ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID,
                            requestInfo.commandName, uniqueId, uniqueKey);
        } else {
            startTask =
                    taskManager.searchCommandTaskWithArgs(
                            ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO,
                            requestInfo.commandName, contentId);
        }

        if (startTask != null) {
            ThreadLog.d(logTag);
            log = "onCall: cancel task :  " + startTask;
            // ret takes the target's own cancel result; with no match it stays false.
            ret = startTask.cancel();
        } else {
            ThreadLog.d(logTag);
        }

        // Called whether or not a target was found.
        removeFromManager();
        ThreadLog.d(logTag);
        log = "onCall ret " + ret;
        return ret;

    }
}
