/*
 * Declares the calls a client makes on the service through Binder: starting and stopping recording
 * or data-fed detection, pushing sample arrays, activation with opaque byte payloads, content
 * lookups by numeric id or by unique-id string plus server type, server list and token upkeep, and
 * cache and timeout settings. Because it extends IInterface, an implementation must also supply
 * asBinder(). Many calls come in pairs: a getter returning bytes beside a void request form, and
 * cancel counterparts for request and update calls.
 */
package com.dalratix.android.infosound.service.api;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface, so any call may fail with RemoteException when the remote side dies. Every
 * method except getServiceVersion names its target by an app ID as the first argument.
 */
public interface IInfoSoundService extends IInterface {

	/**
	 * Takes the same int deviceType argument as getServiceStatus.
	 */
	public int getScrambleType(String appID, int deviceType) throws RemoteException;

	public int getSignalIntensity(String appID) throws RemoteException;

	/**
	 * Returns nothing, unlike startRecording and startRecordingWithoutCarrierFreq, which return a
	 * boolean.
	 */
	public void stopRecording(String appID) throws RemoteException;

	/**
	 * The timeout is a double whose parameter name marks it as seconds, and getConnectionTimeout
	 * returns the same type.
	 */
	public void setConnectionTimeout(String appID, double timeout_s) throws RemoteException;

	public void removeAllContentInfo(String appID) throws RemoteException;

	public void removeAllQueryCache(String appID) throws RemoteException;

	public boolean isActivated(String appID) throws RemoteException;

	/**
	 * Removes one entry by its int id, whereas removeAllContentInfo takes no id.
	 */
	public void removeContentInfo(String appID, int contentId) throws RemoteException;

