/*
 * Returns the serial number of the service entry whose name matches the requesting command. The
 * entry is looked up in the application manager's store through getFilteredPackage. execute does
 * the work itself, and compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetServerTokenSerialNumberTask extends InfosoundServiceTask {
    private final String logTag;

    final ServiceTaskManager manager;

    public GetServerTokenSerialNumberTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo) {
        super(manager, ServiceRequestType.TYPE_GET_SERVER_TOKEN_SERIAL_NUMBER, context, requestInfo);

        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.manager = manager;
    }

    @Override
    protected final Object compute() {
        return null;
    }

    @Override
    public final Object execute() {
        long retVal;

        ThreadLog.describeWithThread(logTag);

        ApplicationManager applicationManager = this.manager.applicationManager;
        String serviceName = this.requestInfo.commandName;
        ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        String logMessage = "getServerTokenModified : " + serviceName;
        // An unknown service name gives null here, and that case maps to -1L below.
        ServiceInfo serviceInfo = applicationManager.store.getFilteredPackage(serviceName);
        if (serviceInfo != null) {
            retVal = serviceInfo.getSerialNumber();
        } else {
            // -1 tells the caller that no entry exists for this command name.
            retVal = -1L;
        }

        ThreadLog.describeWithThread(logTag);
        logMessage = "execute ret : " + retVal;

        // The long is boxed to a Long because execute returns Object.
        return retVal;
    }
}
