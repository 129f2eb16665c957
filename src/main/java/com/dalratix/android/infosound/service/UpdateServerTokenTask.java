/*
 * Refreshes a command's server token asynchronously, and refuses to start when the manager already
 * holds a token task that matches the same command name. runUpdateToken calls
 * ServiceTaskManager.updateServerToken and reports the result through the listener's notifyMessage
 * and applicationManager.updateServerTokenInfo. It then removes itself from the manager.
 * Cancellation is a plain flag checked before and after the blocking call, and either check
 * reports 2 and returns false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class UpdateServerTokenTask extends InfosoundServiceTask {
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());

    final ServiceTaskManager taskManager;

    /**
     * Set only by cancel. The token call is not interrupted, so a cancel during it only changes
     * what is reported afterwards.
     */
    private boolean cancelled;

    public UpdateServerTokenTask(ServiceTaskManager serviceTaskManager, Context context,
            CommandRequestInfo requestInfo) {
        super(serviceTaskManager, ServiceRequestType.TYPE_UPDATE_SERVERTOKEN, context, requestInfo);
        this.cancelled = false;
        this.taskManager = serviceTaskManager;
    }

    @Override
    public final Object execute() {
        Boolean result = null;
        // The lookup relies on matches comparing command names, so tasks for other commands do not
        // block this one.
        boolean isRunning = this.taskManager.searchCommandTaskWithArgs(
                ServiceRequestType.TYPE_UPDATE_SERVERTOKEN,
                new Object[] {
                    requestInfo.commandName
                }) != null;
        // A duplicate returns false without running this task.
        if (isRunning) {
            result = false;
        } else {
            result = this.executeAsync();
            if(result == null) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final boolean matches(Object... args) {
        String commandName = (String) args[0];
        return commandName != null && commandName.equals(requestInfo.commandName);
    }

    @Override
    protected final Object compute() {
        return runUpdateToken();
    }

    private Boolean runUpdateToken() {
        ThreadLog.describeWithThread(this.logTag);
        boolean ret = true;
        if(cancelled) {
            if (this.taskManager.listener != null) {
                this.taskManager.listener.notifyMessage(2, requestInfo.commandName);
            }
            this.taskManager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, 2);
            this.removeFromManager();
            ret = false;
        } else {
            // request access token
            int result = ServiceTaskManager.updateServerToken(this.taskManager, requestInfo.commandName, false, -1);
            if(cancelled) {
                if (this.taskManager.listener != null) {
                    this.taskManager.listener.notifyMessage(2, requestInfo.commandName);
                }
                this.taskManager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, 2);
                this.removeFromManager();
                ret = false;
            } else {
                if (this.taskManager.listener != null) {
                    this.taskManager.listener.notifyMessage(result, requestInfo.commandName);
                }
                this.taskManager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, result);
                this.removeFromManager();

                ThreadLog.describeWithThread(logTag);
            }
        }
        // ret stays true whenever the call completed uncancelled, whatever result it returned.
        return ret;
    }

    @Override
    public final boolean cancel() {
        ThreadLog.describeWithThread(this.logTag);
        cancelled = true;
        ThreadLog.describeWithThread(logTag);
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }
}
