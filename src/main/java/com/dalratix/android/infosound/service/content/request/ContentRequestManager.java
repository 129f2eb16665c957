package com.dalratix.android.infosound.service.content.request;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.EncryptedPayload;
import com.dalratix.android.infosound.service.http.RequestErrorCode;
import com.dalratix.android.infosound.service.http.RequestListener;
import com.dalratix.android.infosound.service.http.RequestTask;
import com.dalratix.android.infosound.service.content.CacheEntry;
import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.model.ExpireType;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.session.Session;
import com.dalratix.android.infosound.service.util.ErrorType;

import java.util.Date;
import java.util.Iterator;

/**
 * Requests content data, using the response cache where possible.
 */
public final class ContentRequestManager {
	/**
	 * Notify home page information.
	 */
	public ContentRequestListener callback;
	/**
	 * EncryptedPayload of request.
	 */
	public EncryptedPayload request;
	/**
	 * Request sequence number.
	 */
	public String sourceId;
	/**
	 * Response parser of home page information.
	 */
	public JsonResponseParser responseParser;
	/**
	 * Acquisition/save cache.
	 */
	public ResponseCache cache;
	/**
	 * Client ID sent with requests.
	 */
	public String clientId;
	/**
	 * Manage requesttask.
	 */
	public RequestTask currentTask;
	/**
	 * Determine request call is OK.
	 */
	public boolean resultFlag = false;
	/**
	 * Manage response for content request.
	 */
	public final RequestListener listener = new ContentRequestCallback(this);

	public final double timeout;
	public boolean useUniqueId;

	private static int[] expireTypeMap;

	/**
	 * Create ContentRequestManager.
	 *
	 * @param notifyCb
	 *            notification notify callback.
	 * @param initCache
	 *            Cache initial object.
	 * @param initRequest
	 *            Request initial object.
	 * @param seq
	 *            Request sequence number.
	 * @param timeout
	 *            timeout.
	 */
	public ContentRequestManager(ContentRequestListener notifyCb, ResponseCache initCache, EncryptedPayload initRequest, String seq, double timeout) {
		callback = notifyCb;
		cache = initCache;
		request = initRequest;
		// Set once at construction. When true, requests are keyed by the request label and sent as
		// type 4 instead of an ID lookup. A null request gives false.
		useUniqueId = request != null && !TextUtils.isEmpty(request.label);
		sourceId = seq;
		this.timeout = timeout;
	}

