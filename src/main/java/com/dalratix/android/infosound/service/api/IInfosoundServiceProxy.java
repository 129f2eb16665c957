/*
 * Marshals every IInfoSoundService call into a Binder transaction on the remote object and
 * unmarshals the reply, keeping no state beyond that object. All methods follow one pattern:
 * obtain two parcels, write the descriptor and then the arguments, transact synchronously, let
 * readException rethrow a service-side failure, read one typed result, and recycle both parcels in
 * finally. The transaction number and the argument order are the only link to the receiving stub,
 * so adding or reordering a method means changing both sides together. Booleans cross as ints,
 * lists are read with the proxy's class loader, and a callback crosses as its binder.
 */
package com.dalratix.android.infosound.service.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the service's Binder contract, used when the service lives in another process.
 * Each call writes the interface token and its arguments in the order IInfosoundServiceStub reads
 * them, under the same transaction number, and reads the result after the exception header.
 */
final class IInfosoundServiceProxy implements IInfoSoundService {
  /**
   * Written first in every request so the receiving side can check which interface the call is
   * for. It must be identical to the descriptor IInfosoundServiceStub expects.
   */
  private static final String DESCRIPTOR = "com.dalratix.android.infosound.service.api.IInfosoundService";

  /**
   * Set once in the constructor and used for every transaction. The proxy keeps no other state
   * between calls.
   */
  private final IBinder remote;

  IInfosoundServiceProxy(final IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    // Returning the wrapped binder lets callers compare proxies or link to the remote's death
    // through the same object the calls go to.
    return remote;
  }

