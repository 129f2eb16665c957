/*
 * Writes an app name, version and region onto the stored ServiceInfo of the package named by the
 * request's command name, and returns whether the store saved it. compute rejects any null
 * argument and looks the package up through applicationManager.store. It then places the three
 * values in the record and saves it with setApplicationData2, whose result is returned. execute
 * turns a null result from executeSync into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SetAppInfoTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private String appName;
    private String appVersion;
    private String appRegion;

    public SetAppInfoTask(ServiceTaskManager svc, Context context,
                          CommandRequestInfo info, String appName, String appVersion, String appRegion)
    {
        super(svc, ServiceRequestType.TYPE_SET_APPINFO, context, info);

        this.service = svc;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appRegion = appRegion;
    }

    @Override
    public final Object execute()
    {
        Boolean res = (Boolean)this.executeSync();
        if (res == null) {
            return false;
        }
        return res;
    }

    @Override
    protected final Object compute()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder().append("onCall : ")
                .append(this.appName).append(" / ").append(this.appVersion).append(" / ")
                .append(this.appRegion).toString();
        boolean ret = false;
        // If any one of the three values is null, false is returned without reading or changing
        // the store.
        if (this.appName == null || this.appVersion == null || this.appRegion == null)
        {
            ret = false;
            ThreadLog.describeWithThread(this.logTag);
        }
        else
        {
            final ApplicationManager applicationManager = this.service.applicationManager;
            // The request's command name is used as the package key for the lookup.
            final String packageName = this.requestInfo.commandName;
            ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
            final String messageUpdate = new StringBuilder().append("updataUserAgent : ")
                    .append(packageName).append(" / ").append(this.appName).append(" / ")
                    .append(this.appVersion).append(" / ").append(this.appRegion).toString();
            final ServiceInfo application = applicationManager.store.getFilteredPackage(packageName);
            // When no record exists for the package, nothing is stored and ret stays false.
            if (application == null)
            {
                ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                final String messageMissing = new StringBuilder()
                        .append("updateApplicationInfo  : Application is not exist : ").append(packageName).toString();
            }
            else
            {
                // The name, version and region go into the host, path and label fields. They must
                // be assigned before setApplicationData2 so that the saved record carries them.
                application.host = this.appName;
                application.path = this.appVersion;
                application.label = this.appRegion;
                ret = applicationManager.store.setApplicationData2(application);
                ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                final String messageUpdated = new StringBuilder()
                        .append("updateApplicationInfo ret : ").append(ret).toString();
            }
            ThreadLog.describeWithThread(this.logTag);
            final String messageOnRet = new StringBuilder().
                    append("onCall ret : ").append(ret).toString();
        }
        return ret;
    }
}
