/*
 * Deletes the history items of one content ID and notifies the packages bound or assignable to it,
 * run through executeAsync with compute doing the work and a null result reported as false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

public final class RemoveContentTask extends InfosoundServiceTask<Boolean> {
	final ServiceTaskManager manager;
	private final String logTag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	private int contentId;

	public RemoveContentTask(ServiceTaskManager manager, final Context context, final CommandRequestInfo info, int contentId2) {
		super(manager, ServiceRequestType.TYPE_REMOVE_CONTENT, context, info);
		this.manager = manager;
		this.contentId = contentId2;
	}

	@Override
	public final Boolean execute() {
		final Boolean b = this.executeAsync();
		return b == null ? Boolean.FALSE : b;
	}

	@Override
	protected Boolean compute() {
		return this.doRemoveContent();
	}

	private Boolean doRemoveContent() {
		ThreadLog.describeWithThread(logTag);
		String logStr = "onCall : " + contentId;

		// Unlike RemoveAllContentTask, the package list comes from the manager's lookup for this
		// ID rather than from the request, so several applications can be notified by one call.
		final List<String> packageNames = manager.getBindOrAssignablePackageNames(contentId);
		final List<ContentItem> contentItems = manager.contentStore.getHistoryList(contentId);
		final boolean b = ServiceTaskManager.notifyContentDeleted(manager, contentItems, packageNames);
		// The task is removed from the manager after the notification, whatever its result.
		removeFromManager();

		ThreadLog.describeWithThread(logTag);
		String logStr2 = "onCall ret : " + b;
		return Boolean.valueOf(b);
	}
}
