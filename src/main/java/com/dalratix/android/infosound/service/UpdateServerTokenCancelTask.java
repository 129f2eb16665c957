/*
 * A command that cancels a pending server-token update. execute() asks the manager for a
 * TYPE_UPDATE_SERVERTOKEN task, passing the same command name as the match argument, and cancels
 * it if one is found. It returns Boolean true when a task was found and false when none was.
 * compute() returns true without searching, so a run through call(), executeAsync or executeSync
 * cancels nothing.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

/**
 * The Class UpdateServerTokenCancelTask.
 */
public final class UpdateServerTokenCancelTask extends InfosoundServiceTask {

    /**
     * The parent's tag is private, so this class builds the same format again for its own log
     * calls.
     */
    private final String tag2 = "InfosoundServiceTaskManager." + getClass().getSimpleName()
            + "@" + Integer.toHexString(hashCode());

    final ServiceTaskManager manager2;

    /**
     * Instantiates a new update server token cancel task.
     * 
     * @param manager
     *            the manager
     * @param context
     *            the context
     * @param requestInfo
     *            the request info
     */
    public UpdateServerTokenCancelTask(
            ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo) {
        super(manager, ServiceRequestType.TYPE_CANCEL_UPDATE_SERVERTOKEN,
                context, requestInfo);

        manager2 = manager;
    }

    @Override
    public final Object execute() {
        ThreadLog.describeWithThread(tag2);
        boolean ret = true;

        // The command name is the match argument passed to searchCommandTaskWithArgs.
        InfosoundServiceTask task = manager2.searchCommandTaskWithArgs(
                ServiceRequestType.TYPE_UPDATE_SERVERTOKEN,
                new Object[] { requestInfo.commandName });

        if (task != null) {
            // 検索されたUpdateServerTokenTaskをキャンセルする
            ThreadLog.describeWithThread(tag2);
            // The found task's cancel() interrupts it if it is running and removes it from the
            // manager.
            task.cancel();
        }
        else {
            // 見つからんかった
            ThreadLog.describeWithThread(tag2);
            ret = false;
        }

        ThreadLog.describeWithThread(tag2);
        String message = "execute ret : " + ret;
        return ret;
    }

    @Override
    protected final Object compute() {
        // This result is what call() returns; the search in execute() is not run on this path.
        return true;
    }

}
