/*
 * Fetches content for one ID within a group on the executor's worker thread; RequestExecutor uses
 * it for stamp and mounter IDs. After checking the ID, group and client ID, a normal request
 * serves an unexpired cached entry straight through the callback. Every other case calls
 * requestIdData. It then spins until RequestCallback clears resolving, forwards a cancel request
 * at most once, and returns the stored result.
 */
package com.dalratix.android.infosound.service;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.content.request.ContentRequestManager;
import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.content.request.ResponseCode;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.session.SessionBase;
import com.dalratix.android.infosound.service.util.ErrorType;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.Date;

final class FetchByNameTask extends RequestTask {
    private final String taskTag;
    final RequestExecutor executorRef;
    private final String itemId;
    private final String groupId;
    /**
     * Parent payload handed to ContentRequestManager; its code keys the cache lookup.
     */
    private final EncryptedPayload request;

    FetchByNameTask(RequestExecutor manager, String clientId, String itemId, String processingMode, String groupId, RequestFlag requestFlag, ResponseCache config, EncryptedPayload request) {
      super(manager, clientId, processingMode, requestFlag, config);
      taskTag = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
      executorRef = manager;
      this.itemId = itemId;
      this.groupId = groupId;
      this.request = request;
    }

    @SuppressWarnings({"deprecation", "unused"})
    private SessionBase doRequest() {
      ThreadLog.describeWithThread(this.taskTag);
      String message = "call : " + this.key + " / " + this.itemId + " / " + this.groupId + " / " + this.requestFlag;
      ContentRequestManager requestManager = new ContentRequestManager(this.callback, this.settings, this.request, this.value, executorRef.timeoutSeconds);
      // Set once cancelRequest has been issued, so the loop calls it at most once.
      boolean isUnsolved = false;
      synchronized (this.resolving) {
        // Raised before any path runs, so a callback fired synchronously from the cache path is
        // not overwritten.
        resolving = true;
      }
      ThreadLog.describeWithThread(this.taskTag);
      String artistName = itemId;
      String albumName = groupId;
      String deviceId = key;
      RequestFlag flags = requestFlag;
      // groupId, itemId and key must all be non-empty; otherwise illegal parameters are reported
      // and no fetch is started.
      if ((TextUtils.isEmpty(albumName)) || (TextUtils.isEmpty(artistName)) || (TextUtils.isEmpty(deviceId))) {
        requestManager.notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_ILLEGAL_PARAMS, null, 0);
      } else {
        requestManager.clientId = deviceId;
        if (flags == RequestFlag.REQUEST_STATE_FLAG_NOMAL) {
          // The cache is keyed by itemId and the payload code.
          String cache = requestManager.getCachedContent(artistName, requestManager.request.code);
          if (cache != null) {
            if (requestManager.responseParser == null) {
              requestManager.responseParser = new JsonResponseParser();
            }
            boolean parsing = requestManager.responseParser.parseResponse(2, cache);
            if (parsing) {
              ItemInfo check = requestManager.responseParser.itemInfo;
              Date cacheDate = requestManager.cache.getUpdateTime(artistName, requestManager.request.code);
              // Freshness is judged from the entry's own expiry and cache policy against the
              // stored update time.
              boolean isPresentCacheExpired = ContentRequestManager.isExpired(check.contentExpire, check.cachePolicy, cacheDate);
              if (!isPresentCacheExpired){
                // A fresh entry is delivered synchronously through the callback, which clears
                // resolving, so the wait loop below exits at once. Nulling the parser makes any
                // later parse in this manager create a new one.
                requestManager.responseParser.itemInfo.flagC = true;
                requestManager.callback.onResponse(requestManager.responseParser);
                requestManager.responseParser = null;
              } else {
                // An expired or unparsable entry, a cache miss and a non-normal flag all end in
                // the same requestIdData call.
                requestManager.requestIdData(artistName, requestManager.sourceId, albumName, null);
              }
            } else {
              requestManager.requestIdData(artistName, requestManager.sourceId, albumName, null);
            }
          } else {
            requestManager.requestIdData(artistName, requestManager.sourceId, albumName, null);
          }
        } else {
          requestManager.requestIdData(artistName, requestManager.sourceId, albumName, null);
        }
      }
      // 応答が返るまで待機し、キャンセル要求があれば一度だけリクエストを中止する
      while (resolving) {
        if ((isCancelRequested()) && (!isUnsolved)) {
          ThreadLog.describeWithThread(this.taskTag);
          requestManager.cancelRequest();
          isUnsolved = true;
        }
	}
      ThreadLog.describeWithThread(this.taskTag);
      String result = "call ret : " + this.result;
      // Holds the parser on success or the error Session, whichever RequestCallback stored.
      return this.result;
    }

    @Override
    public final Object call() {
      // Invoked on the executor thread through awaitResult.
      return doRequest();
    }
  }
