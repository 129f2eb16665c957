/*
 * Deletes every history item of the application named by requestInfo.commandName, run through
 * executeAsync. compute fetches the items, passes them to ServiceTaskManager.notifyContentDeleted
 * with a one-element package list, then removes this task from the manager.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.ArrayList;
import java.util.List;

public final class RemoveAllContentTask extends InfosoundServiceTask<Boolean> {

	final ServiceTaskManager manager;
	private final String logTag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

	public RemoveAllContentTask(ServiceTaskManager manager,
			final Context context, final CommandRequestInfo info) {
		super(manager, ServiceRequestType.TYPE_REMOVE_ALLCONTENT, context, info);
		this.manager = manager;
	}

	@Override
	public final Boolean execute() {
		final Boolean b = this.executeAsync();
		// A null result from executeAsync is reported as false, so callers never receive null.
		return b == null ? Boolean.FALSE : b;
	}

	@Override
	protected Boolean compute() {
		return this.doRemoveAll();
	}

	private Boolean doRemoveAll() {
		ThreadLog.describeWithThread(logTag);
		String logStr = "onCall : " + requestInfo.commandName;
		final List<ContentItem> contentItems = manager.contentStore.getHistoryListByName(requestInfo.commandName);

		final ArrayList<String> packageNames = new ArrayList<String>();
		packageNames.add(requestInfo.commandName);

		final boolean b = ServiceTaskManager.notifyContentDeleted(manager, contentItems, packageNames);
		// The task is removed from the manager after the notification whatever result it gave.
		removeFromManager();

		ThreadLog.describeWithThread(logTag);
		String logStr2 = "onCall ret : " + b;
		return Boolean.valueOf(b);
	}
}