	/**
	 * Parse a content response, cache it and notify it.
	 *
	 * @param value
	 *            Response text.
	 * @param statusCode
	 *            HTTP status code.
	 * @param infoItem
	 *            ID information.
	 */
	void handleContentResponse(String value, int statusCode, ItemInfo infoItem) {
		if (responseParser == null) {
			responseParser = new JsonResponseParser();
		}
		// State 2 selects the content branch. request must be non-null, because its code keys the
		// cache entry.
		if (responseParser.parseResponse(2, value)) {
			if (cache == null) {
				cache = new ResponseCache();
			}
			// The raw server JSON is cached before the ID data is merged. putEntry ignores an
			// empty id, so such a response is notified but not cached.
			cache.putEntry(responseParser.itemInfo.id, request.code, value);
			if (infoItem != null) {
				// replaceIdData returns null when neither side has an id, and that is reported as
				// a parse failure.
				responseParser.itemInfo = ResponseCache.replaceIdData(infoItem, responseParser.itemInfo);
			}
			if (responseParser.itemInfo != null) {
				callback.onResponse(responseParser);
			} else {
				// Response: Notify error on home page
				notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_FAILURE_CONTENT_JSON_PARSE, null, statusCode);
			}
		} else {
			// Response: Notify error on home page
			notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_FAILURE_CONTENT_JSON_PARSE, null, statusCode);
		}
		// Cleared so the next response starts with a fresh itemInfo.
		responseParser = null;
	}

	/**
	 * Check expiration of data.
	 *
	 * @param time
	 *            Time.
	 * @param type
	 *            Expiration type.
	 * @param base
	 *            baseline time.
	 * @return Result.
	 */
	public static boolean isExpired(long time, ExpireType type, Date base) {
		// time is in seconds and is compared in ms. If it has not passed and base is given, the
		// data also expires at the start of the next hour, day, month or year after base. For
		// example, base 10:25 Hourly gives 11:00, and Daily gives 00:00 of the next day. Date
		// normalises overflow, so day 31 + 1 rolls into the next month.
		final long nowTime = System.currentTimeMillis();
		final long expire = time * 1000;
		String msg = "checkExpireData: expire=" + new Date(expire) + ", nowTime=" + new Date(nowTime);

		boolean isLimit = (expire < nowTime);
		if (isLimit) {
			return isLimit;
		}
		if (base == null) {
			return isLimit;
		}
		Date limit = null;
		// base is cloned because callers pass the Date held by a CacheEntry, which must not
		// change.
		base = (Date) base.clone();
		base.setSeconds(0);
		base.setMinutes(0);

		// Default and any unmapped type match no case, so limit stays null and only the Expire
		// time counts.
		switch (getExpireTypeMap()[type.ordinal()]) {
		case 2: // ExpireType.ExpireHourly
			base.setHours(base.getHours() + 1);
			limit = (Date) base.clone();
			break;
		case 3: // ExpireType.ExpireDaily
			base.setHours(0);
			base.setDate(base.getDate() + 1);
			limit = (Date) base.clone();
			break;
		case 4: // ExpireType.ExpireMonthly
			base.setHours(0);
			base.setDate(1);
			base.setMonth(base.getMonth() + 1);
			limit = (Date) base.clone();
			break;
		case 5: // ExpireType.ExpireYearly
			base.setHours(0);
			base.setDate(1);
			base.setMonth(0);
			base.setYear(base.getYear() + 1);
			limit = (Date) base.clone();
			break;
		}
		if (limit != null) {
			String msg1 = "now:" + new Date(nowTime) + ", limit:" + limit;

			isLimit = (nowTime >= limit.getTime());
			if (isLimit) {
				return isLimit;
			}
		}
		return isLimit;
	}

	/**
	 * Each constant is mapped in its own try, so a constant missing at run time leaves its slot 0
	 * (no boundary) instead of failing the whole map. Concurrent first calls may each build the
	 * map; the results are equal.
	 */
	private static int[] getExpireTypeMap() {
		if (expireTypeMap != null) {
			return expireTypeMap;
		}
		final int[] map = new int[ExpireType.values().length];
		try {
			map[ExpireType.Default.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ExpireType.ExpireDaily.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ExpireType.ExpireHourly.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ExpireType.ExpireMonthly.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ExpireType.ExpireYearly.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		expireTypeMap = map;
		return expireTypeMap;
	}

	/**
	 * Acquire cache of home page information.
	 *
	 * @param id
	 *            ID.
	 * @param type
	 *            Type.
	 * @return cache string.
	 */
	public final String getCachedContent(String id, int type) {
		String value = null;
		// An empty id returns null without touching the cache. A match needs both id and type.
		if (!TextUtils.isEmpty(id)) {
			if (cache == null) {
				cache = new ResponseCache();
			}
			final Iterator it = cache.entries.iterator();
			while (it.hasNext()) {
				final CacheEntry data = (CacheEntry) it.next();
				if (data.id.equals(id) && (data.type == type)) {
					value = data.content;
					break;
				}
			}
			String msg = "getCacheData() : res == " + value;

			return value;
		}
		return value;
	}

	/**
	 * Use the cache if it is available, otherwise request the data.
	 *
	 * @param param
	 *            Request information.
	 * @param infoItem
	 *            Home page information.
	 * @param state
	 *            The request flag.
	 */
	public final void requestContentData(EncryptedPayload param, ItemInfo infoItem, RequestFlag state) {
		String cacheStr = null;
		boolean isHandled = false;
		// Data is correct if type and the request key are not empty
		final boolean correctData = (useUniqueId ? (!TextUtils.isEmpty(infoItem.serviceUrl) && !TextUtils.isEmpty(param.label)) : (!TextUtils.isEmpty(infoItem.serviceUrl) && !TextUtils.isEmpty(param.getText())));
		if (correctData) {
			// Runs once. The loop exists only so that break can leave the cache branch.
			while (true) {
				// Acquire request type and home page cache
				if (state == RequestFlag.REQUEST_STATE_FLAG_NOMAL) {
					// Only the normal flag consults the cache; the forced flag always goes to the
					// network. The lookup uses param.code, while the update time and removal use
					// request.code, so they agree when param is this.request, as the callback
					// passes it.
					cacheStr = getCachedContent(param.getText(), param.code);
					if (cacheStr != null) {
						// Analyze cache data
						final String cacheKey = param.getText();
						if (responseParser == null) {
							responseParser = new JsonResponseParser();
						}
						if (responseParser.parseResponse(2, cacheStr)) {
							final ItemInfo cacheItemInfo = responseParser.itemInfo;
							final Date baseDate = cache.getUpdateTime(cacheKey, request.code);
							// Check cache expire time
							final boolean hasExpired = isExpired(cacheItemInfo.contentExpire, cacheItemInfo.cachePolicy, baseDate);

							if (cache == null) {
								cache = new ResponseCache();
							}
							// Use the cached data if it has not expired
							if (!hasExpired) {
								isHandled = true;
								// Return id data
								final ItemInfo idItemInfo = ResponseCache.replaceIdData(infoItem, cacheItemInfo);
								if (idItemInfo != null) {
									// flagC marks an answer served from the cache.
									idItemInfo.flagC = true;
									if (responseParser == null) {
										responseParser = new JsonResponseParser();
									}
									responseParser.itemInfo = idItemInfo;
									callback.onResponse(responseParser);
									responseParser = null;
									break;
								}
								// Response: Notify error on home page
								notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_FAILURE_CONTENT_JSON_PARSE, null, 0);
								// isHandled is already true, so no network request follows this
								// failure.
								break;
							}
						}
						// Expired or unreadable: remove the content from cache and call the web service again
						final Iterator it = cache.entries.iterator();
						while (it.hasNext()) {
							final CacheEntry data = (CacheEntry) it.next();
							if (data.id.equals(cacheKey) && (data.type == request.code)) {
								cache.entries.remove(data);
								break;
							}
						}
					}
				}
				break;
			}
			if (!isHandled) {
				// Call web service
				if (useUniqueId) {
					final String uniqueId = param.label;
					resultFlag = false;
					final String msg = " startRequestContentData : Unique ID: " + uniqueId + " Code: " + (String) null;

					// The request runs on a new thread, and its result comes back through
					// listener.
					currentTask = new RequestTask(4, uniqueId, null, sourceId, listener, infoItem.serviceUrl, infoItem, null, clientId, timeout);
					new Thread(currentTask).start();
				} else {
					requestIdData(param.getText(), sourceId, infoItem.serviceUrl, infoItem);
				}
			}
		} else {
			// Illegal parameters.
			notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_ILLEGAL_PARAMS, null, 0);
		}
	}

	/**
	 * Always reports through a new Session with extraInfo null, and clears responseParser.
	 */
	public final void notifyFailure(ErrorType errorType, ResponseCode contentCode, RequestErrorCode connectCode, int statusCode) {
		String msg = " resultFailerModel : ERROR_TYPE: " + errorType + " ErrorCode Content: " + contentCode + " ErrorCode Conect: " + connectCode + " STATUS_CODE: " + statusCode;

		// Response: Notify error on home page

		final Session notifySession = new Session();
		notifySession.data.errorType = errorType;
		notifySession.data.contentCode = contentCode;
		notifySession.data.errorCode = connectCode;
		notifySession.data.detail = null;
		notifySession.data.status = statusCode;
		callback.onSession(notifySession);
		responseParser = null;
	}

	/**
	 * Run a request for id information.
	 *
	 * @param id
	 *            id.
	 * @param seq
	 *            Request sequence number.
	 * @param type
	 *            Type.
	 * @param infoItem
	 *            Home page information.
	 */
	public final void requestIdData(String id, String seq, String type, ItemInfo infoItem) {
		resultFlag = false;
		final String msg = " startRequestContentData : ID: " + id;

		// currentTask is replaced without aborting the previous task; only cancelRequest aborts,
		// and only the current one.
		currentTask = new RequestTask(2, -1, id, seq, listener, type, infoItem, null, clientId, timeout);
		new Thread(currentTask).start();
	}

	/**
	 * Abort the running request.
	 */
	public final boolean cancelRequest() {
		if (currentTask != null) {
			currentTask.abort();
		}
		String msg = "isResultFlag : " + resultFlag;

		// Returns false whether or not the request had finished.
		if (resultFlag) {
			return false;
		}
		return false;
	}
}
