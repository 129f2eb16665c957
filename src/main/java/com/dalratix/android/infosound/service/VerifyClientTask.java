/*
 * Runs a client check synchronously in execute and returns its integer result, while compute
 * returns null. A non-empty clientName is checked with ServerListUpdater.verifyClientByName. With
 * no name, preferService chooses between ServiceTaskManager.requestVerification for the command
 * and ServerListUpdater.checkClientModel on the context.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class VerifyClientTask extends InfosoundServiceTask {

    private final boolean preferService;
    private final String clientName;

    final ServiceTaskManager taskManager;

    public VerifyClientTask(ServiceTaskManager serviceTaskManager,
            Context context, CommandRequestInfo requestInfo,
            boolean prefserv, String client) {
        super(serviceTaskManager, ServiceRequestType.TYPE_VERIFY_CLIENT,
                context, requestInfo);
        this.taskManager = serviceTaskManager;
        this.preferService = prefserv;
        this.clientName = client;
    }

    @Override
    public final Object execute() {
        ThreadLog.describeWithThread("InfosoundServiceTaskManager");
        int result;
        // A given client name takes priority, and preferService is ignored in that case.
        if (TextUtils.isEmpty(this.clientName)) {
            if (this.preferService) {
                // -1 is the same last argument StartRecordingTask passes to this call.
                result = ServiceTaskManager.requestVerification(this.taskManager, requestInfo.commandName,
                        -1);
            } else {
                result = ServerListUpdater.checkClientModel(this.taskManager.context);
            }
        } else {
            result = ServerListUpdater.verifyClientByName(
                    this.taskManager.context, this.clientName);
        }
        ThreadLog.describeWithThread("InfosoundServiceTaskManager");
        StringBuilder log = new StringBuilder("execute ret : ")
                .append(result);
        // The int result is boxed to Integer, whereas the other tasks here return a Boolean.
        return result;
    }

    @Override
    protected final Object compute() {
        return null;
    }
}
