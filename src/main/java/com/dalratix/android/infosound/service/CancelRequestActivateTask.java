/*
 * Cancels a pending activate request for the same command name, running compute synchronously
 * through executeSync.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

public final class CancelRequestActivateTask extends InfosoundServiceTask {
	final ServiceTaskManager taskManager;


	public CancelRequestActivateTask(ServiceTaskManager taskManager, Context context, CommandRequestInfo callbackInfo) {
		super(taskManager, ServiceRequestType.TYPE_CANCEL_REQUEST_ACTIVATE, context, callbackInfo);
		this.taskManager = taskManager;
	}
	@Override
	public Object execute() {
		// The cast expects compute's Boolean back; null becomes false.
		Boolean result = (Boolean)executeSync();
		if(null == result) {
			result = false;
		}
		return result;
	}
	@Override
	protected Object compute() {
		boolean result = false;
		InfosoundServiceTask runTask = taskManager.searchCommandTaskWithArgs(
				ServiceRequestType.TYPE_REQUEST_ACTIVATE, requestInfo.commandName);
		// true means a matching task was found, whatever its cancel call returns.
		if(runTask != null) {
			runTask.cancel();
			result = true;
		}
		return result;
	}

}
