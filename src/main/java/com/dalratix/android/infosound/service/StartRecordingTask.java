/*
 * Starts recording for a command once the service state code is 1. Before that it may refresh the
 * server list, the server token and the client list when each one's last success time is older
 * than a configured period. runStartRecording holds taskManager.lock throughout, reads the
 * command's package config from applicationManager.store, and runs each refresh synchronously. It
 * then hands the settings to cacheCallback and starts recording through contentDataCache. Every
 * path ends with statusHolder.setActive reflecting the outcome, and execute turns a null result
 * from executeSync into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class StartRecordingTask extends InfosoundServiceTask {
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());
    /**
     * Passed both to RecordingSetting and to contentDataCache.startRecording.
     */
    private final int recordingType;
    /**
     * Only stored in the RecordingSetting given to cacheCallback.
     */
    private final int recordingFormat;
    final ServiceTaskManager taskManager;

    public StartRecordingTask(ServiceTaskManager serviceTaskManager,
            Context context, CommandRequestInfo requestInfo, int recordingType, int recordingFormat) {
        super(serviceTaskManager, ServiceRequestType.TYPE_START_RECORDING,
                context, requestInfo);
        this.taskManager = serviceTaskManager;
        this.recordingType = recordingType;
        this.recordingFormat = recordingFormat;
    }

    /**
     * Returns false only when a positive last time exists and now is earlier than that time plus
     * the period in seconds. For example, a last time of 1,000,000 ms with a period of 86400
     * blocks updates until 87,400,000 ms. A stored -1 or 0 always needs an update.
     */
    private boolean needUpdate(long lastUpdateTime, long minServerRequestPeriod) {
        boolean ret = true;
        if (lastUpdateTime > 0
                && System.currentTimeMillis() < (lastUpdateTime + minServerRequestPeriod * 1000)) {
            ret = false;
        }
        StringBuilder log = new StringBuilder("needUpdate: lastUpdateTime=")
                    .append(lastUpdateTime)
                    .append(", minServerRequestPeriod=")
                    .append(minServerRequestPeriod)
                    .append(", ret=")
                    .append(ret);
        return ret;
    }

    @Override
    public final Object execute() {
        // A null result from the synchronous run counts as failure.
        Boolean result = (Boolean) this.executeSync();
        if (result == null) {
            result = false;
        }
        return result;
    }

    @Override
    protected final Object compute() {
        return this.runStartRecording();
    }

    private Boolean runStartRecording() {
        boolean ret = true;
        ThreadLog.describeWithThread(logTag);
        StringBuilder log2 = new StringBuilder("onCall : ")
                .append(recordingType)
                .append("/")
                .append(recordingFormat);
        // The state check, the refreshes and the recording start all happen under the manager
        // lock, so other tasks that take this lock cannot change the state between them.
        synchronized (taskManager.lock) {
            ThreadLog.describeWithThread(logTag);
            // Any state code other than 1 refuses to start and marks the status inactive.
            if (taskManager.statusHolder.state.getCode() != 1) {
                ThreadLog.describeWithThread(logTag);
                ThreadLog.describeWithThread(logTag);
                this.taskManager.statusHolder.setActive(false);
                return false;
            } else {
                // check server list
                boolean flag = true;
                ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                StringBuilder log3 = new StringBuilder("getNetworkConfiguration : ")
                        .append(requestInfo.commandName);
                // When no package is found, NetworkConfiguration counts as true.
                ServiceInfo networkInfo = taskManager.applicationManager.store
                        .getFilteredPackage(requestInfo.commandName);
                boolean isNetworkConfiguration;
                if (networkInfo != null) {
                    isNetworkConfiguration = JsonUtils.getBoolean(networkInfo.providerConfig, "NetworkConfiguration", true);
                } else {
                    isNetworkConfiguration = true;
                }
                ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                StringBuilder log4 = new StringBuilder("getMinServerRequestPeriod : ")
                        .append(requestInfo.commandName);
                ServiceInfo periodInfo = taskManager.applicationManager.store
                        .getFilteredPackage(requestInfo.commandName);
                // -1 remains when no package is found, and the refresh checks below are then
                // skipped entirely.
                long minServerRequestPeriod = -1L;
                if (periodInfo != null) {
                    Long period = null;
                    // deviceConfig takes precedence over providerConfig. If neither has the key, the period
                    // defaults to 86400 seconds.
                    if (JsonUtils.hasKey(periodInfo.deviceConfig, "MinServerRequestPeriod")) {
                        period = JsonUtils.getLong(periodInfo.deviceConfig, "MinServerRequestPeriod");
                    }
                    if (period == null && JsonUtils.hasKey(periodInfo.providerConfig, "MinServerRequestPeriod")) {
                        period = JsonUtils.getLong(periodInfo.providerConfig, "MinServerRequestPeriod");
                    }
                    // For example, if deviceConfig lacks the key and providerConfig holds 3600,
                    // the period is 3600 seconds.
                    minServerRequestPeriod = period == null ? 86400L : period;
                }
                StringBuilder log = new StringBuilder("updateServerData: minServerRequestPeriod=")
                        .append(minServerRequestPeriod)
                        .append("isNetworkConfiguration=")
                        .append(isNetworkConfiguration);
                // With network configuration off or no period, no refresh runs and recording goes
                // ahead.
                if (!isNetworkConfiguration || (minServerRequestPeriod < 0)) {
                    flag = true;
                } else {
                    // check server list update
                    SharedPreferences sp = taskManager.context.getSharedPreferences("info_sound_preferences",
                        Context.MODE_PRIVATE);
                    // A negative timeout makes loadServerListSync use 5, and the call blocks until
                    // the request completes.
                    if (needUpdate(
                            sp.getLong("ServerListLastUpdateSuccessTime", -1L), minServerRequestPeriod)) {
                        new UpdateServerListTask(taskManager, context, requestInfo)
                                .loadServerListSync(-1);
                    }
                    sp = taskManager.context.getSharedPreferences("info_sound_preferences",
                        Context.MODE_PRIVATE);
                    // check server token update
                    if (needUpdate(
                            sp.getLong("ServerTokenLastUpdateSuccessTime", -1L), minServerRequestPeriod)) {
                        // The token result is recorded against the request's command name and
                        // request time.
                        int retToken = ServiceTaskManager.updateServerToken(this.taskManager, requestInfo.commandName, true, -1);
                        taskManager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, retToken);
                    }
                    // check client list update
                    sp = taskManager.context.getSharedPreferences("info_sound_preferences",
                        Context.MODE_PRIVATE);
                    if (needUpdate(
                            sp.getLong("ClientListLastUpdateSuccessTime", -1L), minServerRequestPeriod)) {
                        // The verification result is forwarded to the listener. A result of 1
                        // stops recording, and any other value lets it proceed. A client list that
                        // is still fresh also proceeds.
                        int retClient = ServiceTaskManager.requestVerification(this.taskManager, requestInfo.commandName, -1);
                        if (taskManager.listener != null) {
                            taskManager.listener.notifyCode(retClient, requestInfo.commandName);
                        }
                        if (retClient == 1) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }
                if (!flag) {
                    this.taskManager.statusHolder.setActive(false);
                    return false;
                } else {
                    // set config to recorder thread.
                    RecordStateListener cache = this.taskManager.cacheCallback;
                    String commandName = requestInfo.commandName;
                    int recordingType = this.recordingType;
                    int recordingFmt = this.recordingFormat;
                    ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
                    StringBuilder log1 = new StringBuilder("setRecordingSetting : ")
                            .append(commandName)
                            .append(" / ")
                            .append(recordingType)
                            .append(" / ")
                            .append(recordingFmt);
                    cache.callback = new RecordingSetting(commandName, recordingType, recordingFmt);

                    // Cancellation is checked only here, after every refresh has already run.
                    if (this.isCancelled()) {
                        ret = false;
                    } else {
                        // start recording.
                        this.taskManager.contentDataCache.decoderInputs = this.taskManager.applicationManager.getPfdc(requestInfo.commandName);
                        // Use2ndMic defaults to false. Only a return value of 2 counts as a
                        // successful start.
                        int retStart = this.taskManager.contentDataCache
                                .startRecording(this.recordingType, this.taskManager.context
                                        .getSharedPreferences("info_sound_preferences",
                                                Context.MODE_PRIVATE).getBoolean(
                                                "Use2ndMic", false));
                        if (retStart != 2) {
                            ret = false;
                        } else {
                            ret = true;
                        }
                    }
                }
            }
        }
        // Reached by the cancelled path and the start path; the earlier returns have already set
        // the status inactive.
        this.taskManager.statusHolder.setActive(ret);
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log = new StringBuilder("onCall ret :")
                .append(ret);
        return ret;
    }
}
