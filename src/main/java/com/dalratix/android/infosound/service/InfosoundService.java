/*
 * Bridges bound clients to a ServiceTaskManager: each instance method packs its arguments into an
 * Object array and runs taskManager.executeCommand with a ServiceRequestType, then casts and
 * returns the result. Events go the other way. The task manager and the ServiceStateManager call
 * this object's listener and callback methods, which broadcast to every IInfosoundServiceCallback
 * in callbackList. Most of those broadcasts are filtered by comparing the string each callback's
 * getVersion() returns with one or more app names. Content results are also encrypted with a
 * per-app key and sent as a package-targeted broadcast Intent. onCreate wires the managers
 * together and onDestroy tears them down in a fixed order. The static methods at the end are the
 * entry points LocalServiceStub uses, and each one forwards to one instance method.
 */
package com.dalratix.android.infosound.service;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.IInfosoundServiceCallback;
import com.dalratix.android.infosound.service.api.IInfosoundServiceStub;
import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.util.AppInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.CryptoException;
import com.dalratix.android.infosound.service.util.Serializer;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.io.Serializable;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfosoundService extends Service implements ServiceStateListener, ServiceCallback {
	
	/**
	 * Created once per service instance with this service passed in; onBind hands this same object
	 * to every client that binds.
	 */
	private IInfosoundServiceStub binder = new LocalServiceStub(this);
	/**
	 * Assigned in onCreate and set to null in onDestroy. Every command method dereferences it
	 * without a check, so those methods may only run between the two lifecycle calls;
	 * isTaskManagerReady reports whether it is set.
	 */
	ServiceTaskManager taskManager;
	/**
	 * State source this service listens to. onCreate creates it and registers this service as a
	 * listener, and onDestroy removes that listener and drops the reference.
	 */
	ServiceStateManager serviceContainer;
	
	/**
	 * Every broadcast below runs inside synchronized (callbackList). RemoteCallbackList allows
	 * only one beginBroadcast/finishBroadcast pair at a time, so the lock keeps event threads from
	 * starting overlapping broadcasts.
	 */
	RemoteCallbackList callbackList = new RemoteCallbackList<IInfosoundServiceCallback>();
	
	/**
	 * Sends TYPE_VERIFY_CLIENT with the flag and client string as arguments. The command must
	 * return a non-null Integer, because the cast result is unboxed into an int. This is the
	 * method behind the static getClientListSerialNumberInternal entry point.
	 */
	final int verifyClient(String app, boolean flag, String client) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "verifyClient : " + app + " / " + flag;
		int result = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_VERIFY_CLIENT, app, new Object[]{flag, client});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "verifyClient ret : " + result;
		return result;
	}
	
	/**
	 * リスト型をコンマ区切りの単一文字列にします。
	 * @param list リスト
	 * @return コンマ区切りの文字列
	 */
	private static String joinList(List<?> list) {
		// Builds the joined text by string concatenation, putting a comma before every element
		// except the first. For example, ["a","b","c"] gives "a,b,c". A null or empty list gives
		// "", and elements are converted with string concatenation, so a null element appears as
		// "null". The result is used only to build log text.
		String result = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i != 0) {
					result += ",";
				}
				result += list.get(i);
			}
		}
		return result;
	}
	
	/**
	 * Passes the single type string as the only command argument and returns the task manager's
	 * list as it is, without copying or checking it.
	 */
	final List getContentIdList(String app, String type) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getContentIDList : " + app + " / " + type;
		List list = (List) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONTENTLIST, app, new Object[]{type});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getContentIDList ret : " + joinList(list);
		return list;
	}
	
	/**
	 * Same as getContentIdList, except that the whole types list is passed as one argument under
	 * TYPE_GET_CONTENTLIST_WITH_TYPE.
	 */
	final List getContentIdListWithTypes(String app, List types) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getContentIDList : " + app + " / " + types;
		List list = (List) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONTENTLIST_WITH_TYPE, app, new Object[]{types});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getContentIDList ret : " + joinList(list);
		return list;
	}
	
	/**
	 * The timeout is boxed as a Double in the argument array; getConnectionTimeout reads the value
	 * back as a Double.
	 */
	final void setConnectionTimeout(String app, double timeout) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setConnectionTimeout : " + app + " / " + timeout;
		taskManager.executeCommand(ServiceRequestType.TYPE_SET_CONNECTION_TIMEOUT, app, new Object[]{timeout});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	final void setCarrierFreq(String app, int frequency) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setCarrierFreq : " + app + " / " + frequency;
		taskManager.executeCommand(ServiceRequestType.TYPE_SET_CARRIER_FREQ, app, new Object[]{frequency});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * Does not wait for or return any result; it only queues the cancel command for this uniqueId
	 * and category pair.
	 */
	final void cancelRequestContentInfoWithUniqueId(String app, String uniqueId, String category) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "cancelRequsetContentInfo : " + app + " / " + uniqueId + " / " + category;
		taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID, app, new Object[]{uniqueId, category});
	}
	
	final void useSignalIntensity(String app, boolean use) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "useSignalIntensity : " + app + " / " + use;
		taskManager.executeCommand(ServiceRequestType.TYPE_USE_SIGNAL_INTENSITY, app, new Object[]{use});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * setPackage limits delivery to the one named package, so each app receives only its own
	 * result. The byte array can be null when encryptObjectForApp finds no key or fails, and in
	 * that case the extra carries null.
	 */
	private void sendContentResultIntent(String packageName, int httpResult, byte [] array) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "sendContentResultInfoIntent : " + packageName + " / " + httpResult + " / " + array;
		Intent intent = new Intent("com.dalratix.android.infosoundservice.intent.action.SEND_CONTENTINFO");
		intent.setPackage(packageName);
    	intent.putExtra("com.dalratix.android.infosoundservice.intent.extra.CONTENT_ID", httpResult);
    	intent.putExtra("com.dalratix.android.infosoundservice.intent.extra.CONTENT_INFO_RESULT", array);
    	sendBroadcast(intent);
	}
	
	/**
	 * True between onCreate and onDestroy, which are the only places that assign taskManager.
	 */
	final boolean isTaskManagerReady() {
		return taskManager != null;
	}
	
	/**
	 * Passes mode and option as two boxed Integers. The command must return a non-null Boolean,
	 * because it is unboxed.
	 */
	final boolean startRecording(String app, int mode, int option) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "startRecording : " + app + " / " + mode + " / " + option;
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_START_RECORDING, app, new Object[]{mode, option});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "startRecording ret : " + result;
		return result;
	}
	
	/**
	 * 文字列がリストに存在するかを判定します。
	 * @param query 文字列
	 * @param list リスト
	 * @return queryがlistに存在する場合は true
	 */
	private static boolean containsString(String query, List<String> list) {
		// Does a linear scan with String.equals and stops at the first match. For example, query
		// "b" with list ["a","b"] returns true at index 1. A null query or null list always gives
		// false, so callers that pass a null app or a null plane list treat the target as absent.
		boolean result = false;
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "isStringContains : " + query + " / " + list;
		if (query != null && list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(query)) {
					result = true;
					break;
				}
			}
		}
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "isStringContains ret : " + result;
		return result;
	}
	
	/**
	 * TYPE_ACTIVATE is expected to return a Key. That key is serialized with Serializer and
	 * returned to the caller as bytes, so the client receives the key used later for its encrypted
	 * content.
	 */
	final byte [] activate(String app, byte [] data, int type, String token) {
		return Serializer.serialize((Key) taskManager.executeCommand(ServiceRequestType.TYPE_ACTIVATE, app, new Object[]{data, type, token}));
	}
	
	/**
	 * Returns null in three cases: the object is not Serializable, the task manager has no key for
	 * the app, or Crypto throws. Callers pass that null on to callbacks and Intents unchanged. The
	 * IV string is the same literal used by getContentInfo, so the receiving app must decrypt with
	 * the same IV spec and its own key.
	 */
	private byte [] encryptObjectForApp(Object obj, String app) {
		byte [] array = null;
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "encryptObjectToSpecificApp : " + obj + " / " + app;
		Key k = taskManager.getKeyForApplication(app);
		if ((obj instanceof Serializable) && k != null) {
			try {
				// Only this path checks that the key is non-null before encrypting; the two
				// getContentInfo methods call Crypto directly with whatever key they get.
				array = Crypto.encryptObject(obj, k, Crypto.toIvSpec("012345678901234"));
			} catch (CryptoException e) {
				ThreadLog.describeWithThread("InfosoundService");
			}
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "encryptObjectToSpecificApp ret : " + array;
		} else {
			ThreadLog.describeWithThread("InfosoundService");
		}
		return array;
	}
	
	/**
	 * コンテンツを取得し、暗号化します。
	 * @param appId アプリID
	 * @return 暗号化されたコンテンツ
	 */
	final byte [] getContentInfo(String appId, int startIndex, int count) {
		// Runs TYPE_GET_CONTENTINFO synchronously and then encrypts the returned ApiResult with
		// the app's key. It returns null when the command yields null or when Crypto throws; the
		// exception is only printed.
		byte [] array = null;
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getContentInfo : " + appId + " / " + startIndex + " / " + count;
		ApiResult result = (ApiResult) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONTENTINFO, appId, new Object[]{startIndex, count});
		if (result != null) {
			Key k = taskManager.getKeyForApplication(appId);
			try {
				// Uses the same IV literal as encryptObjectForApp, so every encrypted payload this
				// service produces can be decrypted the same way.
				array = Crypto.encryptObject(result, k, Crypto.toIvSpec("012345678901234"));
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getContentInfo result : " + result;
		return array;
	}
	
	/**
	 * コンテンツを取得し、暗号化します。
	 * @param appId アプリID
	 * @param uniqueId ユニークID
	 * @return 暗号化されたコンテンツ
	 */
	final byte [] getContentInfoWithUniqueId(String appId, String uniqueId, String category, int count) {
		// Same flow as getContentInfo, but it selects content by uniqueId and category with a
		// count, under TYPE_GET_CONTENTINFO_WITH_UNIQUE_ID.
		byte [] array = null;
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getContentInfo : " + appId + " / " + uniqueId + " / " + category + " / " + count;
		ApiResult result = (ApiResult) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONTENTINFO_WITH_UNIQUE_ID, appId, new Object[]{uniqueId, category, count});
		if (result != null) {
			Key k = taskManager.getKeyForApplication(appId);
			try {
				array = Crypto.encryptObject(result, k, Crypto.toIvSpec("012345678901234"));
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getContentInfo result : " + result;
		return array;
	}
	
	/**
	 * アプリが対象リストに含まれない場合は、不正アクセスのエラーを設定したコンテンツ情報を返します。
	 */
	private static ApiResult getProperContentInfo(String app, List<String> apps, ApiResult result) {
		// If app is in apps, the same result object is returned. Otherwise it returns a new
		// ApiResult that copies only the result code, endpoint, path and token from the original
		// and carries ErrorParcel(7), so none of the original content goes to an app outside the
		// list. A null apps list counts as "not contained", so the error copy is returned.
		String strApps = joinList(apps);
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getProperContentInfoResult : " + app + " / " + strApps + " / " + result;
		boolean verified = containsString(app, apps);
		if (verified == false) {
			ApiResult np = new ApiResult(result.getResultCode(), result.getEndpoint(), result.getPath());
			np.setToken(result.getToken());
			np.setError(new ErrorParcel(7));
			result = np;
		}
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getProperContentInfoResult ret : " + result;
		return result;
	}

	/**
	 * Sends to every registered callback with no app filter; the error is serialized for each
	 * call. A RemoteException from one client is caught inside the loop so the rest are still
	 * notified, and finishBroadcast always runs after the loop.
	 */
	private void notifyServiceStateChanged(int code, int reason, ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "notifyServiceStateChanged : " + code + " / " + reason + " / " + error;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyServiceState to : "
									+ callback.getVersion();

					callback.onBlockReceived(code, reason, Serializer.serialize(error));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	/**
	 * Queues cancellation of a content-info request by numeric contentId; no result is returned.
	 */
	final void cancelRequestContentInfo(String app, int contentId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "cancelRequsetContentInfo : " + app + " / " + contentId;
		taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_REQUEST_GET_CONTENTINFO, app, new Object[]{contentId});
	}
	
	/**
	 * Asynchronous counterpart of getContentInfoWithUniqueId: it only queues the request, and the
	 * result reaches the client later through notifyResult(String, List, ApiResult).
	 */
	final void requestContentInfoWithUniqueId(String app, String uniqueId, String category, int count) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "requestContentInfo : " + app + " / " + uniqueId + " / " + category + " / " + count;
		taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID, app, new Object[]{uniqueId, category, count});
	}
	
	/**
	 * True only when the app is registered with the application manager and the task manager
	 * exists; both values are computed before they are combined.
	 */
	final boolean isActivatedAndReady(String app) {
		boolean activated = isActivated(app);
		boolean ready = isTaskManagerReady();
		return activated && ready;
	}
	
	final boolean startDetectData(String app, int mode, int option) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "startDetectData : " + app + " / " + mode + " / " + option;
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_START_DETECTDATA, app, new Object[]{mode, option});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "startDetectData ret : " + result;
		return result;
	}
	
	final boolean requestActivate(String app, byte [] data, int type, String token) {
		return (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_ACTIVATE, app, new Object[]{data, type, token});
	}
	
	/**
	 * Does not go through executeCommand. It reads the task manager's applicationManager store
	 * directly on the calling thread, and the answer is simply whether getFilteredPackage(app)
	 * returns a non-null entry.
	 */
	final boolean isActivated(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "isActivated : " + app;
		ServiceTaskManager manager = taskManager;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		logMessage = "isActivated : " + app;
		ApplicationManager wrapper = manager.applicationManager;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
		logMessage = "isActivated : " + app;
		// アプリケーション管理に登録されていればアクティベート済み
		boolean activated;
		if (wrapper.store.getFilteredPackage(app) != null) {
			activated = true;
		} else {
			activated = false;
		}
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
		logMessage = "isActivated ret : " + activated;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		logMessage = "isActivated ret " + activated;
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "isActivated ret : " + activated;
		return activated;
	}
	
	/**
	 * Unfiltered broadcast of a resolving-state change through onProgressReceived, with the error
	 * serialized for each callback; onResolveStateChanged is its only caller.
	 */
	private void notifyResolvingStateChanged(int state, int reason, ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "notifyResolvingStateChanged : " + state;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyResolvingState to : "
									+ callback.getVersion();

					callback.onProgressReceived(state, reason, Serializer.serialize(error));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	/**
	 * Queues removal of one content entry by contentId; no result is returned.
	 */
	final void removeContentInfo(String app, int contentId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "removeContentInfo : " + app + " / " + contentId;
		taskManager.executeCommand(ServiceRequestType.TYPE_REMOVE_CONTENT, app, new Object[]{contentId});
	}
	
	final boolean stopRecording(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "stopRecording : " + app;
		// An empty argument array is passed because the command needs only the app name.
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_STOP_RECORDING, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "stopRecording ret : " + result;
		return result;
	}
	
	final void setServiceQueryCacheSize(String app, int size) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setServiceQueryCacheSize : " + app + " / " + size;
		taskManager.executeCommand(ServiceRequestType.TYPE_SET_SERVICE_QUERY_CACHE_SIZE, app, new Object[]{size});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * Asynchronous counterpart of getContentInfo: it queues the request with startIndex and count,
	 * and the encrypted result arrives later through notifyResult(String, List, ApiResult).
	 */
	final void requestContentInfo(String app, int startIndex, int count) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "requestContentInfo : " + app + " / " + startIndex + " / " + count;
		taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO, app, new Object[]{startIndex, count});
	}
	
	final boolean stopDetectFromData(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "stopDetectFromData : " + app;
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_STOP_DETECTDATA, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "stopDetectFromData ret : " + result;
		return result;
	}
	
	/**
	 * Queues removal of all content for the app, with no arguments beyond the app name.
	 */
	final void removeAllContentInfo(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "removeAllContentInfo : " + app;
		taskManager.executeCommand(ServiceRequestType.TYPE_REMOVE_ALLCONTENT, app, new Object[0]);
	}
	
	final void setContentQueryCacheSize(String app, int size) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setContentQueryCacheSize : " + app + " / " + size;
		taskManager.executeCommand(ServiceRequestType.TYPE_SET_CONTENT_QUERY_CACHE_SIZE, app, new Object[]{size});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	final void updateServerList(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "updateServerList : " + app;
		taskManager.executeCommand(ServiceRequestType.TYPE_UPDATE_SERVERLIST, app, new Object[0]);
	}
	
	/**
	 * Starts a cache import for cacheId; completion is reported through notifyResult(int, int,
	 * int, String).
	 */
	final void startImportCache(String app, int cacheId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "startImportCache : " + app + " / " + cacheId;
		taskManager.executeCommand(ServiceRequestType.TYPE_START_IMPORT_CACHE, app, new Object[]{cacheId});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	final void cancelUpdateServerList(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "cancelUpdateServerList : " + app;
		taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_UPDATE_SERVERLIST, app, new Object[0]);
	}
	
	final void cancelImportCache(String app, int cacheId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "cancelImportCache : " + app + " / " + cacheId;
		taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_IMPORT_CACHE, app, new Object[]{cacheId});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * The command must return a non-null Long, because it is unboxed into the long return value.
	 */
	final long getLastServerListUpdatedTime(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getLastServerListUpdatedTime : " + app;
		Long time = (Long) taskManager.executeCommand(ServiceRequestType.TYPE_GET_LAST_SERVERLIST_UPDATED_TIME, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getLastServerListUpdatedTime ret : " + time;
		return time;
	}
	
	final void setDecoderType(String app, int decoderType) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setDecoderType : " + app + " / " + decoderType;
		taskManager.executeCommand(ServiceRequestType.TYPE_SET_DECODER_TYPE, app, new Object[]{decoderType});
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * The command must return a non-null Integer, because it is unboxed.
	 */
	final int getSignalIntensity(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getSignalIntensity : " + app;
		int result = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_SIGNAL_INTENSITY, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getSignalIntensity ret : " + result;
		return result;
	}
	
	final boolean isTimeShift(String app, int contentId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "isTimeShift : " + app + " / " + contentId;
		// Returns the boxed Boolean from TYPE_GET_TIME_SHIFT directly, which unboxes it on return.
		return (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_GET_TIME_SHIFT, app, new Object[]{contentId});
	}
	
	final int getActivationError(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getActivationError : " + app;
		int result = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_ACTIVATION_ERROR, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getActivationError ret : " + result;
		return result;
	}
	
	/**
	 * Returns the String from the command as it is, so null is passed through to the caller.
	 */
	final String getServiceStatus(String app, int serviceId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getServiceStatus : " + app + " / " + serviceId;
		String status = (String) taskManager.executeCommand(ServiceRequestType.TYPE_GET_SERVICE_STATUS, app, new Object[]{serviceId});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getServiceStatus ret : " + status;
		return status;
	}
	
	final int getServiceQueryCacheSize(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getServiceQueryCacheSize : " + app;
		int result = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_SERVICE_QUERY_CACHE_SIZE, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getServiceQueryCacheSize ret : " + result;
		return result;
	}
	
	final int getScrambleType(String app, int contentId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getScrambleType : " + app + " / " + contentId;
		return (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_SCRAMBLE_TYPE, app, new Object[]{contentId});
	}
	
	final int getContentQueryCacheSize(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getContentQueryCacheSize : " + app;
		int result = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONTENT_QUERY_CACHE_SIZE, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getContentQueryCacheSize ret : " + result;
		return result;
	}
	
	/**
	 * Passes serverId as the only argument and returns the command's Boolean, unboxed.
	 */
	final boolean removeServerData(String app, int serverId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "removeServerData : " + app + " / " + serverId;
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_REMOVE_SERVER_DATA, app, new Object[]{serverId});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "removeServerData ret : " + result;
		return result;
	}
	
	final void removeAllQueryCache(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "removeAllQueryCache : " + app;
		taskManager.executeCommand(ServiceRequestType.TYPE_REMOVE_ALL_QUERY_CACHE, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
	}
	
	/**
	 * The command must return a non-null Long. This method is reached through the static
	 * getClientListSerialInternal entry point.
	 */
	final long getClientListSerialNumber(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getClientListSerialNumber : " + app;
		long result = (Long) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CLIENT_LIST_SERIAL_NUMBER, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getClientListSerialNumber ret : " + result;
		return result;
	}
	
	final boolean cancelRequestActivate(String app) {
		// Cancels a pending requestActivate for the app and returns the command's Boolean.
		return (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_REQUEST_ACTIVATE, app, new Object[0]);
	}
	
	/**
	 * Refreshes the server token for the app; completion is reported later through notifyMessage,
	 * which calls onCompleted on the matching callback.
	 */
	final boolean updateServerToken(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "updateServerList : " + app;
		return (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_UPDATE_SERVERTOKEN, app, new Object[0]);
	}
	
	final boolean cancelUpdateServerToken(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "cancelUpdateServerList : " + app;
		return (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_CANCEL_UPDATE_SERVERTOKEN, app, new Object[0]);
	}
	
	final long getServerTokenSerialNumber(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getServerTokenSerialNumber : " + app;
		return (Long) taskManager.executeCommand(ServiceRequestType.TYPE_GET_SERVER_TOKEN_SERIAL_NUMBER, app, new Object[0]);
	}
	
	/**
	 * Reads back the value setConnectionTimeout stored; a null result would fail when it is
	 * unboxed to a double.
	 */
	final double getConnectionTimeout(String app) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getConnectionTimeout : " + app;
		double result = (Double) taskManager.executeCommand(ServiceRequestType.TYPE_GET_CONNECTION_TIMEOUT, app, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "getConnectionTimeout ret : " + result;
		return result;
	}
	
	/**
	 * 残りのPCMデータ取得数を返却します。
	 */
	public final int getRemainRequestedDetectDataSize(String appName) {
		ThreadLog.describeWithThread("InfosoundService");
		int dataSize = (Integer) taskManager.executeCommand(ServiceRequestType.TYPE_GET_REQUESTEDDETECTDATASIZE, appName, new Object[0]);
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "getRemainRequsetedDetectDataSize result = " + dataSize;
		return dataSize;
	}
	
	@Override
	public final void notifyState(int state) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onDecodeError : " + state;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyDecodeError to : "
									+ callback.getVersion();

					callback.onStatusChanged(state);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyResult(int code, int startIndex, int count, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onImportedCache : " + code + " / " + startIndex + " / " + count + " / " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList
						.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (plane == null || plane.equals(app)) {
						ThreadLog.describeWithThread("InfosoundService");
						logMessage = " notifyCacheImported to : "
										+ callback.getVersion();

						callback.onPositionChanged(code, startIndex, count);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void onResolveStateChanged(int state, int reason, ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onResolvingStateChagned : " + state;
		notifyResolvingStateChanged(state, reason, error);
	}
	
	@Override
	public final void notifyHistory(int istart, int count, List<String> plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onContentUpdated : " + istart + " / " + count + " / " + joinList(plane);
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					// containsString already returns false for a null app, so no separate null
					// check is needed here.
					if (containsString(app, plane)) {

						try {
							ThreadLog.describeWithThread("InfosoundService");
							logMessage = " notifyContentUpdated to : "
											+ callback.getVersion();

							callback.onVolumeChanged(istart, count);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}

	@Override
	public final void notifyCode(int result, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onSendVerifiedClientResult: " + result + " / " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (app != null) {
						if (app.equals(plane)) {

							try {
								ThreadLog.describeWithThread("InfosoundService");
								logMessage = " notifySendVerifiedClientResult to : "
												+ callback.getVersion();

								callback.onSelected(result);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyIdList(int cursor, List<String> plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onContentAdded : " + cursor;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (containsString(app, plane)) {
						try {
							ThreadLog.describeWithThread("InfosoundService");
							logMessage = " notifyContentAdd to : "
											+ callback.getVersion();

							callback.onStopped(cursor);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyError(ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onRecordingError : " + error;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyRecordingError to : "
									+ callback.getVersion();

					callback.onError(error);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void onServiceStateChanged(ServiceState state, int reason, ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onServiceStateChagned : " + state + " / " + reason + " / " + error;
		notifyServiceStateChanged(state.getCode(), reason, error);
	}
	
	@Override
	public final void notifyServerList(String param, List<String> plane, int index, int length, String name) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onWaitContentInfo : " + param + " / " + joinList(plane) + " / " + index + " / " + length + " / " + name;
		synchronized (callbackList) {
			final int count = callbackList.beginBroadcast();
			if (param != null) {
				plane = new ArrayList<String>();
				plane.add(param);
			}
			for (int k = 0; k < count; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (app != null) {
						if (containsString(app, plane)) {
							ThreadLog.describeWithThread("InfosoundService");
							logMessage = " notifyWaitContent callback to : "
											+ callback.getVersion();

							callback.onTitleChanged(index, length, name);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyResult(String param, List<String> plane, ApiResult resultParcel) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onSendContentInfo : " + param + " / " + joinList(plane) + " / " + resultParcel;
		synchronized (callbackList) {
			final int count = callbackList.beginBroadcast();
			// This local list of notified app names shadows the callbackList field, which is why
			// the field is reached through this.callbackList in the rest of the method.
			List<String> callbackList = new ArrayList<String>();
			if (param != null) {
				plane = new ArrayList<String>();
				plane.add(param);
			}
			for (int k = 0; k < count; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) this.callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (app != null) {
						ApiResult result;
						// Worked case: plane ["a"], token "b", callbacks "a" and "c". "a" is in
						// plane and receives the result; "c" is neither in plane nor equal to the
						// token, so continue skips it.
						if (!containsString(app, plane)) {
							if (!app.equals(resultParcel.getToken())) {
								continue;
							}
							ErrorParcel error = resultParcel.getError();
							if (error == null || error.getCode() != 1) {
								result = ServiceTaskManager.convertToErrorResult(resultParcel);
							} else {
								result = resultParcel;
							}
						} else {
							result = resultParcel;
						}
						// Each receiving app gets the result encrypted with its own key. The array
						// can be null if that app has no key, and it is still delivered.
						final byte [] array = encryptObjectForApp(result, app);
						ThreadLog.describeWithThread("InfosoundService");
						logMessage = " notifySendContent callback to : "
										+ callback.getVersion();

						// Every callback-notified app gets both the onChunkReceived call and the
						// targeted Intent. Recording the name afterwards keeps the loop below from
						// sending that app a second Intent.
						callback.onChunkReceived(result.getResultCode(), array);
						sendContentResultIntent(app, result.getResultCode(), array);
						callbackList.add(app);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			this.callbackList.finishBroadcast();
			
			// コールバックで通知していないアプリにはIntentで通知する
			List<String> ins = new ArrayList<String>();
			// param and the token are the only candidates for Intent-only delivery. Null entries
			// are skipped, and so is any app already notified through a callback.
			ins.add(param);
			ins.add(resultParcel.getToken());
			for (int k = 0; k < ins.size(); k++) {
				String e = ins.get(k);
				if (e != null && !containsString(e, callbackList)) {
					// Continuing the worked case, "b" was not notified by callback and is not in
					// plane, so it gets the error copy from getProperContentInfo encrypted with
					// its own key. If "b" had been in plane, it would get the unchanged result.
					ApiResult result = getProperContentInfo(e, plane, resultParcel);
					byte [] array = encryptObjectForApp(result, e);
					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifySendContent Intent to : "
									+ e;

					sendContentResultIntent(e, result.getResultCode(), array);
				}
			}
		}
	}
	
	@Override
	public final void notifyKey(Key k, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onChangeKey: " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			byte [] array = Serializer.serialize(k);
			for (int i = 0; i < N; i++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(i);
				try {
					String app = callback.getVersion();
					if (app != null) {

						if (app.equals(plane)) {
							try {
								ThreadLog.describeWithThread("InfosoundService");
								logMessage = " notifyKeyChanged to : "
												+ callback.getVersion();

								callback.onPacketReceived(array);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyFlag(boolean test, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onRegisterdApplication: " + test + " / " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(i);
				try {
					String app = callback.getVersion();
					if (app != null) {

						if (app.equals(plane)) {
							try {
								ThreadLog.describeWithThread("InfosoundService");
								logMessage = " notifyRegisterdApplication to : "
												+ callback.getVersion();

								callback.onPlayingChanged(test);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyData(byte [] array, List<String> plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onContentAddedWithPayLoad: " + Arrays.toString(array);
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(i);
				try {
					String app = callback.getVersion();
					if (containsString(app, plane)) {
						try {
							ThreadLog.describeWithThread("InfosoundService");
							logMessage = " notifyContentAddWithPayLoad to : "
											+ callback.getVersion();

							callback.onDataReceived(array);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyIds(int [] array, List<String> plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onContentDeleted : " + Arrays.toString(array) + " / " + joinList(plane);
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(i);
				try {
					String app = callback.getVersion();
					if (containsString(app, plane)) {
						try {
							ThreadLog.describeWithThread("InfosoundService");
							logMessage = " notifyContentDeleted to : "
											+ callback.getVersion();

							callback.onListChanged(array);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	/**
	 * アプリ情報設定。
	 * @param app アプリID
	 * @return 設定結果
	 */
	public final boolean setApplicationInfo(String app, String model, String name, String shortName) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "setApplicationInfo : " + app + " / " + model + " / " + name + " / " + shortName;
		boolean result = (Boolean) taskManager.executeCommand(ServiceRequestType.TYPE_SET_APPINFO, app, new Object[]{model, name, shortName});
		ThreadLog.describeWithThread("InfosoundService");
		logMessage = "setApplicationInfo ret : " + result;
		return result;
	}
	
	/**
	 * PCMデータを渡して検出を要求します。
	 * @param appName アプリ名
	 * @param data PCMデータ
	 * @return 成功なら true
	 */
	public final boolean requestDetectFromByteData(String appName, byte [] data) {
		synchronized(this) {
			ThreadLog.describeWithThread("InfosoundService");
			String logMessage = "requestDetectFromByteData : " + data.length;
			boolean result = (Boolean)taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_DETECTDATA_BYTE, appName, new Object[]{data});
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "requestDetectFromByteData result : " + result;
			return result;
		}
	}
	
	/**
	 * Same as requestDetectFromByteData, but for char samples under TYPE_REQUEST_DETECTDATA_CHAR;
	 * it holds the same lock.
	 */
	public final boolean requestDetectFromCharData(String appName, char [] data) {
		synchronized(this) {
			ThreadLog.describeWithThread("InfosoundService");
			String logMessage = "requestDetectFromCharData : " + data.length;
			boolean result = (Boolean)taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_DETECTDATA_CHAR, appName, new Object[]{data});
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "requestDetectFromCharData result : " + result;
			return result;
		}
	}
	
	/**
	 * Float-sample variant; it shares the lock on this with the other data-submission methods.
	 */
	public final boolean requestDetectFromFloatData(String appName, float [] data) {
		synchronized(this) {
			ThreadLog.describeWithThread("InfosoundService");
			String logMessage = "requestDetectFromFloatData : " + data.length;
			boolean result = (Boolean)taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_DETECTDATA_FLOAT, appName, new Object[]{data});
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "requestDetectFromFloatData result : " + result;
			return result;
		}
	}
	
	/**
	 * Int-sample variant under TYPE_REQUEST_DETECTDATA_INT; it shares the same lock.
	 */
	public final boolean requestDetectFromIntData(String appName, int [] data) {
		synchronized(this) {
			ThreadLog.describeWithThread("InfosoundService");
			String logMessage = "requestDetectFromIntData : " + data.length;
			boolean result = (Boolean)taskManager.executeCommand(ServiceRequestType.TYPE_REQUEST_DETECTDATA_INT, appName, new Object[]{data});
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "requestDetectFromIntData result : " + result;
			return result;
		}
	}
	
	@Override
	public final void notifyProgress(int result) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onUpdatedServerList : " + result;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyUpdatedServerList to : "
									+ callback.getVersion();

					callback.onPaused(result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyDetail(int code, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onActivated: " + code + " / " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (app != null) {

						if (app.equals(plane)) {
							try {
								ThreadLog.describeWithThread("InfosoundService");
								logMessage = " notifyActivated to : "
												+ callback.getVersion();

								callback.onRemoved(code);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyFailure(ErrorParcel error) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onDetectingError : " + error;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {

					ThreadLog.describeWithThread("InfosoundService");
					logMessage = " notifyDetectingError to : "
									+ callback.getVersion();

					callback.onErrorCleared(error);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}
	
	@Override
	public final void notifyCancel(int id) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onUninstallAppCommandEnd : " + id;
		stopSelf(id);
	}

	@Override
	public final void notifyMessage(int code, String plane) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onUpdatedServerToken: " + code + " / " + plane;
		synchronized (callbackList) {
			final int N = callbackList.beginBroadcast();
			for (int k = 0; k < N; k++) {
				IInfosoundServiceCallback callback = (IInfosoundServiceCallback) callbackList.getBroadcastItem(k);
				try {
					String app = callback.getVersion();
					if (app != null) {

						if (app.equals(plane)) {
							try {
								ThreadLog.describeWithThread("InfosoundService");
								logMessage = " notifyUpdateServerToken to : "
												+ callback.getVersion();

								callback.onCompleted(code);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		AppInfo.init(this);
		ThreadLog.describeWithThread("InfosoundService");
		if (AppInfo.isDebuggable() && "com.dalratix.android.infosound.service".equals(getPackageName())) {
			Debug.waitForDebugger();
		}
		super.onCreate();
		// The order matters. The state manager must exist and have this service as a listener
		// before the task manager, which receives it, is built. Setting manager.listener last
		// routes the task manager's events into this class's ServiceCallback methods.
		serviceContainer = new ServiceStateManager();
		serviceContainer.listeners.add(this);
		taskManager = new ServiceTaskManager(this, serviceContainer);
		ServiceTaskManager manager = taskManager;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		String logMessage = "registerCallback : " + this;
		manager.listener = this;
	}

	@Override
	public void onDestroy() {
		ThreadLog.describeWithThread("InfosoundService");
		ServiceTaskManager manager = taskManager;
		// A null app is passed because this stop applies to recording as a whole rather than to
		// one client.
		manager.executeCommand(ServiceRequestType.TYPE_FORCE_STOP_RECORDING, null, new Object[0]);
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		// 実行中のコマンドをすべてキャンセルする
		synchronized (manager.taskList) {
			ThreadLog.describeWithThread("InfosoundServiceTaskManager");
			// The loop iterates over a copy so that task cancel calls which change taskList cannot
			// disturb it; the real list is cleared afterwards while the lock is still held.
			for (InfosoundServiceTask command : new ArrayList<InfosoundServiceTask>(manager.taskList)) {
				if (command != null) {
					ThreadLog.describeWithThread("InfosoundServiceTaskManager");
					String cancelMessage = "cancelAllCommand cancel : " + command;
					command.cancel();
				}
			}
			manager.taskList.clear();
		}
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		// shutdownNow drops queued work and interrupts running tasks, so no new events should
		// arrive once the callbacks are killed below.
		manager.executor.shutdownNow();
		synchronized (callbackList) {
			// kill unregisters every callback; broadcasts that start after this reach no one.
			callbackList.kill();
		}
		serviceContainer.listeners.remove(this);
		serviceContainer = null;
		ServiceTaskManager currentManager = taskManager;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		String logMessage = "unRegisterCallback : " + this;
		// The listener is cleared only if it still points at this service, so a listener set by
		// another owner is kept.
		if (currentManager.listener == this) {
			currentManager.listener = null;
		}
		taskManager = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ThreadLog.describeWithThread("InfosoundService");
		String logMessage = "onStartCommand startId:" + startId;
		if (intent != null) {
			String action = intent.getAction();
			ThreadLog.describeWithThread("InfosoundService");
			logMessage = "intent.getAction(): " + action;
			// アプリのアンインストール・データ消去時はそのアプリの情報を削除する
			if ("com.dalratix.android.infosoundservice.servic.ACTION_APP_UNINSTALLED".equals(action)
					|| "com.dalratix.android.infosoundservice.servic.ACTION_APP_DATA_CLEARED".equals(action)) {
				// For these two actions the Intent must carry a data URI. getSchemeSpecificPart
				// strips the scheme, so "package:x.y" yields "x.y". The startId travels as the
				// command argument so that notifyCancel can later call stopSelf(startId).
				String packageName = intent.getData().getSchemeSpecificPart();
				taskManager.executeCommand(ServiceRequestType.TYPE_UNINSTALL_APP, packageName, new Object[]{startId});
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returns Service's default result, which is false, so onRebind is not requested when
		// clients bind again.
		return super.onUnbind(intent);
	}

	/*
	 * The static entry points LocalServiceStub calls: each one runs the instance method of the
	 * same job on the given service.
	 */

	static boolean isSessionValid(InfosoundService service, String app) {
		// Requires both activation and a live task manager; see isActivatedAndReady.
		return service.isActivatedAndReady(app);
	}

	static boolean checkActivated(InfosoundService service, String app) {
		return service.isActivated(app);
	}

	static List queryContentIdList(InfosoundService service, String app, String type) {
		return service.getContentIdList(app, type);
	}

	static List queryContentIdListForCriteria(InfosoundService service, String app, List types) {
		return service.getContentIdListWithTypes(app, types);
	}

	static void applyConnectionTimeout(InfosoundService service, String app, double timeout) {
		service.setConnectionTimeout(app, timeout);
	}

	static double getConnectionTimeoutInternal(InfosoundService service, String app) {
		return service.getConnectionTimeout(app);
	}

	static void cancelContentInfoRequest(InfosoundService service, String app, int contentId) {
		service.cancelRequestContentInfo(app, contentId);
	}

	static void cancelContentInfoRequestWithUniqueId(InfosoundService service, String app, String uniqueId, String category) {
		service.cancelRequestContentInfoWithUniqueId(app, uniqueId, category);
	}

	static void setUseSignalIntensity(InfosoundService service, String app, boolean use) {
		service.useSignalIntensity(app, use);
	}

	static int getSignalIntensityInternal(InfosoundService service, String app) {
		return service.getSignalIntensity(app);
	}

	static void applyCarrierFreq(InfosoundService service, String app, int frequency) {
		service.setCarrierFreq(app, frequency);
	}

	static void setDecoderTypeInternal(InfosoundService service, String app, int decoderType) {
		service.setDecoderType(app, decoderType);
	}

	static boolean startRecordingInternal(InfosoundService service, String app, int mode, int option) {
		return service.startRecording(app, mode, option);
	}

	static boolean stopRecordingInternal(InfosoundService service, String app) {
		return service.stopRecording(app);
	}

	static boolean startDetectFromDataInternal(InfosoundService service, String app, int mode, int option) {
		return service.startDetectData(app, mode, option);
	}

	static boolean stopDetectFromDataInternal(InfosoundService service, String app) {
		return service.stopDetectFromData(app);
	}

	/**
	 * The arguments named timeout and clientList here become activate's type and token parameters,
	 * in that order.
	 */
	static byte [] activateInternal(InfosoundService service, String app, byte [] data, int timeout, String clientList) {
		return service.activate(app, data, timeout, clientList);
	}

	/**
	 * The arguments are passed in the same order as activateInternal, but the command only queues
	 * the activation and returns whether the request was accepted.
	 */
	static boolean requestActivationInternal(InfosoundService service, String app, byte [] data, int timeout, String clientList) {
		return service.requestActivate(app, data, timeout, clientList);
	}

	static boolean cancelRequestActivationInternal(InfosoundService service, String app) {
		return service.cancelRequestActivate(app);
	}

	static int getActivationErrorInternal(InfosoundService service, String app) {
		return service.getActivationError(app);
	}

	/**
	 * Despite its name, this entry point runs verifyClient, passing useServerList as the flag and
	 * clientList as the client string, and returns its int result.
	 */
	static int getClientListSerialNumberInternal(InfosoundService service, String app, boolean useServerList, String clientList) {
		return service.verifyClient(app, useServerList, clientList);
	}

	/**
	 * This is the entry point that actually returns the client list serial number, as a long.
	 */
	static long getClientListSerialInternal(InfosoundService service, String app) {
		return service.getClientListSerialNumber(app);
	}

	/**
	 * contentId and fetchMode are passed positionally as getContentInfo's startIndex and count.
	 */
	static byte [] fetchContentInfo(InfosoundService service, String app, int contentId, int fetchMode) {
		return service.getContentInfo(app, contentId, fetchMode);
	}

	/**
	 * fetchMode is passed as getContentInfoWithUniqueId's count argument.
	 */
	static byte [] fetchContentInfoWithUniqueId(InfosoundService service, String app, String uniqueId, String category, int fetchMode) {
		return service.getContentInfoWithUniqueId(app, uniqueId, category, fetchMode);
	}

	/**
	 * contentId and fetchMode become requestContentInfo's startIndex and count.
	 */
	static void requestContentInfoInternal(InfosoundService service, String app, int contentId, int fetchMode) {
		service.requestContentInfo(app, contentId, fetchMode);
	}

	/**
	 * fetchMode is passed as requestContentInfoWithUniqueId's count argument.
	 */
	static void requestContentInfoWithUniqueIdInternal(InfosoundService service, String app, String uniqueId, String category, int fetchMode) {
		service.requestContentInfoWithUniqueId(app, uniqueId, category, fetchMode);
	}

	static void removeContentInfoInternal(InfosoundService service, String app, int contentId) {
		service.removeContentInfo(app, contentId);
	}

	static void removeAllContentInfoInternal(InfosoundService service, String app) {
		service.removeAllContentInfo(app);
	}

	/**
	 * Returns the unboxed TYPE_GET_TIME_SHIFT result for the given contentId.
	 */
	static boolean isTimeShiftInternal(InfosoundService service, String app, int contentId) {
		return service.isTimeShift(app, contentId);
	}

	/**
	 * Returns the unboxed TYPE_GET_SCRAMBLE_TYPE result for the given contentId.
	 */
	static int getScrambleTypeInternal(InfosoundService service, String app, int contentId) {
		return service.getScrambleType(app, contentId);
	}

	static void applyServiceQueryCacheSize(InfosoundService service, String app, int size) {
		service.setServiceQueryCacheSize(app, size);
	}

	static int getServiceQueryCacheSizeInternal(InfosoundService service, String app) {
		return service.getServiceQueryCacheSize(app);
	}

	static void applyContentQueryCacheSize(InfosoundService service, String app, int size) {
		service.setContentQueryCacheSize(app, size);
	}

	static int getContentQueryCacheSizeInternal(InfosoundService service, String app) {
		return service.getContentQueryCacheSize(app);
	}

	static void removeAllQueryCacheInternal(InfosoundService service, String app) {
		service.removeAllQueryCache(app);
	}

	/**
	 * Starts the cache import whose progress comes back through notifyResult(int, int, int,
	 * String).
	 */
	static void startImportCacheInternal(InfosoundService service, String app, int cacheId) {
		service.startImportCache(app, cacheId);
	}

	static void cancelImportCacheInternal(InfosoundService service, String app, int cacheId) {
		service.cancelImportCache(app, cacheId);
	}

	static void updateServerListInternal(InfosoundService service, String app) {
		service.updateServerList(app);
	}

	static void cancelUpdateServerListInternal(InfosoundService service, String app) {
		service.cancelUpdateServerList(app);
	}

	static long getLastServerListUpdatedTimeInternal(InfosoundService service, String app) {
		return service.getLastServerListUpdatedTime(app);
	}

	/**
	 * Completion of the token update is reported later through notifyMessage.
	 */
	static boolean updateServerTokenInternal(InfosoundService service, String app) {
		return service.updateServerToken(app);
	}

	static boolean cancelUpdateServerTokenInternal(InfosoundService service, String app) {
		return service.cancelUpdateServerToken(app);
	}

	static long getServerTokenSerialNumberInternal(InfosoundService service, String app) {
		return service.getServerTokenSerialNumber(app);
	}

	/**
	 * Returns whatever string getServiceStatus gets from the task manager, including null.
	 */
	static String getServiceStatusInternal(InfosoundService service, String app, int serviceId) {
		return service.getServiceStatus(app, serviceId);
	}

	/**
	 * Returns the unboxed TYPE_REMOVE_SERVER_DATA result for the given serverId.
	 */
	static boolean removeServerDataInternal(InfosoundService service, String app, int serverId) {
		return service.removeServerData(app, serverId);
	}
	
}
