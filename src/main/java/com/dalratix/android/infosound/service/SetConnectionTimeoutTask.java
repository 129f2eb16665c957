/*
 * Copies a connection timeout into the manager's token holder; the work happens in execute, while
 * compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SetConnectionTimeoutTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private final double timeout;

    public SetConnectionTimeoutTask(ServiceTaskManager svc, Context context,
                                    CommandRequestInfo info, double timeout)
    {
        super(svc, ServiceRequestType.TYPE_SET_CONNECTION_TIMEOUT, context, info);

        this.service = svc;
        this.timeout = timeout;
    }

    @Override
    public final Object execute()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("execute : ").append(this.timeout).toString();

        // Stored as given, with no range check, so zero or negative values are kept as they are.
        // The unit is whatever timeoutSeconds is read in.
        this.service.tokenHolder.timeoutSeconds = this.timeout;

        ThreadLog.describeWithThread(this.logTag);
        return null;
    }

    @Override
    protected final Object compute()
    {
        return null;
    }
}
