/*
 * Answers whether the first filtered history item for a time shift has retryCount 2, working
 * inline in execute while compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

public final class GetTimeShiftTask extends InfosoundServiceTask<Boolean> {

	final ServiceTaskManager manager;
	private final String logTag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	private int timeShift;

	public GetTimeShiftTask(ServiceTaskManager manager, final Context context, final CommandRequestInfo info, final int aTimeShift) {
		super(manager, ServiceRequestType.TYPE_GET_TIME_SHIFT, context, info);
		this.manager = manager;
		this.timeShift = aTimeShift;
	}

	@Override
	public final Boolean execute() {
		ThreadLog.describeWithThread(logTag);

		boolean b = false;
		final ContentManagerWrapper contentStore = manager.contentStore;
		// Only element 0 is checked, so the answer depends on the order
		// getContentFilteredHistoryIds returns; a null or empty list gives false.
		final List<ContentItem> contentItems = contentStore.getContentFilteredHistoryIds(timeShift);
		if(contentItems != null && !contentItems.isEmpty())
			b = contentItems.get(0).retryCount == 2;

		ThreadLog.describeWithThread(logTag);
		String logStr2 = "execute ret : " + b;
		return Boolean.valueOf(b);
	}

	@Override
	protected Boolean compute() {
		return null;
	}
}