	/**
	 * Cancels by unique-id string and server type, the same first arguments as
	 * requestContentInfoWithUniqueId, but without its int token.
	 */
	public void cancelRequestContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType) throws RemoteException;

	public void setServiceQueryCacheSize(String appID, int size) throws RemoteException;

	public int getRecordingParam(String appID) throws RemoteException;

	public String getServiceStatus(String appID, int deviceType) throws RemoteException;

	/**
	 * One of four requestDetectFrom*Data overloads that differ only in array element type (int,
	 * char, float, byte), each returning a boolean.
	 */
	public boolean requestDetectFromIntData(String appID, int[] data) throws RemoteException;

	public void useSignalIntensity(String appID, boolean used) throws RemoteException;

	public void updateServerList(String appID) throws RemoteException;

	public int getClientListSerialNumberForName(String appID, String clientListName) throws RemoteException;

	/**
	 * activate, activateWithTimeout and activateWithClientList, and likewise requestActivation and
	 * requestActivationWithClientList, differ only by the trailing timeout and client-list arguments.
	 */
	public byte[] activate(String appID, byte[] activationData) throws RemoteException;

	/**
	 * Takes only an int token, while requestContentInfo is called with a content id and a fetch
	 * mode.
	 */
	public void cancelRequestContentInfo(String appID, int token) throws RemoteException;

	public byte[] activateWithTimeout(String appID, byte[] activationData, int activationDurationSec) throws RemoteException;

	public byte[] activateWithClientList(String appID, byte[] activationData, int activationDurationSec, String clientList)
			throws RemoteException;

	/**
	 * Same as startRecording minus the carrierFreq argument; maxDetectionTimeMsec is milliseconds
	 * by its name.
	 */
	public boolean startRecordingWithoutCarrierFreq(String appID, int microphoneType, int maxDetectionTimeMsec) throws RemoteException;

	/**
	 * All four arguments are Strings, and the first is a type rather than an app ID.
	 */
	public boolean setApplicationInfo(String type, String clientName, String aplicationName, String settingData)
			throws RemoteException;

	/**
	 * Returns a boolean, while the matching unregisterCallback returns nothing.
	 */
	public boolean registerCallback(String appID, IInfosoundServiceCallback callback)
			throws RemoteException;

	/**
	 * Its single String argument is named id rather than appID; by name it pairs with
	 * startDetectFromData and startDetectFromDataWithoutCarrierFreq.
	 */
	public void stopDetectFromData(String id) throws RemoteException;

	public void setDecoderType(String appID, int detectType) throws RemoteException;

	public boolean requestDetectFromCharData(String appID, char[] data) throws RemoteException;

	public void startImportCache(String appID, int importCacheToken) throws RemoteException;

	public boolean updateServerToken(String appID) throws RemoteException;

	/**
	 * Takes the same four arguments as requestContentInfoWithUniqueId but returns the content as
	 * bytes instead of void.
	 */
	public byte[] getContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType, int token)
			throws RemoteException;

	public void requestContentInfo(String appID, int contentId, int fetchMode) throws RemoteException;

	public boolean requestDetectFromFloatData(String appID, float[] data) throws RemoteException;

	/**
	 * Returns a raw List, so element types are not checked at compile time;
	 * getContentIDListForCriteria takes and returns raw Lists too.
	 */
	public List getContentIDList(String appID, String key) throws RemoteException;

	public boolean startRecording(String appID, int microphoneType, int carrierFreq, int maxDetectionTimeMsec)
			throws RemoteException;

	/**
	 * Returns a long, whereas getClientListSerialNumberForName and
	 * getClientListSerialNumberWithFlag return int.
	 */
	public long getClientListSerial(String appID) throws RemoteException;

	public void cancelImportCache(String appID, int cancelResultToken) throws RemoteException;

	public int getActivationError(String appID) throws RemoteException;

	public boolean isResolving(String appID) throws RemoteException;

	public int getRemainRequestedDetectDataSize(String appID) throws RemoteException;

	public void setContentQueryCacheSize(String appID, int size) throws RemoteException;

	public double getConnectionTimeout(String appID) throws RemoteException;

	public int getClientListSerialNumberWithFlag(String appID, boolean useServerList) throws RemoteException;

	public List getContentIDListForCriteria(String appID, List criteria) throws RemoteException;

	public long getLastServerListUpdatedTime(String appID) throws RemoteException;

	public String getServiceVersion() throws RemoteException;

	public long getServerTokenSerialNumber(String appID) throws RemoteException;

	public boolean cancelUpdateServerToken(String appID) throws RemoteException;

	/**
	 * Takes the same contentId and fetchMode as requestContentInfo but returns bytes instead of
	 * void.
	 */
	public byte[] getContentInfo(String appID, int contentId, int fetchMode) throws RemoteException;

	public void setCarrierFreq(String appID, int frequency) throws RemoteException;

	public void cancelUpdateServerList(String appID) throws RemoteException;

	public boolean cancelRequestActivation(String appID) throws RemoteException;

	public boolean isRecording(String appID) throws RemoteException;

	public int getServiceQueryCacheSize(String appID) throws RemoteException;

	public boolean isTimeShift(String appID, int errorId) throws RemoteException;

	public void unregisterCallback(String appID, IInfosoundServiceCallback callback)
			throws RemoteException;

	public boolean startDetectFromDataWithoutCarrierFreq(String appID, int detectType, int maxDetectionTimeMsec) throws RemoteException;

	public boolean startDetectFromData(String appID, int detectType, int carrierFreq, int maxDetectionTimeMsec)
			throws RemoteException;

	public boolean requestDetectFromByteData(String appID, byte[] data) throws RemoteException;

	/**
	 * Unlike the activate variants, which return a byte array, this reports only a boolean;
	 * cancelRequestActivation is its counterpart by name.
	 */
	public boolean requestActivation(String appID, byte[] activationData, int activationDurationSec)
			throws RemoteException;

	public boolean requestActivationWithClientList(String appID, byte[] activationData, int activationDurationSec, String clientList)
			throws RemoteException;

	public boolean removeServerData(String appID, int serverNo) throws RemoteException;

	public int getContentQueryCacheSize(String appID) throws RemoteException;

	public boolean isDetectingFromData(String appID) throws RemoteException;

	public void requestContentInfoWithUniqueId(String appID, String contentIdUniqueId, String serverType, int token)
			throws RemoteException;
}