  /**
   * Transaction 1 writes activationData after appID. The reply is a byte array, or null when the
   * service wrote a null array.
   */
  @Override
  public byte[] activate(final String appID, final byte[] activationData) throws RemoteException {
    // Both parcels come from the pool and must be recycled exactly once, which the finally block
    // does on every path.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    // Declared outside try so it can be returned after finally. It is assigned only when no
    // exception is thrown, which is why the return is reachable only on success.
    byte[] result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeByteArray(activationData);
      // Flag 0 makes this a two-way call: transact returns only once the service has filled reply,
      // and a dead remote surfaces here as a RemoteException.
      remote.transact(1, data, reply, 0);
      // Rethrows any exception the service wrote into the reply before the result is read, so a
      // failed call never returns a value read from an error reply.
      reply.readException();
      result = reply.createByteArray();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 2 writes four strings in the order type, clientName, aplicationName, settingData.
   * Because all are strings, a swapped order would not fail but would give the service the wrong
   * fields.
   */
  @Override
  public boolean setApplicationInfo(final String type, final String clientName, final String aplicationName, final String settingData) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(type);
      data.writeString(clientName);
      data.writeString(aplicationName);
      data.writeString(settingData);
      remote.transact(2, data, reply, 0);
      reply.readException();
      // The service writes the boolean as an int, and any nonzero value counts as true, so both 1
      // and -1 give true.
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 3 sends only appID and reads the answer as an int flag.
   */
  @Override
  public boolean isActivated(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(3, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 4 writes microphoneType, carrierFreq and maxDetectionTimeMsec after appID. All
   * three are ints, so their meaning is held only by position.
   */
  @Override
  public boolean startRecording(final String appID, final int microphoneType, final int carrierFreq, final int maxDetectionTimeMsec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(microphoneType);
      data.writeInt(carrierFreq);
      data.writeInt(maxDetectionTimeMsec);
      remote.transact(4, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 5 returns nothing, yet it still waits for the reply and calls readException, so a
   * failure on the service side is thrown here instead of being lost.
   */
  @Override
  public void stopRecording(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(5, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 6 has the same layout as startRecording: appID, then detectType, carrierFreq and
   * maxDetectionTimeMsec as ints.
   */
  @Override
  public boolean startDetectFromData(final String appID, final int detectType, final int carrierFreq, final int maxDetectionTimeMsec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(detectType);
      data.writeInt(carrierFreq);
      data.writeInt(maxDetectionTimeMsec);
      remote.transact(6, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transactions 7 to 10 each send one sample array and differ only in element type. Each typed
   * write must be read on the other side by the matching typed read, or the array is misparsed.
   */
  @Override
  public boolean requestDetectFromByteData(final String appID, final byte[] samples) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      // A null array is written as length -1, so the service sees null rather than an empty array,
      // while an empty array goes out with length 0.
      data.writeByteArray(samples);
      remote.transact(7, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 8 carries char samples written with writeCharArray.
   */
  @Override
  public boolean requestDetectFromCharData(final String appID, final char[] samples) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeCharArray(samples);
      remote.transact(8, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 9 carries int samples and transaction 10 below carries floats. Both follow the
   * same layout as the byte variant.
   */
  @Override
  public boolean requestDetectFromIntData(final String appID, final int[] samples) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeIntArray(samples);
      remote.transact(9, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public boolean requestDetectFromFloatData(final String appID, final float[] samples) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeFloatArray(samples);
      remote.transact(10, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 11 returns the int exactly as the service wrote it, with no range check here.
   */
  @Override
  public int getRemainRequestedDetectDataSize(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(11, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * The parameter is named id, but it is the only argument of transaction 12 and sits in the
   * position appID takes in the other calls.
   */
  @Override
  public void stopDetectFromData(final String id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(id);
      remote.transact(12, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 13 writes appID and key as strings, and the result comes back as a raw List.
   */
  @Override
  public List getContentIDList(final String appID, final String key) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    List result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeString(key);
      remote.transact(13, data, reply, 0);
      reply.readException();
      // Elements are unparceled with this class's loader, which must be able to load any
      // Parcelable type the service puts in the list. The element type is not checked.
      result = reply.readArrayList(getClass().getClassLoader());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 14 returns the content as a byte array, and a null written by the service comes
   * back as null.
   */
  @Override
  public byte[] getContentInfo(final String appID, final int contentId, final int fetchMode) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(contentId);
      data.writeInt(fetchMode);
      remote.transact(14, data, reply, 0);
      reply.readException();
      result = reply.createByteArray();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 15 takes the same arguments as getContentInfo but has no return value.
   */
  @Override
  public void requestContentInfo(final String appID, final int contentId, final int fetchMode) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(contentId);
      data.writeInt(fetchMode);
      remote.transact(15, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 16 names the request to cancel only by an int token alongside appID.
   */
  @Override
  public void cancelRequestContentInfo(final String appID, final int token) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(token);
      remote.transact(16, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 17 removes by contentId. Transaction 18 below sends only appID.
   */
  @Override
  public void removeContentInfo(final String appID, final int contentId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(contentId);
      remote.transact(17, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void removeAllContentInfo(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(18, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 19 returns nothing, and transaction 20 cancels it. ClientListener documents that
   * the finished update is reported through onPaused.
   */
  @Override
  public void updateServerList(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(19, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void cancelUpdateServerList(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(20, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 21 reads the result with readLong, so the service must write a long; an int there
   * would misalign the read.
   */
  @Override
  public long getLastServerListUpdatedTime(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(21, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transactions 22, 24 and 25 are int-flag queries on appID alone.
   */
  @Override
  public boolean isRecording(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(22, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 23 returns the raw int, which RecordingSetting describes as the active notify
   * mode.
   */
  @Override
  public int getRecordingParam(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(23, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public boolean isDetectingFromData(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(24, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public boolean isResolving(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(25, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 26 sends the boolean as 1 or 0 through writeInt, mirroring how boolean results are
   * read back.
   */
  @Override
  public void useSignalIntensity(final String appID, final boolean used) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(used ? 1 : 0);
      remote.transact(26, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 27 returns the int as the service wrote it.
   */
  @Override
  public int getSignalIntensity(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(27, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 28 sends the callback's binder so the service can call into this process through
   * it. A null callback is written as a null binder rather than rejected here.
   */
  @Override
  public boolean registerCallback(final String appID, final IInfosoundServiceCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      remote.transact(28, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public void unregisterCallback(final String appID, final IInfosoundServiceCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      // Unregistering sends the binder of the given callback, so it must be the same callback
      // object that was registered for the binders to match.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      remote.transact(29, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 30 returns the activation error code unchanged.
   */
  @Override
  public int getActivationError(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(30, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transactions 31 to 34 read and write two cache sizes as plain ints. size is not range-checked
   * before it is sent.
   */
  @Override
  public int getServiceQueryCacheSize(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(31, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public void setServiceQueryCacheSize(final String appID, final int size) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(size);
      remote.transact(32, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public int getContentQueryCacheSize(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(33, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public void setContentQueryCacheSize(final String appID, final int size) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(size);
      remote.transact(34, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 35 identifies the import by importCacheToken. ClientListener documents completion
   * through onPositionChanged.
   */
  @Override
  public void startImportCache(final String appID, final int importCacheToken) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(importCacheToken);
      remote.transact(35, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 36 cancels using its own token argument, cancelResultToken.
   */
  @Override
  public void cancelImportCache(final String appID, final int cancelResultToken) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(cancelResultToken);
      remote.transact(36, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void removeAllQueryCache(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(37, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 38 extends activate's layout with activationDurationSec, so the int must follow
   * the array.
   */
  @Override
  public byte[] activateWithTimeout(final String appID, final byte[] activationData, final int activationDurationSec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeByteArray(activationData);
      data.writeInt(activationDurationSec);
      remote.transact(38, data, reply, 0);
      reply.readException();
      result = reply.createByteArray();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 39 reads a long, while transaction 40 below sends a 1/0 flag and reads an int; the
   * two are not interchangeable on the wire.
   */
  @Override
  public long getClientListSerial(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(39, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public int getClientListSerialNumberWithFlag(final String appID, final boolean useServerList) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(useServerList ? 1 : 0);
      remote.transact(40, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 41 writes appID, contentIdUniqueId and serverType, then the int token. The reply
   * is a byte array or null.
   */
  @Override
  public byte[] getContentInfoWithUniqueId(final String appID, final String contentIdUniqueId, final String serverType, final int token) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeString(contentIdUniqueId);
      data.writeString(serverType);
      data.writeInt(token);
      remote.transact(41, data, reply, 0);
      reply.readException();
      result = reply.createByteArray();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 42 writes the same four values as getContentInfoWithUniqueId but returns nothing.
   */
  @Override
  public void requestContentInfoWithUniqueId(final String appID, final String contentIdUniqueId, final String serverType, final int token) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeString(contentIdUniqueId);
      data.writeString(serverType);
      data.writeInt(token);
      remote.transact(42, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 43 has no token, so the request is named only by contentIdUniqueId and serverType.
   */
  @Override
  public void cancelRequestContentInfoWithUniqueId(final String appID, final String contentIdUniqueId, final String serverType) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeString(contentIdUniqueId);
      data.writeString(serverType);
      remote.transact(43, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transactions 44 and 45 mirror 4 and 6 without carrierFreq, so their stub reads two ints after
   * appID, not three.
   */
  @Override
  public boolean startRecordingWithoutCarrierFreq(final String appID, final int microphoneType, final int maxDetectionTimeMsec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(microphoneType);
      data.writeInt(maxDetectionTimeMsec);
      remote.transact(44, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public boolean startDetectFromDataWithoutCarrierFreq(final String appID, final int detectType, final int maxDetectionTimeMsec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(detectType);
      data.writeInt(maxDetectionTimeMsec);
      remote.transact(45, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transactions 46 and 47 each send one int after appID and return nothing.
   */
  @Override
  public void setDecoderType(final String appID, final int detectType) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(detectType);
      remote.transact(46, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void setCarrierFreq(final String appID, final int frequency) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(frequency);
      remote.transact(47, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 48 writes criteria with writeStringList, so every element must be a String. A null
   * list is written as length -1.
   */
  @Override
  public List getContentIDListForCriteria(final String appID, final List criteria) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    List result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeStringList(criteria);
      remote.transact(48, data, reply, 0);
      reply.readException();
      result = reply.readArrayList(getClass().getClassLoader());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 49 uses activateWithTimeout's layout but returns only an int flag. ClientListener
   * documents that the outcome arrives later through onRemoved.
   */
  @Override
  public boolean requestActivation(final String appID, final byte[] activationData, final int activationDurationSec) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeByteArray(activationData);
      data.writeInt(activationDurationSec);
      remote.transact(49, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 50 sends only appID and reads an int flag.
   */
  @Override
  public boolean cancelRequestActivation(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(50, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 51 returns a flag, and transaction 52 cancels it. ClientListener documents
   * completion through onCompleted.
   */
  @Override
  public boolean updateServerToken(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(51, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public boolean cancelUpdateServerToken(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(52, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 53 reads a long, like getClientListSerial.
   */
  @Override
  public long getServerTokenSerialNumber(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(53, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 54 writes errorId after appID, and the answer is an int flag.
   */
  @Override
  public boolean isTimeShift(final String appID, final int errorId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(errorId);
      remote.transact(54, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 55 sends the timeout as a double and transaction 56 reads one back, so both sides
   * must use double reads and writes.
   */
  @Override
  public void setConnectionTimeout(final String appID, final double timeout_s) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeDouble(timeout_s);
      remote.transact(55, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public double getConnectionTimeout(final String appID) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    double result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      remote.transact(56, data, reply, 0);
      reply.readException();
      result = reply.readDouble();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 57 is the only call that writes nothing after the descriptor, so its stub must not
   * read an appID.
   */
  @Override
  public String getServiceVersion() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(57, data, reply, 0);
      reply.readException();
      // readString returns null when the service wrote a null string.
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 58 writes deviceType after appID and returns a string result.
   */
  @Override
  public String getServiceStatus(final String appID, final int deviceType) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(deviceType);
      remote.transact(58, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 59 extends the timeout layout with clientList as a trailing string.
   */
  @Override
  public byte[] activateWithClientList(final String appID, final byte[] activationData, final int activationDurationSec, final String clientList) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeByteArray(activationData);
      data.writeInt(activationDurationSec);
      data.writeString(clientList);
      remote.transact(59, data, reply, 0);
      reply.readException();
      result = reply.createByteArray();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 60 writes the same four values as transaction 59 but reads an int flag, as
   * requestActivation does for activateWithTimeout.
   */
  @Override
  public boolean requestActivationWithClientList(final String appID, final byte[] activationData, final int activationDurationSec, final String clientList) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeByteArray(activationData);
      data.writeInt(activationDurationSec);
      data.writeString(clientList);
      remote.transact(60, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 61 writes clientListName after appID and returns an int result.
   */
  @Override
  public int getClientListSerialNumberForName(final String appID, final String clientListName) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeString(clientListName);
      remote.transact(61, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 62 writes deviceType after appID and returns the int as written.
   */
  @Override
  public int getScrambleType(final String appID, final int deviceType) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(deviceType);
      remote.transact(62, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  /**
   * Transaction 63 is the highest number used: it writes serverNo after appID and returns an int
   * flag. A new call needs a number outside 1 to 63, assigned the same way on both sides.
   */
  @Override
  public boolean removeServerData(final String appID, final int serverNo) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appID);
      data.writeInt(serverNo);
      remote.transact(63, data, reply, 0);
      reply.readException();
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }
}
