/*
 * Looks up the history id list for the requesting command in the manager's content store, filtered
 * by content names, and returns it. One constructor wraps a single name, or none, in a new list
 * under the plain content-list request type. The other stores a caller's list under the typed
 * variant. compute does the lookup, and execute runs it through executeSync and returns the list.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.ArrayList;
import java.util.List;

public final class GetContentListTask extends InfosoundServiceTask {
    private final String logTag;

    private List contentNames;

    final ServiceTaskManager manager;

    public GetContentListTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo, final String name) {
        super(manager, ServiceRequestType.TYPE_GET_CONTENTLIST, context, requestInfo);

        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.manager = manager;

        // A capacity of 1 fits the single name. A null name leaves the list empty instead of
        // holding null.
        this.contentNames = new ArrayList(1);
        if (name != null) {
            this.contentNames.add(name);
        }
    }

    public GetContentListTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo, final List names) {
        super(manager, ServiceRequestType.TYPE_GET_CONTENTLIST_WITH_TYPE, context, requestInfo);

        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.manager = manager;

        // The caller's list is stored by reference, so later changes to it are seen when compute
        // runs.
        this.contentNames = names;
    }

    @Override
    protected final Object compute() {
        ThreadLog.describeWithThread(logTag);
        String logMessage = "onCall : " + this.contentNames;

        // The filter is scoped by the request's command name. For example, one name gives a
        // one-element filter, and a null name gives an empty one.
        List list = this.manager.contentStore.getHistoryIdList(this.requestInfo.commandName,
                this.contentNames);

        ThreadLog.describeWithThread(logTag);
        logMessage = "onCall ret : " + ServiceTaskManager.joinToString(list);

        return list;
    }

    @Override
    public final Object execute() {
        return (List) executeSync();
    }
}
