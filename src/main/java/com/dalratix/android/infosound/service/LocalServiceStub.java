/*
 * Exposes the Infosound service API to local callers by implementing IInfosoundServiceStub and
 * forwarding each call to InfosoundService, passing along the one service instance held in the
 * service field. Most calls are gated first: per-app operations check
 * InfosoundService.isSessionValid for the given app ID, while activation, application-info and
 * server-data removal check service.isTaskManagerReady instead. A failed gate returns a fixed
 * value (null, false, 0, -1L or 3) or, for void methods, simply returns. Some getters and setters,
 * such as the cache-size and connection-timeout ones, forward with no gate at all. Callback
 * registration is the only shared state changed directly here, through service.callbackList under
 * that list's monitor, and every overridden method first records the calling thread via
 * ThreadLog.describeWithThread.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.IInfosoundServiceCallback;
import com.dalratix.android.infosound.service.api.IInfosoundServiceStub;
import com.dalratix.android.infosound.service.util.AppInfo;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

/**
 * Holds no state of its own beyond the service reference, so each result depends on
 * InfosoundService state; the class and all its methods are final, so the gating below cannot be
 * overridden.
 */
final class LocalServiceStub extends IInfosoundServiceStub {
	/**
	 * Set once by the constructor and passed as the first argument to each static InfosoundService
	 * helper; its callbackList, serviceContainer and isTaskManagerReady are also used directly by
	 * methods here.
	 */
	final InfosoundService service;
	/**
	 * Only this package constructs instances: InfosoundService makes the one it binds.
	 */
	LocalServiceStub(InfosoundService service) {
		this.service = service;
		}

	@Override
	public final String getServiceVersion() {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");

		// Needs no session or readiness gate, since the version comes from AppInfo rather than
		// from the bound service.
		return AppInfo.getVersion();
		}

	@Override
	public final List getContentIDList(String appID, String key) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getContentIDList : " + appID + " / " + key;

