/*
 * Resolves one encrypted payload by ID on the executor's worker thread. doRequest checks the
 * payload and client ID. For normal requests it tries a cached response, then either requests
 * content data directly or starts an HTTP ID-resolution task on a new thread. It then spins until
 * RequestCallback clears the shared resolving flag and returns the result that callback stored. A
 * cancel request seen during the wait is passed to the ContentRequestManager once, and the loop
 * keeps waiting for the callback.
 */
package com.dalratix.android.infosound.service;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.content.request.ContentRequestManager;
import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.content.request.ResponseCode;
import com.dalratix.android.infosound.service.model.ExpireType;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.session.SessionBase;
import com.dalratix.android.infosound.service.util.ErrorType;
import com.dalratix.android.infosound.service.util.ThreadLog;

final class FetchByIdTask extends RequestTask {
    private final String taskTag;
    final RequestExecutor executorRef;
    private final EncryptedPayload request;
    /**
     * Source name; when it is empty the request fails with illegal parameters, even after the
     * payload checks pass.
     */
    private String name;

    public FetchByIdTask(RequestExecutor manager, String clientId, String sourceName, EncryptedPayload payload, String processingMode, RequestFlag requestFlag, ResponseCache config) {
      super(manager, clientId, processingMode, requestFlag, config);
      taskTag = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
      executorRef = manager;
      request = payload;
      name = sourceName;
    }

    private SessionBase doRequest() {
      ThreadLog.describeWithThread(this.taskTag);
      String message = "call : " + this.key + " / " + this.request + " / " + this.requestFlag;
      @SuppressWarnings("deprecation")
      ContentRequestManager requestManager = new ContentRequestManager(this.callback, this.settings, this.request, this.value, executorRef.timeoutSeconds);
      boolean isError = true;
      // resolving is raised before any request path starts, so the callback from this call is the
      // one that lowers it.
      synchronized (resolving) {
        this.resolving = true;
      }
      ThreadLog.describeWithThread(this.taskTag);
      RequestFlag requestFlag = this.requestFlag;
      String clientId = this.key;
      String sourceName = this.name;
      requestManager.clientId = clientId;
      String label = requestManager.request.label;
      String location = requestManager.request.location;
      // With useUniqueId the label, location and client ID must all be non-empty; otherwise the
      // payload text and client ID must be. For example, a payload with text but an empty location
      // passes only when useUniqueId is false.
      if (requestManager.useUniqueId ? ((TextUtils.isEmpty(label)) || (TextUtils.isEmpty(location)) || (TextUtils.isEmpty(requestManager.clientId))) : ((TextUtils.isEmpty(requestManager.request.getText())) || (TextUtils.isEmpty(requestManager.clientId)))) {
        isError = true;
      } else {
        isError = false;
      }
      if (isError){
        requestManager.notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_ILLEGAL_PARAMS, null, 0);
      } else if (TextUtils.isEmpty(sourceName)) {
        requestManager.notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_ILLEGAL_PARAMS, null, 0);
      } else {
        ItemInfo info = null;
        ItemInfo emptyInfo = new ItemInfo();
        // Only the normal flag reads the cache; any other flag goes straight to the network with
        // the empty ItemInfo.
        if (requestFlag == RequestFlag.REQUEST_STATE_FLAG_NOMAL) {
          String cached = null;
          // Lookup by raw bytes comes first; the location key is tried only when no bytes exist or
          // the bytes lookup finds nothing.
          if (requestManager.request.rawData != null) {
            cached = requestManager.cache.findValueByBytes(requestManager.request.rawData, requestManager.request.encrypted, requestManager.request.encryptionType);
          }
          if ((cached == null) && (requestManager.request.location != null)) {
            cached = requestManager.cache.getCachedValue(requestManager.request.location);
          }
          if (cached != null) {
            if (requestManager.responseParser == null) {
              requestManager.responseParser = new JsonResponseParser();
            }
            boolean parsed = requestManager.responseParser.parseResponse(1, cached);
            if (parsed) {
              // The parsed entry takes the payload text as its ID, since the cached value may have
              // been found by bytes or by location.
              requestManager.responseParser.itemInfo.id = requestManager.request.getText();
              // Expiry here is judged from analysisExpire with the default expire type and no cache
              // date.
              if (!ContentRequestManager.isExpired(requestManager.responseParser.itemInfo.analysisExpire, ExpireType.Default, null)) {
                requestManager.responseParser.itemInfo.exportable = true;
                info = requestManager.responseParser.itemInfo;
              }
            }
          }
          // A cache miss, a parse failure or an expired entry all end here with the empty
          // ItemInfo.
          if (info == null) {
            info = emptyInfo;
          }
        } else {
          info = emptyInfo;
        }
        // An exportable cached entry skips ID resolution and is passed straight to
        // requestContentData.
        if (info.exportable) {
          requestManager.requestContentData(requestManager.request, info, requestFlag);
        } else {
          if (requestManager.useUniqueId) {
            String sourceId = requestManager.sourceId;
            requestManager.resultFlag = false;
            String log = " startRequestIdSolution : Unique ID: " + label + " Code: " + location;
            // The HTTP task gets the label and location plus this request's listener, info, flag,
            // client ID and timeout. It runs on its own thread so this worker can wait below.
            requestManager.currentTask = new com.dalratix.android.infosound.service.http.RequestTask(3, label, location, sourceId, requestManager.listener, sourceName, info, requestFlag, requestManager.clientId, requestManager.timeout);
            new Thread(requestManager.currentTask).start();
          } else {
            int type = requestManager.request.code;
            String id = requestManager.request.text;
            String sourceId = requestManager.sourceId;
            requestManager.resultFlag = false;
            String log = " startRequestIdSolution : Type: " + type + " ID: " + id;
            // Without useUniqueId the task is built from the payload's code and text instead of
            // label and location.
            requestManager.currentTask = new com.dalratix.android.infosound.service.http.RequestTask(1, type, id, sourceId, requestManager.listener, sourceName, info, requestFlag, requestManager.clientId, requestManager.timeout);
            new Thread(requestManager.currentTask).start();
          }
        }
      }
      ThreadLog.describeWithThread(this.taskTag);
      // Guards the cancel call so cancelRequest runs at most once, even though the loop keeps
      // spinning.
      boolean isCanceled = false;
      // 応答が返るまで待機し、キャンセル要求があれば一度だけリクエストを中止する
      while (this.resolving) {
        if ((isCancelRequested()) && (!isCanceled)) {
          ThreadLog.describeWithThread(this.taskTag);
          requestManager.cancelRequest();
          isCanceled = true;
        }
      }
      ThreadLog.describeWithThread(this.taskTag);
      ThreadLog.describeWithThread(this.taskTag);
      String result = "call ret : " + this.result;
      // Holds whatever RequestCallback stored: a JsonResponseParser on success or a Session on
      // error.
      return this.result;
    }

    @Override
    public final boolean cancel() {
      ThreadLog.describeWithThread(this.taskTag);
      return super.cancel();
    }

    @Override
    public final Object call() {
      return doRequest();
    }
  }
