/*
 * Sets the maximum id count on the token holder's request config, the config that
 * StartImportCacheTask fills through putIdEntry. The work happens in execute; compute returns
 * null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SetServiceQueryCacheSizeTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private int cacheSize;

    public SetServiceQueryCacheSizeTask(ServiceTaskManager svc, Context context,
                                        CommandRequestInfo info, int cacheSize)
    {
        super(svc, ServiceRequestType.TYPE_SET_SERVICE_QUERY_CACHE_SIZE, context, info);

        this.service = svc;
        this.cacheSize = cacheSize;
    }

    @Override
    public final Object execute()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("execute : ").append(this.cacheSize).toString();

        // Stored without validation, so zero or negative sizes pass through. Any earlier value is
        // overwritten.
        this.service.tokenHolder.requestConfig.maxIdCount = this.cacheSize;

        ThreadLog.describeWithThread(this.logTag);
        return null;
    }

    @Override
    protected final Object compute()
    {
        return null;
    }
}
