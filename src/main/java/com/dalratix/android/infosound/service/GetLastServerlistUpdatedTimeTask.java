/*
 * Returns the stored time of the last server list update, read from SoundPreferences. execute does
 * the read itself, and compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetLastServerlistUpdatedTimeTask extends InfosoundServiceTask {
    private final String logTag;

    final ServiceTaskManager manager;

    public GetLastServerlistUpdatedTimeTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo) {
        super(manager, ServiceRequestType.TYPE_GET_LAST_SERVERLIST_UPDATED_TIME, context, requestInfo);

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
        ThreadLog.describeWithThread(logTag);

        // The preferences are read through the application context, not the task's own context.
        // Whatever Long they return, null included, is passed on unchanged.
        Long retVal = SoundPreferences.getServerListTimestamp(super.context
                .getApplicationContext());

        ThreadLog.describeWithThread(logTag);
        String logMessage = "execute ret : " + retVal;
        return retVal;
    }
}
