/*
 * Resolves content for one client request and builds the ApiResult handed back to it. execute
 * submits the task to the manager's background executor and blocks on the Future, and call runs
 * executeCall on the worker thread. executeCall first reads cached history, keyed either by a
 * request id or by a URL and path pair. It can answer from that cache, or it can send a request
 * through the manager's token holder, save what comes back, report the resolve status and rebuild
 * the result from the reread history. cancel can run on another thread; it sets a flag and, under
 * lock, cancels the request in flight.
 */
package com.dalratix.android.infosound.service;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.error.ServerConnectError;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.session.Session;
import com.dalratix.android.infosound.service.session.SessionData;
import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ReferenceInfo;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.HttpUtils;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class ServiceTask implements Callable {

    final ServiceTaskManager manager;

    private final String logTag;

    /**
     * Set to -1 for tasks keyed by URL and path. executeCall relies on that value when it picks
     * the seq id for the final result.
     */
    private final int requestId;

    private final String contentUrl;

    private final String contentPath;

    /**
     * 1 answers from the cache, 2 requests normally, 3 forces the request, and any other value
     * returns the cached result unchanged.
     */
    private final int fetchMode;

    private final String serverName;

    /**
     * true reads history by contentUrl and contentPath, false by requestId. Only the second
     * constructor sets it true.
     */
    private final boolean useQueryKeys;

    private Future future;

    /**
     * Holds the token holder while a request is in flight and null otherwise. It is guarded by
     * lock so cancel can reach the running request.
     */
    private RequestExecutor currentCall;

    /**
     * Set by cancel and checked in executeCall just before a request would be sent. A cancel after
     * that point reaches the request through currentCall instead.
     */
    private boolean cancelled;

    private Object lock;

    /**
     * Registered with the token holder's listeners only for the length of one request, so
     * resolve-start events update the manager's status.
     */
    private ResolveListener callback;

    /**
     * Id-keyed task: there is no URL or path, and lookups go through requestId.
     */
    ServiceTask(ServiceTaskManager manager, int requestId, int fetchMode,
            String currentClientServiceName) {
        this.manager = manager;
        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.future = null;
        this.currentCall = null;
        this.cancelled = false;
        this.lock = new Object();
        this.callback = new ServiceTaskCallback(this);

        this.requestId = requestId;
        this.fetchMode = fetchMode;
        this.serverName = currentClientServiceName;
        this.useQueryKeys = false;
        this.contentUrl = null;
        this.contentPath = null;
    }

    /**
     * Key-keyed task: requestId becomes -1, and requestParam is used as the path for lookups.
     */
    ServiceTask(ServiceTaskManager manager, String contentUrl, String requestParam,
            int fetchMode, String currentClientServiceName) {
        this.manager = manager;
        this.logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + '@'
                + Integer.toHexString(this.hashCode());

        this.future = null;
        this.currentCall = null;
        this.cancelled = false;
        this.lock = new Object();
        this.callback = new ServiceTaskCallback(this);

        this.contentUrl = contentUrl;
        this.contentPath = requestParam;
        this.fetchMode = fetchMode;
        this.serverName = currentClientServiceName;
        this.useQueryKeys = true;
        this.requestId = -1;
    }

    /**
     * Acts only on an item whose extra is a PrefetchMessage. It tells the manager's listener, if
     * one is set, the bound package, the bind-or-assignable package names, the seq id, the delay
     * and the message type. It then sleeps requestDelay seconds on the calling thread. An
     * interrupt ends the sleep early, and the exception is dropped.
     */
    private void waitForContentInfo(ContentItem primaryContent) {
        if (primaryContent != null && primaryContent.extra != null
                && "PrefetchMessage".equals(primaryContent.extra.messageType)) {
            ReferenceInfo refInfo = (ReferenceInfo) primaryContent.extra.payload;
            String logMessage;
            ThreadLog.describeWithThread(logTag);
            logMessage = "wait : " + refInfo.requestDelay + " sec";

            {
                String actualServiceName;
                List bindOrAssignablePackageNames;
                int seqId = primaryContent.seqId;
                int requestDelay = refInfo.requestDelay;
                String messageType = primaryContent.extra.messageType;

                ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                logMessage = "notifyContentInfoWaitTime : " + seqId + " / " + requestDelay
                        + " / " + messageType;

                // Both the bound package and the candidate package names are looked up by the
                // item's seq id.
                actualServiceName = manager.getBindedPackageName(seqId);
                bindOrAssignablePackageNames = manager
                        .getBindOrAssignablePackageNames(seqId);
                if (manager.listener != null) {
                    ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                    logMessage = "notifyContentInfoWaitTime : onWaitContentInfo : " + actualServiceName
                            + " / " + ServiceTaskManager.joinToString(bindOrAssignablePackageNames)
                            + " / " + seqId + " / " + requestDelay + " / " + messageType;
                    manager.listener.notifyServerList(actualServiceName,
                            bindOrAssignablePackageNames,
                            seqId,
                            requestDelay, messageType);
                }
            }

            try {
                // requestDelay is in seconds. For example, 5 gives a 5000 ms sleep.
                Thread.sleep(refInfo.requestDelay * 1000);
            } catch (InterruptedException ignore) {}
        }
    }

    /**
     * Returns a result on every path. createResult gives the empty answer, convertResult and
     * convertResultWithToken build answers from history, and createFailedResult is used after a
     * cancel.
     */
    private ApiResult executeCall() {
        ErrorParcel error;
        ApiResult result;
        ContentItem primaryContent;
        RequestFlag flag;
        List cachedData, retrievedData, updatedData;
        String logMessage;

        primaryContent = null;
        retrievedData = null;
        result = null;

        ThreadLog.describeWithThread(logTag);
        logMessage = "call : " + requestId + " / " + fetchMode + " / " + fetchMode;

        if (useQueryKeys) {
            // With either key missing nothing can be looked up, so an empty result is returned at
            // once for every fetch mode.
            if (TextUtils.isEmpty(contentUrl) || TextUtils.isEmpty(contentPath)) {
                result = ServiceTaskManager.createResult(requestId,
                        contentUrl,
                        contentPath,
                        serverName);

                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;
                return result;
            }

            cachedData = ServiceTaskManager.getContentHistoryByUniqueId(this.manager, contentUrl, contentPath);
            // In mode 1 with no cache there is nothing to answer from, so no request is made.
            if (fetchMode == 1
                    && (cachedData == null || cachedData.isEmpty())) {
                result = ServiceTaskManager.createResult(requestId,
                        contentUrl,
                        contentPath,
                        serverName);

                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;
                return result;
            }

            // This cached result is what mode 1, unknown modes and local cache entries return. Its
            // data also decides below whether an error status gets stored.
            if (cachedData != null && !cachedData.isEmpty()) {
                primaryContent = (ContentItem) cachedData.get(0);

                result = ServiceTaskManager.convertResult(this.manager, primaryContent.seqId,
                        contentUrl, contentPath, serverName, cachedData);
            }
        } else {
            cachedData = ServiceTaskManager.getContentHistory(this.manager, requestId);
            // With no history, id-keyed tasks return an empty result in every mode. Key-keyed
            // tasks in modes 2 and 3 still go to the server in that case.
            if (cachedData == null || cachedData.isEmpty()) {
                result = ServiceTaskManager.createResult(requestId,
                        contentUrl,
                        contentPath,
                        serverName);

                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;

                return result;
            }

            result = ServiceTaskManager.convertResultWithToken(this.manager, requestId, serverName, cachedData);
        }

        // After this, primaryContent is the first cached item or null, whichever lookup kind ran.
        if (cachedData != null && !cachedData.isEmpty()) {
            primaryContent = (ContentItem) cachedData.get(0);
        } else {
            primaryContent = null;
        }

        // mode 1 answers from the cache only, modes 2 and 3 ask the server
        flag = RequestFlag.REQUEST_STATE_FLAG_NOMAL;
        switch (this.fetchMode) {
            case 1:
                // Mode 1 still waits out a prefetch delay before it answers.
                waitForContentInfo(primaryContent);
                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;
                return result;
            case 2:
                flag = RequestFlag.REQUEST_STATE_FLAG_NOMAL;
                break;
            case 3:
                flag = RequestFlag.REQUEST_STATE_FLAG_FORCED;
                break;
            // A mode outside 1 to 3 returns the cached result without waiting.
            default:
                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;
                return result;
        }

        // An item whose id contains LocalCacheEntry is not requested again. The task only waits
        // out any prefetch delay and returns the cached result.
        if (primaryContent != null && primaryContent.itemId != null
                && primaryContent.itemId.contains("LocalCacheEntry")) {
            waitForContentInfo(primaryContent);
            ThreadLog.describeWithThread(logTag);
            logMessage = "call ret: " + result;
        } else if (cancelled) {
            // Cancelled before sending: a failed result replaces the cached one.
            result = ServiceTaskManager.createFailedResult(requestId,
                    contentUrl,
                    contentPath,
                    serverName);

            ThreadLog.describeWithThread(logTag);
            logMessage = "call ret: " + result;
        } else {
            // Publishing the executor under lock lets cancel reach this request. The contains
            // check keeps the callback from being added twice.
            synchronized (this.lock) {
                this.currentCall = this.manager.tokenHolder;
                if (!this.currentCall.listeners.contains(callback)) {
                    this.currentCall.listeners.add(callback);
                }
            }

            final String userAgent, providerCode, appUserAgent;
            final EncryptedPayload clientDeviceInfo;
            final String serviceStoreIds;
            final boolean useSsl;
            final ResolveOutcome outcome;

            ThreadLog.describeWithThread(logTag);

            appUserAgent = this.manager.applicationManager.getUserAgent(serverName);
            providerCode = this.manager.applicationManager.getProviderCode(serverName);
            // The user agent combines the device id with the service's own agent string and its
            // provider code.
            userAgent = HttpUtils.buildUserAgent(DeviceIdStore.getDeviceId3(this.manager.context),
                    appUserAgent, providerCode);

            // With no cached item, the payload carries only the URL and path, with -1 and null in
            // the type and id positions and visible set to true.
            if (primaryContent == null) {
                clientDeviceInfo = new EncryptedPayload(
                        -1,
                        null,
                        contentUrl,
                        contentPath,
                        true);
            } else if (primaryContent.data != null) {
                // Cached raw data takes priority over type and id. It is encrypted with the item's
                // retryCount only when the item is enabled.
                clientDeviceInfo = new EncryptedPayload(primaryContent.data,
                        contentUrl,
                        contentPath,
                        primaryContent.visible);

                if (primaryContent.enabled) {
                    clientDeviceInfo.encrypt(primaryContent.retryCount);
                }
            } else if (contentUrl == null && primaryContent.extra != null
                    && primaryContent.extra.uniqueId != null) {
                clientDeviceInfo = new EncryptedPayload(primaryContent.itemType,
                        primaryContent.itemId,
                        primaryContent.extra.uniqueId,
                        primaryContent.extra.code,
                        primaryContent.visible);
            } else {
                // Otherwise the item's type and id travel with the task's own URL and path, either
                // of which may be null.
                clientDeviceInfo = new EncryptedPayload(primaryContent.itemType,
                        primaryContent.itemId,
                        contentUrl,
                        contentPath,
                        primaryContent.visible);
            }

            ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
            logMessage = "isForceSsl : " + this.serverName + " / " + clientDeviceInfo;
            ServiceInfo serviceInfo = this.manager.applicationManager.store
                    .getFilteredPackage(this.serverName);
            // An unknown service never forces SSL. The flag, together with true, goes to buildUrl
            // to form the server address string.
            useSsl = serviceInfo != null ? serviceInfo.isForceSsl(clientDeviceInfo) : false;
            serviceStoreIds = ServiceTaskManager.serverConfigOf(this.manager, this.serverName).buildUrl(useSsl, true);

            // Blocks until the token holder finishes. The outcome carries contents, a connection
            // error, an unavailable flag or a cancelled flag.
            outcome = this.manager.tokenHolder.execute(clientDeviceInfo, userAgent,
                    serviceStoreIds, providerCode, flag);

            // The executor is cleared and the callback removed under lock, so a later cancel
            // cannot reach a finished request.
            synchronized (this.lock) {
                this.currentCall.listeners.remove(this.callback);
                this.currentCall = null;
            }

            updatedData = null;
            error = null;
            // New contents are saved under requestId and also turned into decoder params, which
            // later patch the reread history.
            if (outcome.contents != null) {
                this.manager.saveContentData(outcome.contents, true, requestId);
                updatedData = ServiceTaskManager.toDecoderParams(outcome.contents);
            } else if (outcome.connectionError != null) {
                // hasResultInfo ends true exactly when a cached result exists and its data is
                // non-null.
                boolean hasResultInfo = false;
                if (result != null) {
                    if (result.getData() == null) {
                        hasResultInfo = false;
                    } else if (result.getData() != null) {
                        hasResultInfo = true;
                    } else if (result.getData() != null) {
                        hasResultInfo = true;
                    }
                }

                // the status is only recorded when the cached result carries no content detail
                if (!(hasResultInfo && result.getData() != null
                        && result.getData().getOwner() != null)) {
                    // A non-200 status is written into the first cached item's quality and saved
                    // back. For example, status 404 stores quality 404.
                    if (outcome.connectionError.data.status != 200 && primaryContent != null) {
                        primaryContent.quality = outcome.connectionError.data.status;

                        cachedData.set(0, primaryContent);
                        this.manager.saveContentData(cachedData, false,
                                requestId);
                    }
                }

                Session connectionError = outcome.connectionError;
                ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                logMessage = "convertToErrorParcel : " + connectionError;
                if (connectionError == null) {
                    error = null;
                } else {
                    SessionData errorData = connectionError.data;
                    error = null;
                    ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                    logMessage = "convertToErrorParcel fData.errorType : " + errorData.errorType;
                    // Content errors and JSON connection failures both map to code 6. Any other
                    // communication error becomes a ServerConnectError with the HTTP status, and
                    // all other error types leave error null.
                    switch (errorData.errorType) {
                        case ERROR_TYPE_CONTENT:
                            error = new ErrorParcel(6);
                            break;
                        case ERROR_TYPE_COMMUNICATE:
                            switch (errorData.errorCode) {
                                case ERROR_CODE_CONNECTION_FAILURE_JSON:
                                    error = new ErrorParcel(6);
                                    break;
                                default:
                                    error = new ServerConnectError(errorData.status);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                    logMessage = "convertToErrorParcel ret : " + error;
                }
            } else if (outcome.unavailable) {
                // Without contents or a connection error, an unavailable outcome is reported as
                // code 6.
                error = new ErrorParcel(6);
            }

            if (outcome.cancelled) {
                // Cancellation replaces any error built above with code 8.
                error = new ErrorParcel(8);
            }

            // mode becomes 2 for error codes 5 and 8, or 1 when the underlying failure is a
            // communication timeout. For example, a cancel gives code 8 and mode 2. Every other
            // error, and no error at all, leaves mode 0.
            int mode = 0;
            if (error != null) {
                switch (error.getCode()) {
                    case 5:
                    case 8:
                        mode = 2;

                        // A cancelled outcome carries no connection error.
                        if (outcome.connectionError != null)
                        switch (outcome.connectionError.data.errorType) {
                            case ERROR_TYPE_COMMUNICATE:
                                switch (outcome.connectionError.data.errorCode) {
                                    case ERROR_CODE_CONNECTION_TIME_OUT:
                                        mode = 1;
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }

            ErrorParcel statusError = error;
            // With mode 0, no error reaches the status holder, even if one was built.
            if (mode == 0) {
                statusError = null;
            }

            // Reports the end of resolving as state 0. ServiceTaskCallback reports the start as
            // state 1.
            this.manager.statusHolder.onResolveStateChanged(0, mode, statusError);

            // History is read again so the result reflects whatever the request just saved.
            if (useQueryKeys) {
                retrievedData = ServiceTaskManager.getContentHistoryByUniqueId(this.manager, contentUrl, contentPath);
            } else {
                retrievedData = ServiceTaskManager.getContentHistory(this.manager, requestId);
            }

            if (retrievedData == null || retrievedData.isEmpty()) {
                result = ServiceTaskManager.createResult(requestId,
                        contentUrl,
                        contentPath,
                        serverName);
                // Only key-keyed tasks attach the error to an empty result. Id-keyed tasks return
                // the empty result without it.
                if (useQueryKeys && error != null) {
                    result.setError(error);
                }

                ThreadLog.describeWithThread(logTag);
                logMessage = "call ret: " + result;
            } else {
                // updatedData is null when the request returned no contents.
                ServiceTaskManager.applyContentInfoUpdates(retrievedData, updatedData);

                int seqId;
                // Id-based tasks pass requestId as the seq id, and key-based ones use the
                // first item's.
                if (this.requestId != -1) {
                    seqId = this.requestId;
                } else {
                    seqId = ((ContentItem) retrievedData.get(0)).seqId;
                }
                result = ServiceTaskManager.convertResult(this.manager, seqId, contentUrl, contentPath,
                        serverName, retrievedData);
                if (result == null) {
                    result = ServiceTaskManager.createResult(requestId,
                            contentUrl,
                            contentPath,
                            serverName);

                    ThreadLog.describeWithThread(logTag);
                    logMessage = "call ret: " + result;
                } else {
                    // The error, if any, goes with the content. A prefetch delay on the first item
                    // is then waited out before the result returns.
                    result.setError(error);

                    waitForContentInfo((ContentItem) retrievedData.get(0));

                    ThreadLog.describeWithThread(logTag);
                    logMessage = "call ret :" + result;
                }
            }
        }

        return result;
    }

    /**
     * Blocks the caller until call finishes on the background executor. An interrupt while waiting
     * gives a failed result, and an exception thrown inside executeCall gives a result with error
     * code 1.
     */
    public final ApiResult execute() {
        ApiResult result;

        ThreadLog.describeWithThread(logTag);

        this.future = this.manager.backgroundExecutor.submit(this);

        try {
            result = (ApiResult) future.get();
        } catch (InterruptedException e) {
            ThreadLog.describeWithThread(logTag);
            e.printStackTrace();
            result = ServiceTaskManager.createFailedResult(requestId,
                    contentUrl,
                    contentPath,
                    serverName);
        } catch (ExecutionException e) {
            ThreadLog.describeWithThread(logTag);
            e.printStackTrace();
            result = ServiceTaskManager.createResultWithError(requestId,
                    contentUrl,
                    contentPath,
                    serverName,
                    1);
        }

        ThreadLog.describeWithThread(logTag);
        String logMessage = "execute ret : " + result;

        return result;
    }

    /**
     * Marks the task cancelled. If a request is in flight, it also marks the executor cancelled
     * and cancels its current task while holding the executor's resolveLock. Locks are taken in
     * the order task lock, then resolveLock. Returns true every time, even when nothing was
     * running.
     */
    public final boolean cancel() {
        ThreadLog.describeWithThread(logTag);

        this.cancelled = true;
        synchronized (this.lock) {
            if (this.currentCall != null) {
                ThreadLog.describeWithThread(logTag);
                RequestExecutor executor = this.currentCall;
                ThreadLog.describeWithThread(executor.tag);
                synchronized (executor.resolveLock) {
                    executor.cancelled = true;
                    if (executor.currentTask != null) {
                        ThreadLog.describeWithThread(executor.tag);
                        String logMessage = executor.currentTask + " cancel";
                        executor.currentTask.cancel();
                        ThreadLog.describeWithThread(executor.tag);
                        logMessage = executor.currentTask + " canceled";
                    }
                }
            }
        }

        ThreadLog.describeWithThread(logTag);
        return true;
    }

    /**
     * Runs on a background worker thread, because execute submits this task to the manager's
     * executor.
     */
    @Override
    public final Object call() {
        return executeCall();
    }
}
