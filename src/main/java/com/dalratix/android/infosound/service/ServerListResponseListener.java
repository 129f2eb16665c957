/*
 * Handles the end of a server-list request issued by UpdateServerListTask. It clears the task's
 * updating flag under the task lock and then either retries or finishes. Finishing reports a state
 * value to the manager's listener and to applicationManager.updateServerListInfo, then removes the
 * task from the manager. onSuccess retries while the task is not cancelled. onResult always
 * finishes and also records the success time.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.serverlist.ServerCallback;
import com.dalratix.android.infosound.service.serverlist.UpdateState;
import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

final class ServerListResponseListener implements ServerCallback {
    final UpdateServerListTask task;

    ServerListResponseListener(UpdateServerListTask task_)
    {
        this.task = task_;
    }

    @Override
    public final void onSuccess()
    {
        ThreadLog.describeWithThread(task.logTag);
        // Clearing the flag under the task lock means cancel's isUpdating check no longer tries to
        // abort a request that has already ended.
        synchronized (this.task.lock) {
            this.task.updating = false;
        }

        int stateValue = 1;
        if (!task.isCancelled())
        {
            // At most two retries: a retryCount of 0 or 1 starts a new request. If nothing is
            // cancelled, the third onSuccess call finishes with state 1, and cancellation finishes
            // at once with 2.
            if (task.retryCount < 2)
            {
                this.task.retryCount++;

                // start server list request.
                task.startServerListRequest();
                // Returning here skips reporting. The new request carries this same listener, so
                // its callback continues the chain.
                return;
            }
        }
        else
        {
            stateValue = 2;
        }

        // end server list request.
        if (task.taskManager.listener != null) {
            task.taskManager.listener.notifyProgress(stateValue);
        }
        task.taskManager.applicationManager.updateServerListInfo(this.task.getCommandName(), this.task.getRequestTime(), stateValue);
        this.task.removeFromManager();
    }


    @Override
    public final void onResult(UpdateState responseStatus) {
        int stateValue = 0;
        ThreadLog.describeWithThread(task.logTag);
        StringBuilder stringbuilder = new StringBuilder("ServerResultResponseListener.resultServerResponseOk : ")
                .append(responseStatus);
        synchronized (task.lock) {
            task.updating = false;
        }
        // Only REPONSE_STATE_CODE_NO_NEED_UPDATE maps to 3; every other status reports 0.
        switch (responseStatus) {
            case REPONSE_STATE_CODE_NO_NEED_UPDATE:
                stateValue = 3;
                break;

            default:
                break;
        }

        if (task.taskManager.listener != null) {
            task.taskManager.listener.notifyProgress(stateValue);
        }
        task.taskManager.applicationManager.updateServerListInfo(
                task.getCommandName(), task.getRequestTime(), stateValue);
        // The success time is stored on every onResult, even when stateValue is 0.
        SoundPreferences.setServerListLastUpdateSuccessTime(task.taskManager.context, System.currentTimeMillis());
        task.removeFromManager();
    }
}
