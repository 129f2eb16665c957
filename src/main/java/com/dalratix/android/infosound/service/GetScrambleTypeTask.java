/*
 * Looks up the filtered history entries for one content id in the manager's content store. It
 * returns the first entry's retryCount as the scramble type. execute does the lookup itself, and
 * compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

public final class GetScrambleTypeTask extends InfosoundServiceTask {
    private final String logTag;

    private int contentId;

    final ServiceTaskManager manager;

    public GetScrambleTypeTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo, int number) {
        super(manager, ServiceRequestType.TYPE_GET_SCRAMBLE_TYPE, context, requestInfo);

        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.manager = manager;

        this.contentId = number;
    }

    @Override
    protected final Object compute() {
        return null;
    }

    @Override
    public final Object execute() {
        int type;
        List list;

        ThreadLog.describeWithThread(logTag);

        // This default is used when the store returns null or an empty list. For example, an id
        // with no history yields 3.
        type = 3;

        list = this.manager.contentStore.getContentFilteredHistoryIds(this.contentId);
        if (list != null && !list.isEmpty()) {
            // Only the first entry is read, and any later entries are ignored.
            type = ((ContentItem) list.get(0)).retryCount;
        }

        ThreadLog.describeWithThread(logTag);
        String logMessage = "execute ret : " + type;

        return type;
    }
}
