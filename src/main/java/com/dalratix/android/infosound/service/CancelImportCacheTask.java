/*
 * Cancels the start-import-cache task that was started for the same command name and import id.
 * compute finds that task in the shared ServiceTaskManager, asks it to cancel, then calls
 * removeFromManager; execute runs compute through executeAsync and turns a null result into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class CancelImportCacheTask extends InfosoundServiceTask {
	private int importId;
	final ServiceTaskManager taskManager;

	/**
	 * failedId is kept as the import id that identifies the start task to cancel.
	 */
	public CancelImportCacheTask(ServiceTaskManager taskManager, Context context, CommandRequestInfo callbackInfo, int failedId) {
		super(taskManager, ServiceRequestType.TYPE_CANCEL_IMPORT_CACHE, context, callbackInfo);
		this.taskManager = taskManager;
		importId = failedId;
	}

	@Override
	public Object execute() {
		Boolean ret = executeAsync();
		if (null == ret) {
			ret = false;
		}
		return ret;
	}

    @Override
    protected Object compute() {
        ThreadLog.d("InfosoundServiceTaskManager");
        String log = "onCall " + importId + " / " + requestInfo.commandName;
        boolean ret = false;
        // Matches on TYPE_START_IMPORT_CACHE with the command name and import id; with no match
        // nothing is cancelled and false is returned.
        InfosoundServiceTask startTask =
                taskManager.searchCommandTaskWithArgs(ServiceRequestType.TYPE_START_IMPORT_CACHE,
                    requestInfo.commandName, importId);

        if (startTask != null) {
            ThreadLog.d("InfosoundServiceTaskManager");
            log = "onCall: cancel task :  " + startTask;
            ret = startTask.cancel();
        } else {
            ThreadLog.d("InfosoundServiceTaskManager");
        }

        removeFromManager();
        ThreadLog.d("InfosoundServiceTaskManager");
        log = "onCall ret " + ret;
        return ret;
    }
}
