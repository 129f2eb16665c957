/*
 * Fetches the load-balancing server list for a command through the manager's shared
 * ServerListUpdater. loadServerListSync runs the request on the calling thread with a timeout.
 * startServerListRequest, used by compute and by retries, starts it on a new thread with a fixed
 * timeout of 5.0. Both set the updater's listener and a user agent built from device id, user
 * agent and provider code, pick a host from the command's solution servers, and send the stored
 * JSON timestamp when server_list.json exists. ServerListResponseListener receives completion and
 * reads retryCount, updating and lock, while cancel sets stopRequested and aborts a request that
 * is in flight.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.http.RequestTask;
import com.dalratix.android.infosound.service.serverlist.ServerCallback;
import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.serverlist.UpdateError;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.ErrorType;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.HttpUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

public final class UpdateServerListTask extends InfosoundServiceTask {
    final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());
    final ServiceTaskManager taskManager;
    /**
     * Incremented by ServerListResponseListener on each retry, so it reaches at most 2.
     */
    int retryCount;
    /**
     * Set by cancel and read by runUpdate and isCancelled. It is not guarded by lock.
     */
    boolean stopRequested;
    /**
     * Guarded by lock. It is true while an asynchronous request is outstanding and tells cancel
     * whether to abort.
     */
    boolean updating;
    Object lock;
    /**
     * Created once and given to the updater on every request, so each retry reports back to the
     * same listener.
     */
    ServerCallback listener;

    public UpdateServerListTask(ServiceTaskManager serviceTaskManager, Context context,
            CommandRequestInfo requestInfo) {
        super(serviceTaskManager, ServiceRequestType.TYPE_UPDATE_SERVERLIST, context, requestInfo);
        retryCount = 0;
        stopRequested = false;
        updating = false;
        lock = new Object();
        listener = new ServerListResponseListener(this);
        this.taskManager = serviceTaskManager;
    }

    private boolean isUpdating() {
        boolean isUpdating;
        synchronized (lock) {
            isUpdating = updating;
        }
        return isUpdating;
    }

    @Override
    public final Object execute() {
        Boolean result = this.executeAsync();
        if (result == null) {
            result = false;
        }
        return result;
    }

    /**
     * Registers with the manager before sending. A negative timeout becomes 5, so the -1 from
     * StartRecordingTask gives 5. An empty provider code fails at once with a server error and
     * sends no request.
     */
    final void loadServerListSync(int timeout) {
        taskManager.registerCommand(this);
        synchronized (lock) {
            ThreadLog.describeWithThread(logTag);
            String userAgent = taskManager.applicationManager.getUserAgent(requestInfo.commandName);
            String providerCode = taskManager.applicationManager.getProviderCode(requestInfo.commandName);
            String providerCodeUa = HttpUtils.buildUserAgent(DeviceIdStore.getDeviceId3(taskManager.context), userAgent, providerCode);
            // The lock is held for the whole blocking request. cancel therefore waits inside
            // isUpdating until the request ends and then reads false, so a synchronous load is not
            // aborted.
            updating = true;
            ServerListUpdater serverListUpdater = taskManager.networkManager;
            ServerCallback listener = this.listener;
            List solutionServers = taskManager.applicationManager.getSolutionServerList(requestInfo.commandName);
            boolean flag1 = true;
            // runImmediately is true for this blocking mode and false in startServerListRequest.
            serverListUpdater.runImmediately = flag1;
            serverListUpdater.statusListener = listener;
            serverListUpdater.providerCode = providerCodeUa;
            serverListUpdater.updating = false;
            serverListUpdater.baseUrl = serverListUpdater.md5Checker.selectHost(solutionServers).buildUrl(false, false);
            String timeStamp = null;
            if (FileUtils.fileExists(serverListUpdater.context, "server_list.json")) {
                timeStamp = SoundPreferences.getJsonTimestamp(serverListUpdater.context);
            }
            if (timeout < 0) {
                timeout = 5;
            }
            if (TextUtils.isEmpty(serverListUpdater.providerCode)) {
                serverListUpdater.notifyFailure(ErrorType.ERROR_TYPE_SERVER, UpdateError.REPONSE_STATE_CODE_ERROR, null, 0);
            } else {
                // The request URL is the selected host's base URL followed by
                // "/load-balancing/LB-list.json". The timestamp stays null when server_list.json
                // does not exist.
                serverListUpdater.updateTask = new RequestTask(5, (new StringBuilder(String.valueOf(serverListUpdater.baseUrl))).append("/load-balancing/LB-list.json").toString(), timeStamp, serverListUpdater.responseHandler, serverListUpdater.providerCode, timeout);
                serverListUpdater.updateTask.run();
            }
            updating = false;
        }
    }

    /**
     * args[0] is a command name. The task matches only when that name is non-null and equals this
     * request's command name.
     */
    @Override
    public final boolean matches(Object... args) {
        String commandName = (String) args[0];
        return commandName != null && commandName.equals(requestInfo.commandName);
    }

    @Override
    protected final Object compute() {
        return this.runUpdate();
    }

    /**
     * Called by runUpdate and by ServerListResponseListener for retries. Its body matches
     * loadServerListSync apart from runImmediately, the timeout and the background thread.
     */
    final void startServerListRequest() {
        synchronized (lock) {
            ThreadLog.describeWithThread(logTag);
            String userAgent = taskManager.applicationManager.getUserAgent(requestInfo.commandName);
            String providerCode = taskManager.applicationManager.getProviderCode(requestInfo.commandName);
            String providerCodeUa = HttpUtils.buildUserAgent(DeviceIdStore.getDeviceId3(taskManager.context), userAgent, providerCode);
            ServerListUpdater serverListUpdater = taskManager.networkManager;
            ServerCallback listener = this.listener;
            List solutionServers = taskManager.applicationManager.getSolutionServerList(requestInfo.commandName);
            boolean flag1 = false;
            serverListUpdater.runImmediately = flag1;
            serverListUpdater.statusListener = listener;
            serverListUpdater.providerCode = providerCodeUa;
            serverListUpdater.updating = false;
            serverListUpdater.baseUrl = serverListUpdater.md5Checker.selectHost(solutionServers).buildUrl(false, false);
            String timeStamp = null;
            if (FileUtils.fileExists(serverListUpdater.context, "server_list.json")) {
                timeStamp = SoundPreferences.getJsonTimestamp(serverListUpdater.context);
            }
            if (TextUtils.isEmpty(serverListUpdater.providerCode)) {
                serverListUpdater.notifyFailure(ErrorType.ERROR_TYPE_SERVER, UpdateError.REPONSE_STATE_CODE_ERROR, null, 0);
            } else {
                serverListUpdater.updateTask = new RequestTask(5, (new StringBuilder(String.valueOf(serverListUpdater.baseUrl))).append("/load-balancing/LB-list.json").toString(), timeStamp, serverListUpdater.responseHandler, serverListUpdater.providerCode, 5.0);
                // The request runs on its own thread, so this method returns while the request is
                // still in flight.
                new Thread(serverListUpdater.updateTask).start();
            }
            // updating is set after the thread starts but still under lock. The listener needs the
            // same lock to clear the flag, so it cannot clear it before this point.
            updating = true;
        }
    }

    /**
     * If the manager finds another update-serverlist task, this one removes itself and returns
     * false. If it is itself found or none is found, a stop already requested is reported as state
     * 2; otherwise the asynchronous request is started.
     */
    private Boolean runUpdate() {
        boolean ret;
        ThreadLog.describeWithThread(logTag);
        InfosoundServiceTask task = manager().searchCommandTask(ServiceRequestType.TYPE_UPDATE_SERVERLIST);
        if (task == null || task == this) {
            if (stopRequested) {
                ThreadLog.describeWithThread(logTag);
                if (taskManager.listener != null) {
                    taskManager.listener.notifyProgress(2);
                }
                taskManager.applicationManager.updateServerListInfo(requestInfo.commandName, requestInfo.requestTime, 2);
                removeFromManager();
                ThreadLog.describeWithThread(logTag);
                ret = true;
            } else {
                startServerListRequest();
                ThreadLog.describeWithThread(logTag);
                ret = true;
            }
        } else {
            ThreadLog.describeWithThread(logTag);
            removeFromManager();
            ThreadLog.describeWithThread(logTag);
            ret = false;
        }
        return ret;
    }

    private ServiceTaskManager manager() {
        return taskManager;
    }

    /**
     * stopRequested is set first, so the listener's isCancelled check sees it. The updater's
     * request is aborted only while updating is true, and the method always returns true.
     */
    @Override
    public final boolean cancel() {
        ThreadLog.describeWithThread(logTag);
        stopRequested = true;
        if (isUpdating()) {
            ThreadLog.describeWithThread(logTag);
            ServerListUpdater serverListUpdater = taskManager.networkManager;
            if (serverListUpdater.updateTask != null) {
                serverListUpdater.updateTask.abort();
            }
            StringBuilder stringbuilder = new StringBuilder("stopContentParse : isResultFlag : ")
                    .append(serverListUpdater.updating);
            boolean resultFlag = serverListUpdater.updating;
        }
        ThreadLog.describeWithThread(logTag);
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return stopRequested;
    }
}
