/*
 * Clears a command's data when its app is removed. It fetches the command's history list from
 * contentStore, calls ServiceTaskManager.unActivate for the command, sends notifyCancel with the
 * service id to the listener if one is set, and removes itself from the manager. It runs through
 * executeAsync. compute always returns null, so execute's value comes from executeAsync, with null
 * mapped to false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class UninstallAppTask extends InfosoundServiceTask {
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());
    /**
     * Used only as the argument to the listener's notifyCancel.
     */
    int serviceId;
    final ServiceTaskManager taskManager;

    public UninstallAppTask(ServiceTaskManager serviceTaskManager,
            Context context, CommandRequestInfo requestInfo, int serviceid) {
        super(serviceTaskManager, ServiceRequestType.TYPE_UNINSTALL_APP,
                context, requestInfo);
        this.taskManager = serviceTaskManager;
        this.serviceId = serviceid;
    }

    @Override
    public final Object execute() {
        Boolean result = this.executeAsync();
        if (result == null) {
            result = false;
        }
        return result;
    }

    @Override
    protected final Object compute() {
        return this.runUninstall();
    }

    private Void runUninstall() {
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log = new StringBuilder("onCall : ")
            .append(requestInfo.commandName);
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log1 = new StringBuilder("onCall : Delete Application data : ")
            .append(requestInfo.commandName);
        this.taskManager.contentStore
                .getHistoryListByName(requestInfo.commandName);
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log2 = new StringBuilder("onCall : Delete Data bind with Application : ")
            .append(requestInfo.commandName);
        // unActivate runs before the listener is notified, so the listener hears of the cancel
        // only after the command's bound data has been handled.
        ServiceTaskManager.unActivate(this.taskManager, requestInfo.commandName);
        if (this.taskManager.listener != null) {
            this.taskManager.listener.notifyCancel(this.serviceId);
        }
        // The task removes itself last, after the listener has been told.
        this.removeFromManager();
        ThreadLog.describeWithThread(this.logTag);
        return null;
    }
}
