/*
 * Reports the service query cache size, read as maxIdCount from the token holder's request config,
 * where the content-side task reads maxEntryCount. execute does the read itself, and compute
 * returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetServiceQueryCacheSizeTask extends InfosoundServiceTask {
    final ServiceTaskManager manager;

    public GetServiceQueryCacheSizeTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo) {
        super(manager, ServiceRequestType.TYPE_GET_SERVICE_QUERY_CACHE_SIZE, context, requestInfo);

        this.manager = manager;
    }

    @Override
    protected final Object compute() {
        return null;
    }

    @Override
    public final Object execute() {
        ThreadLog.describeWithThread("InfosoundServiceTaskManager");

        // The value is read live on each call, so a config change shows up in the next result.
        int retVal = this.manager.tokenHolder.requestConfig.maxIdCount;

        ThreadLog.describeWithThread("InfosoundServiceTaskManager");
        String logMessage = "execute ret : " + retVal;
        return retVal;
    }
}
