/*
 * Declares the methods the service side calls back on a registered client: event notifications
 * carrying ids, ints, byte arrays, a String or an ErrorParcel, plus getVersion, the only one that
 * returns a value. Each throws RemoteException because a call may cross processes through Binder.
 * IInfosoundServiceCallbackStub turns incoming transactions into these calls, and
 * IInfosoundServiceStub converts the binder given to registerCallback and unregisterCallback into
 * this type.
 */
package com.dalratix.android.infosound.service.api;

import android.os.IInterface;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;

public abstract interface IInfosoundServiceCallback extends IInterface {
  public abstract void onBlockReceived(int id, int length, byte[] block)
      throws RemoteException;

  public abstract void onChunkReceived(int id, byte[] chunk)
      throws RemoteException;

  public abstract void onCompleted(int id)
      throws RemoteException;

  public abstract void onDataReceived(byte[] data)
      throws RemoteException;

  /**
   * error may be null, because the stub passes null when the sender's presence flag is zero.
   */
  public abstract void onError(ErrorParcel error)
      throws RemoteException;

  public abstract void onErrorCleared(ErrorParcel error)
      throws RemoteException;

  public abstract void onListChanged(int[] items)
      throws RemoteException;

  public abstract void onPacketReceived(byte[] packet)
      throws RemoteException;

  public abstract void onPaused(int id)
      throws RemoteException;

  public abstract void onPlayingChanged(boolean playing)
      throws RemoteException;

  public abstract void onPositionChanged(int id, int position, int length)
      throws RemoteException;

  public abstract void onProgressReceived(int id, int progress, byte[] data)
      throws RemoteException;

  public abstract void onRemoved(int id)
      throws RemoteException;

  public abstract void onSelected(int id)
      throws RemoteException;

  public abstract void onStatusChanged(int status)
      throws RemoteException;

  public abstract void onStopped(int id)
      throws RemoteException;

  public abstract void onTitleChanged(int id, int index, String title)
      throws RemoteException;

  public abstract void onVolumeChanged(int id, int volume)
      throws RemoteException;

  public abstract String getVersion()
      throws RemoteException;
}
