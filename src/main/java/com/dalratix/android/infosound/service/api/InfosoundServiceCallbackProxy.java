/*
 * Sends each callback event to a client in another process as a Binder transaction. Every method
 * borrows two parcels from the pool and writes the interface token and then its arguments. It then
 * calls transact with a fixed code from 1 to 19 and rethrows any exception the client's side
 * reported. The parcels are recycled even when the call fails. The field order and the codes form
 * the wire contract, so a change here must be mirrored on the reading side.
 */
package com.dalratix.android.infosound.service.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;

/**
 * Service side of the callback contract, used when the client lives in another process. Each call
 * writes the interface token and its arguments in the order IInfosoundServiceCallbackStub reads
 * them, under the same transaction number.
 */
final class InfosoundServiceCallbackProxy implements IInfosoundServiceCallback {
  /**
   * Written first into every request; the receiving side must be registered under this exact
   * string, character for character, or it will not accept the call.
   */
  private static final String DESCRIPTOR = "com.dalratix.android.infosound.service.api.IInfosoundServiceCallback";

  /**
   * The client's callback binder, handed back unchanged by asBinder; every transaction goes to it.
   */
  private final IBinder remote;

  InfosoundServiceCallbackProxy(final IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public String getVersion() throws RemoteException {
    // Both parcels come from the platform pool and must be returned with recycle; the finally
    // block does that even when transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String result;
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // Flags 0 makes this a two-way call: the calling thread blocks until the client has handled
      // it and written its reply, so a slow client delays the sender.
      remote.transact(1, data, reply, 0);
      // Rethrows an exception the client's side wrote into the reply; it must come before
      // readString, because the exception header is read first from the reply.
      reply.readException();
      // May be null if the client replied with a null string.
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }
    // Reached only when the try block completed, so result is always assigned here.
    return result;
  }

  @Override
  public void onBlockReceived(final int id, final int length, final byte[] block) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      // The length travels as its own int and is not taken from block.length, so the client
      // receives both values as the caller gave them.
      data.writeInt(length);
      // writeByteArray writes a length prefix before the bytes, and a null array goes as length
      // -1, so null and empty stay distinct on the other side.
      data.writeByteArray(block);
      // Code 2 must match the same case on the reading side; the codes follow the method order
      // from 1 to 19.
      remote.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onStatusChanged(final int status) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(status);
      remote.transact(3, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onError(final ErrorParcel error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // A null error travels as a 0 flag alone; otherwise 1 is followed by its fields.
      if (error != null) {
        data.writeInt(1);
        // Flags 0 because the error is sent as an argument, not as a return value.
        error.writeToParcel(data, 0);
      } else {
        data.writeInt(0);
      }
      remote.transact(4, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onErrorCleared(final ErrorParcel error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // A null error travels as a 0 flag alone; otherwise 1 is followed by its fields.
      if (error != null) {
        data.writeInt(1);
        error.writeToParcel(data, 0);
      } else {
        data.writeInt(0);
      }
      remote.transact(5, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onProgressReceived(final int id, final int progress, final byte[] data) throws RemoteException {
    // The parcel is named _data because the byte-array parameter already takes the name data.
    Parcel _data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeInt(id);
      _data.writeInt(progress);
      // The progress int and the array are written separately, so the array's length is not tied
      // to progress.
      _data.writeByteArray(data);
      remote.transact(6, _data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void onStopped(final int id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      remote.transact(7, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onListChanged(final int[] items) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // Like byte arrays, the int array goes with a length prefix, and null travels as -1.
      data.writeIntArray(items);
      remote.transact(8, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onVolumeChanged(final int id, final int volume) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      data.writeInt(volume);
      remote.transact(9, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onChunkReceived(final int id, final byte[] chunk) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      data.writeByteArray(chunk);
      remote.transact(10, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onPaused(final int id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      remote.transact(11, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onDataReceived(final byte[] data) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeByteArray(data);
      remote.transact(12, _data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void onTitleChanged(final int id, final int index, final String title) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      data.writeInt(index);
      // writeString accepts null, so a null title reaches the client as null.
      data.writeString(title);
      remote.transact(13, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onPositionChanged(final int id, final int position, final int length) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      data.writeInt(position);
      data.writeInt(length);
      remote.transact(14, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onSelected(final int id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      remote.transact(15, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onPlayingChanged(final boolean playing) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // The flag travels as an int, 1 for true and 0 for false; the reader has to turn it back
      // into a boolean.
      data.writeInt(playing ? 1 : 0);
      remote.transact(16, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onPacketReceived(final byte[] packet) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      // Only the packet is sent; no id precedes it, unlike onChunkReceived.
      data.writeByteArray(packet);
      remote.transact(17, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onRemoved(final int id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      remote.transact(18, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onCompleted(final int id) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeInt(id);
      remote.transact(19, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