		// An invalid session yields null rather than an empty list, so callers must null-check the
		// result before iterating it.
		if (!InfosoundService.isSessionValid(service, appID)) {
			return null;
			}
		return InfosoundService.queryContentIdList(service, appID, key);
		}
	
	@Override
	public final List getContentIDListForCriteria(String appID, List criteria) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getContentIDList : " + appID + " / " + criteria;

		// Same null-on-invalid-session contract as getContentIDList; the criteria list is passed
		// to the helper as given.
		if (!InfosoundService.isSessionValid(service, appID)) {
			return null;
			}
		return InfosoundService.queryContentIdListForCriteria(service, appID, criteria);
		}

	@Override
	public final void setConnectionTimeout(String appID, double timeout_s) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setConnectionTimeout : " + appID + " / " + timeout_s;

		// No session check, unlike the cancel and query methods: the timeout is forwarded for the
		// app ID whatever its session state, and getConnectionTimeout reads it back just as
		// ungated.
		InfosoundService.applyConnectionTimeout(service, appID, timeout_s);
		}

	@Override
	public final void cancelRequestContentInfo(String appID, int token) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelReqestContentInfo : " + appID + " / " + token;

		// Cancelling for an invalid session is silently dropped; being void, the method gives the
		// caller no sign either way.
		if (InfosoundService.isSessionValid(service, appID)) {
			InfosoundService.cancelContentInfoRequest(service, appID, token);
			}
		}

	@Override
	public final void cancelRequestContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelReqestContentInfoWithUniqueId : " + appID + " / " + contentIdUniqueId + " / " + serverType;

		// Same silent no-op on an invalid session as the token-based cancel above.
		if (InfosoundService.isSessionValid(service, appID)) {
			InfosoundService.cancelContentInfoRequestWithUniqueId(service, appID, contentIdUniqueId, serverType);
			}
		}

	@Override
	public final void useSignalIntensity(String appID, boolean used) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "useSignalIntensity : " + appID + " / " + used;

		// Only a valid session can change this setting; getSignalIntensity reads the intensity
		// itself behind the same gate.
		if (InfosoundService.isSessionValid(service, appID)) {
			InfosoundService.setUseSignalIntensity(service, appID, used);
			}
		}
	
	@Override
	public final boolean startRecordingWithoutCarrierFreq(String appID, int microphoneType, int maxDetectionTimeMsec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "startRecordingWithoutCarrierFreq : " + appID + " / " + microphoneType + " / " + maxDetectionTimeMsec;

		// Invalid session returns false before any recording call; a valid one starts recording
		// without calling applyCarrierFreq, unlike startRecording.
		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		else {
			boolean ret = InfosoundService.startRecordingInternal(service, appID, microphoneType, maxDetectionTimeMsec);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "startRecordingWithoutCarrierFreq result :" + ret;
			return ret;
			}
		}

	@Override
	public final boolean startRecording(String appID, int microphoneType, int carrierFreq, int maxDetectionTimeMsec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "startRecording : " + appID + " / " + microphoneType + " / " + carrierFreq + " / " + maxDetectionTimeMsec;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		else {
			// The frequency is applied first, then recording starts; a false result from
			// startRecordingInternal does not undo the frequency change, because applyCarrierFreq
			// has already run.
			InfosoundService.applyCarrierFreq(service, appID, carrierFreq);
			boolean ret = InfosoundService.startRecordingInternal(service, appID, microphoneType, maxDetectionTimeMsec);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "startRecording result :" + ret;
			return ret;
			}
		}

	@Override
	public final boolean isActivated(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "isActivated * " + appID;

		// Gated on task-manager readiness, not on a session; when not ready it returns false,
		// which a caller cannot tell apart from a false coming from checkActivated.
		if (service.isTaskManagerReady()) {
			boolean ret = InfosoundService.checkActivated(service, appID);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "isActivated result :" + ret;
			return ret;
			}
		else {
			return false;
			}
		}

	@Override
	public final boolean registerCallback(String appID, IInfosoundServiceCallback callback) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "registerCallback : " + appID + " / " + callback;
		
		// A null callback is rejected with false; any non-null one returns true after
		// registration, and appID plays no part in registering it.
		if (callback == null) {
			return false;
			}
		// Locked on callbackList so a registration cannot interleave with unregisterCallback,
		// which takes the same monitor.
		synchronized (service.callbackList) {
			service.callbackList.register(callback);
			}
		return true;
		}

	@Override
	public final boolean setApplicationInfo(String type, String clientName, String aplicationName, String settingData) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setApplicationInfo : " + type + " / " + clientName + " / " + aplicationName + " / " + settingData;

		// Requires a ready task manager; otherwise it returns false and the four values never
		// reach the service.
		if (!service.isTaskManagerReady()) {
			return false;
			}
		boolean ret = service.setApplicationInfo(type, clientName, aplicationName, settingData);
		return ret;
		}

	@Override
	public final boolean requestDetectFromCharData(String appID, char[] data) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		// data must be non-null: its length is read here, before the session check, so a null
		// array throws NullPointerException even when the session is invalid.
		String message = "requestDetectFromCharData : " + data.length;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		// Forwards to an instance method on service rather than to a static InfosoundService
		// helper, as do the other requestDetectFrom*Data methods.
		boolean ret = service.requestDetectFromCharData(appID, data);
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String resultMessage = "requestDetectFromCharData result : " + ret;
		return ret;
		}

	@Override
	public final boolean requestDetectFromFloatData(String appID, float[] data) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		// As with the char variant, data.length is read before the session gate, so null data
		// throws first.
		String message = "requestDetectFromFloatData : " + data.length;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		boolean ret = service.requestDetectFromFloatData(appID, data);
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String resultMessage = "requestDetectFromFloatData result : " + ret;
		return ret;
		}

	@Override
	public final boolean requestDetectFromIntData(String appID, int[] data) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		// Same precondition as the other requestDetectFrom*Data methods: a null array throws
		// before the session check.
		String message = "requestDetectFromIntData : " + data.length;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		boolean ret = service.requestDetectFromIntData(appID, data);
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String resultMessage = "requestDetectFromIntData result : " + ret;
		return ret;
		}

	@Override
	public final byte[] getContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType, int token) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getContentInfoWithUniqueId : " + appID + " / " + contentIdUniqueId + " / " + serverType + " / " + token;
		
		// An invalid session returns null without calling fetchContentInfoWithUniqueId.
		if (!InfosoundService.isSessionValid(service, appID)) {
			return null;
			}
		else {
			byte[] ret = InfosoundService.fetchContentInfoWithUniqueId(service, appID, contentIdUniqueId, serverType, token);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "getContentInfo result : " + ret;
			return ret;
			}
		}

	@Override
	public final boolean startDetectFromDataWithoutCarrierFreq(String appID, int detectType, int maxDetectionTimeMsec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "startDetectFromDataWithoutCarrierFreq : " + appID + " / " + detectType + " / " + maxDetectionTimeMsec;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		else {
			// Starts detection without calling applyCarrierFreq first, unlike startDetectFromData.
			boolean ret = InfosoundService.startDetectFromDataInternal(service, appID, detectType, maxDetectionTimeMsec);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "startDetectFromDataWithoutCarrierFreq result :" + ret;
			return ret;
			}
		}

	@Override
	public final boolean startDetectFromData(String appID, int detectType, int carrierFreq, int maxDetectionTimeMsec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "startDetectFromData : " + appID + " / " + detectType + " / " + maxDetectionTimeMsec;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		else {
			// As in startRecording, the frequency is applied before detection starts and stays
			// applied even if startDetectFromDataInternal returns false.
			InfosoundService.applyCarrierFreq(service, appID, carrierFreq);
			boolean ret = InfosoundService.startDetectFromDataInternal(service, appID, detectType, maxDetectionTimeMsec);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "startDetectFromData result :" + ret;
			return ret;
			}
		}

	@Override
	public final boolean requestDetectFromByteData(String appID, byte[] data) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		// data.length is read before the session gate here too, so null data throws
		// NullPointerException.
		String message = "requestDetectFromByteData : " + data.length;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return false;
			}
		boolean ret = service.requestDetectFromByteData(appID, data);
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String resultMessage = "requestDetectFromByteData result : " + ret;
		return ret;
		}

	@Override
	public final byte[] activate(String appID, byte[] activationData) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "activate : " + appID;

		if (service.isTaskManagerReady()) {
			// Passes -1 for the duration and null for the client list; activateWithTimeout and
			// activateWithClientList call the same helper with caller-supplied values, so all
			// three share one code path.
			byte[] ret = InfosoundService.activateInternal(service, appID, activationData, -1, null);
			return ret;
			}
		else {
			return null;
			}
		}

	@Override
	public final byte[] activateWithTimeout(String appID, byte[] activationData, int activationDurationSec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "activateWithTimeout : " + appID;

		if (service.isTaskManagerReady()) {
			// Same helper as activate, with the caller's duration in place of -1 and still a null
			// client list.
			byte[] ret = InfosoundService.activateInternal(service, appID, activationData, activationDurationSec, null);
			return ret;
			}
		else {
			return null;
			}
		}

	@Override
	public final boolean requestActivation(String appID, byte[] activationData, int activationDurationSec) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "requestActivation : " + appID;

		if (!service.isTaskManagerReady()) {
			return false;
			}
		// Returns the boolean from requestActivationInternal rather than the byte array
		// activateInternal yields; the client list is null here and caller-supplied in
		// requestActivationWithClientList.
		boolean ret = InfosoundService.requestActivationInternal(service, appID, activationData, activationDurationSec, null);
		return ret;
		}

	@Override
	public final byte[] activateWithClientList(String appID, byte[] activationData, int activationDurationSec, String clientList) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "activateWithClientList : " + appID;

		if (!service.isTaskManagerReady()) {
			return null;
			}
		// The one activate form that passes both a caller duration and a client list; not ready
		// returns null, like the other activate forms.
		byte[] ret = InfosoundService.activateInternal(service, appID, activationData, activationDurationSec, clientList);
		return ret;
		}

	@Override
	public final boolean requestActivationWithClientList(String appID, byte[] activationData, int activationDurationSec, String clientList) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "requestActivation : " + appID;

		if (!service.isTaskManagerReady()) {
			return false;
			}
		boolean ret = InfosoundService.requestActivationInternal(service, appID, activationData, activationDurationSec, clientList);
		return ret;
		}

	@Override
	public final int getClientListSerialNumberForName(String appID, String clientListName) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getClientListSerialNumber : " + appID;
		// No gate: looks up a named list with useServerList fixed to false, whereas
		// getClientListSerialNumberWithFlag passes the caller's flag and a null name.
		int ret = InfosoundService.getClientListSerialNumberInternal(service, appID, false, clientListName);
		return ret;
		}

	@Override
	public final int getClientListSerialNumberWithFlag(String appID, boolean useServerList) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getClientListSerialNumber : " + appID;

		int ret = InfosoundService.getClientListSerialNumberInternal(service, appID, useServerList, null);
		return ret;
		}

	@Override
	public final int getRemainRequestedDetectDataSize(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		// An invalid session reports 0 without consulting the service.
		if (!InfosoundService.isSessionValid(service, appID)) {
			return 0;
			}
		else {
			int ret = service.getRemainRequestedDetectDataSize(appID);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "getRemainRequsetedDetectDataSize result : " + ret;
			return ret;
			}
		}

	@Override
	public final void setServiceQueryCacheSize(String appID, int size) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setServiceQueryCacheSize : " + appID;
				
		// Forwarded with no session check, as is setContentQueryCacheSize; the stub does not check
		// the size's range.
		InfosoundService.applyServiceQueryCacheSize(service, appID, size);
		}

	@Override
	public final void stopRecording(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "stopRecording : " + appID;

		// An invalid session returns silently without calling stopRecordingInternal, leaving
		// recording untouched.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		InfosoundService.stopRecordingInternal(service, appID);
		}

	@Override
	public final byte[] getContentInfo(String contentIdUniqueId, int serverType, int token) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getContentInfo : " + contentIdUniqueId + " / " + serverType + " / " + token;

		if (!InfosoundService.isSessionValid(service, contentIdUniqueId)) {
			return null;
			}
		else {
			byte[] ret = InfosoundService.fetchContentInfo(service, contentIdUniqueId, serverType, token);
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "getContentInfo result : " + ret;
			return ret;
			}
		}

	@Override
	public final void stopDetectFromData(String id) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "stopDetectFromData : " + id;

		// id is checked as the app ID; an invalid one returns without calling
		// stopDetectFromDataInternal.
		if (!InfosoundService.isSessionValid(service, id)) {
        	return;
			}
		InfosoundService.stopDetectFromDataInternal(service, id);
		}

	@Override
	public final void unregisterCallback(String appID, IInfosoundServiceCallback callback) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "unRegisterCallback : " + appID + " / " + callback;
		
		// The lock is taken before the null check; a null callback is ignored, and unlike
		// registerCallback nothing reports whether a callback was removed.
		synchronized (service.callbackList) {
			if (callback != null) {
				service.callbackList.unregister(callback);
				}
			}
		}

	@Override
	public final void setContentQueryCacheSize(String appID, int size) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setContentQueryCacheSize : " + appID;
				
		// Ungated like setServiceQueryCacheSize; getContentQueryCacheSize reads the value back
		// without a gate too.
		InfosoundService.applyContentQueryCacheSize(service, appID, size);
		}

	@Override
	public final void requestContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType, int token) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "requestContentInfoWithUniqueId : " + appID + " / " + contentIdUniqueId + " / " + serverType + " / " + token;

		// Same gate as getContentInfoWithUniqueId, but nothing is returned: an invalid session
		// drops the request silently.
		if (InfosoundService.isSessionValid(service, appID)) {
			InfosoundService.requestContentInfoWithUniqueIdInternal(service, appID, contentIdUniqueId, serverType, token);
			}
		}

	@Override
	public final void requestContentInfo(String contentIdUniqueId, int serverType, int token) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "requestContentInfo : " + contentIdUniqueId + " / " + serverType + " / " + token;

		if (InfosoundService.isSessionValid(service, contentIdUniqueId)) {
			InfosoundService.requestContentInfoInternal(service, contentIdUniqueId, serverType, token);
			}
		}

	@Override
	public final void startImportCache(String appID, int importCacheToken) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "startImportCache : " + appID + " / " + importCacheToken;

		// Forwards with no session check, as cancelImportCache does.
		InfosoundService.startImportCacheInternal(service, appID, importCacheToken);
		}

	@Override
	public final void removeAllContentInfo(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "removeAllContentInfo : " + appID;

		// Gated on the session, whereas removeAllQueryCache below forwards with no gate.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		InfosoundService.removeAllContentInfoInternal(service, appID);
		}

	@Override
	public final void removeContentInfo(String appID, int contentId) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "removeContentInfo : " + appID + " / " + contentId;

		// An invalid session returns without removing anything.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		InfosoundService.removeContentInfoInternal(service, appID, contentId);
		}

	@Override
	public final void updateServerList(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "updateServerList : " + appID;

		// An invalid session returns silently; cancelUpdateServerList uses the same gate.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		InfosoundService.updateServerListInternal(service, appID);
		}

	@Override
	public final void cancelImportCache(String appID, int cancelResultToken) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelImportCache : " + appID + " / " + cancelResultToken;

		// Forwards with no session check, matching startImportCache.
		InfosoundService.cancelImportCacheInternal(service, appID, cancelResultToken);
		}

	@Override
	public final void cancelUpdateServerList(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelUpdateServerList : " + appID;

		// Same session gate as updateServerList, so a cancel for an invalid session does nothing.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		InfosoundService.cancelUpdateServerListInternal(service, appID);
		}

	@Override
	public final void setCarrierFreq(String appID, int frequency) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setCarrierFreq : " + appID + " / " + frequency;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		// Calls the same applyCarrierFreq that startRecording and startDetectFromData call before
		// starting.
		InfosoundService.applyCarrierFreq(service, appID, frequency);
		}

	@Override
	public final long getLastServerListUpdatedTime(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getLastServerListUpdatedTime : " + appID;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	// -1L is returned for an invalid session; otherwise the helper's value is returned as
        	// is.
        	return -1L;
			}
		return InfosoundService.getLastServerListUpdatedTimeInternal(service, appID);
		}

	@Override
	public final double getConnectionTimeout(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getConnectionTimeout : " + appID;

		// No gate, so the timeout is read whatever the session state, matching
		// setConnectionTimeout.
		return InfosoundService.getConnectionTimeoutInternal(service, appID);
		}

	@Override
	public final void setDecoderType(String appID, int detectType) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "setDecoderType : " + appID + " / " + detectType;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return;
			}
		// An invalid session returns silently and the decoder type is left as it was.
		InfosoundService.setDecoderTypeInternal(service, appID, detectType);
		}

	@Override
	public final boolean isRecording(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "isRecording : " + appID;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		// serviceContainer.isRecording takes no app ID, so every valid app ID sees the same answer
		// for the whole service.
		return service.serviceContainer.isRecording();
		}

	@Override
	public final boolean isTimeShift(String appID, int errorId) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "isTimeShift : " + appID + " / " + errorId;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		// An invalid session yields false without calling isTimeShiftInternal.
		return InfosoundService.isTimeShiftInternal(service, appID, errorId);
		}

	@Override
	public final int getRecordingParam(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getRecordingParam : " + appID;

		// The result starts at 0 and stays 0 for an invalid session, a null state, or a container
		// that is neither recording nor detecting.
		int tmp = 0;
		if (InfosoundService.isSessionValid(service, appID)) {
			// Recording is tested first, so if isRecording and isDetecting were both true the
			// recording branch would win.
			if (service.serviceContainer.isRecording()) {
				// The cast assumes a non-null state is an ErrorServiceState while recording, and
				// any other type throws ClassCastException; casting null is allowed, so the null
				// check after it still works.
				ErrorServiceState state = (ErrorServiceState) service.serviceContainer.state;
				if (state != null) {
					tmp = state.errorInfo.active;
					}
				else {
					tmp = 0;
					}
				}
			else if (service.serviceContainer.isDetecting()) {
				// The detecting branch casts state to ServiceStateWithInfo and returns info.port;
				// as above, null passes the cast and falls through to 0.
				ServiceStateWithInfo state = (ServiceStateWithInfo) service.serviceContainer.state;
				if (state != null) {
					tmp = state.info.port;
					}
				else {
					tmp = 0;
					}
				}
			else {
				tmp = 0;
				}
			ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
			String resultMessage = "getRecordingParam ret :" + tmp;
			}
		return tmp;
		}

	@Override
	public final String getServiceStatus(String appID, int deviceType) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getServiceStatus : " + appID + " / " + deviceType;

		// Ungated: the status comes from the helper whatever the session state.
		return InfosoundService.getServiceStatusInternal(service, appID, deviceType);
		}

	@Override
	public final int getActivationError(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getActivationError : " + appID;

		// Ungated, so the error can be read while no session is valid.
		return InfosoundService.getActivationErrorInternal(service, appID);
		}

	@Override
	public final int getScrambleType(String appID, int deviceType) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getScrambleType : " + appID + " / " + deviceType;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	// An invalid session yields 3 without calling getScrambleTypeInternal.
        	return 3;
			}
		return InfosoundService.getScrambleTypeInternal(service, appID, deviceType);
		}

	@Override
	public final boolean isDetectingFromData(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "isDetectingFromData : " + appID;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		// Like isRecording, this reads the shared serviceContainer, so the answer does not depend
		// on which valid appID asks.
		return service.serviceContainer.isDetecting();
		}

	@Override
	public final boolean isResolving(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "isResolving : " + appID;

		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		// True only when resolveState equals 1; any other value reads as false.
		return service.serviceContainer.resolveState == 1;
		}

	@Override
	public final boolean removeServerData(String appID, int serverNo) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "removeServerData : " + appID + " / " + serverNo;

		// Gated on task-manager readiness rather than on a session, like the activation calls.
		if (!service.isTaskManagerReady()) {
			return false;
			}
		return InfosoundService.removeServerDataInternal(service, appID, serverNo);
		}

	@Override
	public final int getSignalIntensity(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getSignalIntensity : " + appID;

		if (!InfosoundService.isSessionValid(service, appID)) {
			return 0;
			}
		// An invalid session reports 0 without calling the helper.
		return InfosoundService.getSignalIntensityInternal(service, appID);
		}

	@Override
	public final int getServiceQueryCacheSize(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getServiceQueryCacheSize : " + appID;

		// No gate, matching setServiceQueryCacheSize.
		return InfosoundService.getServiceQueryCacheSizeInternal(service, appID);
		}

	@Override
	public final int getContentQueryCacheSize(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getContentQueryCacheSize : " + appID;

		return InfosoundService.getContentQueryCacheSizeInternal(service, appID);
		}

	@Override
	public final void removeAllQueryCache(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "removeAllQueryCache : " + appID;
		
		// Clears query caches with no session check, unlike removeAllContentInfo.
		InfosoundService.removeAllQueryCacheInternal(service, appID);
		}

	@Override
	public final long getClientListSerial(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getClientListSerialNumber : " + appID;

		// Ungated, as are the two getClientListSerialNumber methods.
		return InfosoundService.getClientListSerialInternal(service, appID);
		}

	@Override
	public final boolean cancelRequestActivation(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelRequestActivation : " + appID;
		
		// Same readiness gate as requestActivation, so a cancel before the task manager is ready
		// returns false.
		if (!service.isTaskManagerReady()) {
			return false;
			}
		return InfosoundService.cancelRequestActivationInternal(service, appID);
		}

	@Override
	public final boolean updateServerToken(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "updateServerToken : " + appID;

		// Invalid session returns false; cancelUpdateServerToken uses the same gate.
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		return InfosoundService.updateServerTokenInternal(service, appID);
		}

	@Override
	public final boolean cancelUpdateServerToken(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "cancelUpdateServerToken : " + appID;
		
		if (!InfosoundService.isSessionValid(service, appID)) {
        	return false;
			}
		return InfosoundService.cancelUpdateServerTokenInternal(service, appID);
		}

	@Override
	public final long getServerTokenSerialNumber(String appID) {
		ThreadLog.describeWithThread("InfosoundService.LocalIInfosoundServiceStub");
		String message = "getServerTokenSerialNumber : " + appID;

		// Ungated, so the serial number is read whatever the session state.
		return InfosoundService.getServerTokenSerialNumberInternal(service, appID);
		}
	}
