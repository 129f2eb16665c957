/*
 * Resolves an encrypted payload into a list of ContentItems by running fetch tasks one at a time
 * on a single-thread executor. execute first fetches the payload by ID. Stamp and stamp-book
 * messages then fetch each stamp and mounter ID by name, and relation messages resolve the
 * referenced payload through a nested execute call. Each step records its task in currentTask and
 * checks the cancelled flag before and after it, returning a cancelled outcome when the flag is
 * set. Any failed fetch turns the outcome into an error that carries the last error Session.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.model.RawReferenceInfo;
import com.dalratix.android.infosound.service.model.StampListInfo;
import com.dalratix.android.infosound.service.serverlist.ServerConfig;
import com.dalratix.android.infosound.service.session.Session;
import com.dalratix.android.infosound.service.session.SessionBase;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestExecutor {
	/**
	 * Single worker thread: each task's call, including its wait loop, runs here, so tasks never
	 * overlap.
	 */
	ExecutorService executor;
    final String tag;
    /**
     * Task being awaited; cleared under resolveLock once it returns.
     */
    RequestTask currentTask;
    boolean cancelled;
    Object resolveLock;
    private Object requestLock = new Object();
    /**
     * Receive connection changes relayed by RequestCallback.
     */
    ArrayList<ResolveListener> listeners;
    ResponseCache requestConfig;
    /**
     * Passed to each ContentRequestManager; the constructor sets it to 20 seconds.
     */
    double timeoutSeconds;

    public RequestExecutor() {
		super();
		this.tag = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
		this.executor = Executors.newSingleThreadExecutor();
		this.cancelled = false;
		this.resolveLock = new Object();
		this.listeners = new ArrayList<ResolveListener>();
		this.requestConfig = new ResponseCache();
		this.timeoutSeconds = 20.0;
	}

    private boolean isCancelled() {
    	ThreadLog.describeWithThread(tag);
    	String message = "isCancelled : "+cancelled;
    	return cancelled;
	}

	public final ResolveOutcome execute(EncryptedPayload id, String clientId, String sourceId, String processingMode, RequestFlag requestFlag) {
  	  	ThreadLog.describeWithThread(tag);
  	  	String message = "execute : "+id+" / "+clientId+" / "+requestFlag;

  	  	// requestLock serializes execute calls; Java monitors are reentrant, so the nested execute
  	  	// for relation content does not block.
  	  	synchronized (requestLock) {
  	  		cancelled = false;

  	  		Session response_object = null;
  	  		// 失敗したリクエストの数
  	  		int errorCount = 0;
  	  		boolean multiResponse = false;
  	  		ArrayList<ContentItem> resultList = null;
  	  		ArrayList<String> stampList = new ArrayList<String>();
  	  		ArrayList<EncryptedPayload> relationList = new ArrayList<EncryptedPayload>();

  	  		// The root item is filled from the payload here; on success its ID is replaced by the
  	  		// resolved item's ID.
  	  		ContentItem parentItem = new ContentItem();
  	  		parentItem.itemId = id.getText();
  	  		parentItem.itemType = id.code;
  	  		parentItem.data = id.rawData;
  	  		parentItem.visible = id.enabled;
  	  		parentItem.enabled = id.encrypted;
  	  		parentItem.retryCount = id.encryptionType;
  	  		parentItem.flagged = ServerConfig.isHttps(sourceId);

	  		// The loop body runs exactly once; a failure increments errorCount instead of
	  		// retrying.
	  		for (int retry = 0; retry <= 0; retry++) {
	  			RequestTask task = new FetchByIdTask(this, clientId, sourceId, id, processingMode, requestFlag, requestConfig);
	  			currentTask = task;
	  			if (isCancelled()) {
	  		  	  	ResolveOutcome ret = new ResolveOutcome(null, null, true);
	  		  	  	ThreadLog.describeWithThread(tag);
	  		  	  	String message2 = "execute ret : "+ret;
	  		  	  	return ret;
	  			}

	  			// Blocks until the FetchByIdTask finishes; a null result counts as an error with
	  			// no Session.
	  			SessionBase result = task.awaitResult();
	  			synchronized (resolveLock) {
	  				currentTask = null;
				}

				if (isCancelled()) {
	  		  	  	ResolveOutcome ret = new ResolveOutcome(null, null, true);
	  		  	  	ThreadLog.describeWithThread(tag);
	  		  	  	String message2 = "execute ret : "+ret;
	  		  	  	return ret;
	  			}

				if (result instanceof JsonResponseParser) {
					JsonResponseParser responseContent = (JsonResponseParser)result;
	  				ItemInfo info = responseContent.itemInfo;
	  				// The payload's request type is set to the original payload's code.
	  				if (info.payload !=null) {
						info.payload.requestType = id.code;
					}
	  		  		multiResponse = false;
	  		  		resultList = new ArrayList<ContentItem>();
	  		  		parentItem.extra = info;
	  		  		parentItem.itemId = parentItem.extra.id;
	  		  		resultList.add(parentItem);

	  		  		// StampMessage, StampBookMessage, RelationMessageなら、スタンプIDでの取り直し or 関連コンテンツの取得を行う。
	  				String valueC = parentItem.extra.messageType;
	  				// StampMessage queues its stamp ID, then its mounter ID. StampBookMessage
	  				// queues the mounter ID, then each listed stamp ID, so a book with two stamps
	  				// gives [mounter, s1, s2], and results follow that order.
	  				if (valueC.equals("StampMessage")) {
	  					multiResponse = true;
	  		  			StampListInfo stampInfo = (StampListInfo)parentItem.extra.payload;
	  		  			stampList.add(stampInfo.stampId);
	  		  			stampList.add(stampInfo.mounterId);
	  				} else if ("StampBookMessage".equals(valueC)) {
	  					multiResponse = true;
	  					StampListInfo stampInfo = (StampListInfo)parentItem.extra.payload;
	  					stampList.add(stampInfo.mounterId);
	  					List<String> stampIdList = (List<String>)stampInfo.stampIdList;
	  					for (String stampId : stampIdList) {
	  						stampList.add(stampId);
						}
	  				} else if ("RelationMessage".equals(valueC)) {
	  					multiResponse = true;
	  		  			RawReferenceInfo relationInfo = (RawReferenceInfo)parentItem.extra.payload;
	  		  			// The referenced raw ID is wrapped in a new payload for the nested execute
	  		  			// below.
	  		  			relationList.add(new EncryptedPayload(relationInfo.referenceRawId, null, null, true));
	  		  		} else if ("MounterElement".equals(valueC) || "StampElement".equals(valueC)) {
		  		  	  	// MounterElement and StampElement end the call with a default
		  		  	  	// ResolveOutcome instead of the item list.
		  		  	  	ResolveOutcome r = new ResolveOutcome();
		  		  	  	ThreadLog.describeWithThread(tag);
		  		  	  	String message2 = "execute ret : "+r;
		  		  	  	return r;
	  		  		}
	  		  		break;
				} else {
					if (result instanceof Session) {
						response_object = (Session)result;
					}
					errorCount++;
				}
			}

	  		// A failed first fetch returns the last error Session with no contents; a message of
	  		// any other type returns just the root item.
	  		if (errorCount > 0) {
	  			ResolveOutcome ret = new ResolveOutcome(null, response_object, isCancelled());
	  	  	  	ThreadLog.describeWithThread(tag);
	  	  	  	String message2 = "execute ret : "+ret;
	  	  	  	return ret;
	  		} else if (multiResponse == false) {
	  			ResolveOutcome ret = new ResolveOutcome(resultList, null, isCancelled());
	  	  	  	ThreadLog.describeWithThread(tag);
	  	  	  	String message2 = "execute ret : "+ret;
	  	  	  	return ret;
	  		}

	  		if (!relationList.isEmpty()) {
		  		//関連コンテンツ処理
		  		final EncryptedPayload reqData = relationList.get(0);
		  		// The nested execute resolves the relation. Its contents are appended after the
		  		// root; an outcome that was cancelled or has no contents is returned as it is.
		  		ResolveOutcome result = execute(reqData, clientId, sourceId, processingMode, requestFlag);
		  		if (result.contents != null && result.cancelled == false) {
		  			resultList.addAll(result.contents);
		  		} else {
		  			return result;
		  		}
	  		}

	  		int stampLen = stampList.size();

	  		for (int idx=0 ; idx<stampLen ; idx++) {
	  			// Because of errorCount in the condition, once one fetch fails every later stamp
	  			// is skipped; with three stamps and a failure on the first, only one request is
	  			// made.
	  			for (int retry = 0; retry <= 0 && errorCount <= 0; retry++) {
	  				RequestTask task;

	  				if (isCancelled()) {
	  					ResolveOutcome r = new ResolveOutcome(null, null, true);
	  					ThreadLog.describeWithThread(tag);
	  					String message2 = "execute ret : "+r;
	  					return r;
	  				}

	  		  		// リレーション結果、スタンプ結果の取得処理
	  		  		if (idx < stampList.size()) {
	  		  			// スタンプ結果の取得処理
	  		  			final String id2 = stampList.get(idx);
	  		  			// Each stamp ID is fetched by name, with the root item's contentUrl as the
	  		  			// group and the original payload supplying the cache code.
	  		  			task = new FetchByNameTask(this, clientId, id2, processingMode, parentItem.extra.contentUrl, requestFlag, requestConfig, id);
	  			  	} else {
	  			  		// リレーション結果の取得処理
	  			  		task = new FetchByIdTask(this, clientId, sourceId, relationList.get(idx-stampList.size()), processingMode, requestFlag, requestConfig);
	  		  		}
	  				currentTask = task;

	  				SessionBase result = task.awaitResult();
	  				synchronized (resolveLock) {
	  	  				currentTask = null;
					}

	  				if (isCancelled()) {
	  					ResolveOutcome r = new ResolveOutcome(null, null, true);
	  					ThreadLog.describeWithThread(tag);
	  					String message2 = "execute ret : "+r;
	  					return r;
	  	  			}

	  				if (result instanceof JsonResponseParser) {
	  					JsonResponseParser responseContent = (JsonResponseParser)result;
	  					ItemInfo info = responseContent.itemInfo;
	  					ContentItem item;
	  					if (info.payload !=null) {
							info.payload.requestType = id.code;
						}
	  					 // リレーション結果、スタンプ結果の取得処理
	      		  		item = new ContentItem();
	      		  		if (idx < stampList.size()) {
	      		  			// スタンプ結果の取得処理
	      		  			item.itemId = stampList.get(idx);
	      		  			item.itemType = id.code;
	      		  			item.data = id.rawData;
	      		  		} else {
	      		  			// リレーション結果の取得処理
	      		  			EncryptedPayload relationId = relationList.get(idx-stampList.size());
	      		  			item.itemId = relationId.getText();
	      		  			item.itemType = relationId.code;
	      		  			item.data = relationId.rawData;
	      		  		}
	      		  		item.extra = info;
	      		  		// Items are appended in stampList order, after the root and any relation
	      		  		// items.
	      		  		resultList.add(item);
	  					break;
					} else {
						if (result instanceof Session) {
							response_object = (Session)result;
						}
						errorCount++;
					}
	  			}
	  		}

  	  		// Any stamp failure discards the collected items and returns only the last error
  	  		// Session.
  	  		if (errorCount > 0) {
  	  			ResolveOutcome ret = new ResolveOutcome(null, response_object, isCancelled());
  	  	  	  	ThreadLog.describeWithThread(tag);
  	  	  	  	String message2 = "execute ret : "+ret;
  	  	  	  	return ret;
  	  		} else {
	  			ResolveOutcome ret = new ResolveOutcome(resultList, null, isCancelled());
	  	  	  	ThreadLog.describeWithThread(tag);
	  	  	  	String message2 = "execute ret : "+ret;
	  	  	  	return ret;
  	  		}
		}
	}
}
