/*
 * Receives callback transactions on the client side of a Binder connection and turns each into a
 * call on the IInfosoundServiceCallback methods that a subclass implements. The constructor
 * registers the object under its descriptor, so asInterface can later return the same object when
 * the binder is local and a proxy when it is remote. onTransact checks the caller's interface
 * token, reads the arguments in a fixed order for each code, calls the method, and writes the
 * reply's exception header before any result.
 */
package com.dalratix.android.infosound.service.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;

public abstract class IInfosoundServiceCallbackStub extends Binder implements IInfosoundServiceCallback {
  /**
   * attachInterface makes queryLocalInterface with this descriptor return this object, which lets
   * asInterface skip parceling when caller and callback share a process.
   */
  public IInfosoundServiceCallbackStub() {
    this.attachInterface(this, "com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
  }

  /**
   * Returns null for a null binder. If the binder lives in this process and implements the
   * callback type, it returns that object. Otherwise it returns a new
   * InfosoundServiceCallbackProxy, so a remote binder yields a fresh wrapper on every call.
   */
  public static IInfosoundServiceCallback asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface local = obj.queryLocalInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
    return local != null && local instanceof IInfosoundServiceCallback
        ? (IInfosoundServiceCallback) local
        : new InfosoundServiceCallbackProxy(obj);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Each code number is part of the wire contract: the sender must use the same code for each
   * method and write the arguments in the order they are read here, because Java evaluates call
   * arguments left to right. For example, in code 14 position is the second int read and length
   * the third. Returns true for every code it handles.
   */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean handled;
    // INTERFACE_TRANSACTION: reply with the interface descriptor
    if (code == 1598968902) {
      reply.writeString("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
      handled = true;
    } else {
      ErrorParcel error;
      switch (code) {
        case 1:
          // enforceInterface reads the token the caller wrote with writeInterfaceToken and throws
          // SecurityException if it names another descriptor, so no argument is read from a parcel
          // meant for a different interface.
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          String version = this.getVersion();
          // The exception header must come before the version string, because the caller reads the
          // header first.
          reply.writeNoException();
          reply.writeString(version);
          handled = true;
          return handled;
        case 2:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          // createByteArray returns null when the sender wrote a null array, so block may be null.
          this.onBlockReceived(data.readInt(), data.readInt(), data.createByteArray());
          reply.writeNoException();
          handled = true;
          return handled;
        case 3:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onStatusChanged(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 4:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          error = null;
          // A leading int flags whether an ErrorParcel follows. Zero means the sender wrote null
          // and onError receives null; any other value makes CREATOR read the parcel's fields from
          // the rest of data.
          if (0 != data.readInt()) {
            error = (ErrorParcel) ErrorParcel.CREATOR.createFromParcel(data);
          }

          this.onError(error);
          reply.writeNoException();
          handled = true;
          return handled;
        case 5:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          error = null;
          if (0 != data.readInt()) {
            error = (ErrorParcel) ErrorParcel.CREATOR.createFromParcel(data);
          }

          // Uses the same null-flag encoding as code 4.
          this.onErrorCleared(error);
          reply.writeNoException();
          handled = true;
          return handled;
        case 6:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onProgressReceived(data.readInt(), data.readInt(), data.createByteArray());
          reply.writeNoException();
          handled = true;
          return handled;
        case 7:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onStopped(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 8: {
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          // createIntArray returns null when a null array was written, so items may be null.
          this.onListChanged(data.createIntArray());
          reply.writeNoException();
          handled = true;
          return handled;
        }
        case 9:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onVolumeChanged(data.readInt(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 10:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onChunkReceived(data.readInt(), data.createByteArray());
          reply.writeNoException();
          handled = true;
          return handled;
        case 11:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onPaused(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 12:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onDataReceived(data.createByteArray());
          reply.writeNoException();
          handled = true;
          return handled;
        case 13:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          // title may be null, since readString returns null for a null string.
          this.onTitleChanged(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 14:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onPositionChanged(data.readInt(), data.readInt(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 15:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onSelected(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 16:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          // The boolean travels as an int, and any nonzero value reads as true, which matches a
          // sender writing 1 or 0.
          boolean playing = data.readInt() != 0;
          this.onPlayingChanged(playing);
          reply.writeNoException();
          handled = true;
          return handled;
        case 17:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onPacketReceived(data.createByteArray());
          reply.writeNoException();
          handled = true;
          return handled;
        case 18:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onRemoved(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 19:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundServiceCallback");
          this.onCompleted(data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
      }

      // Unhandled codes fall back to Binder.onTransact, which returns false for codes it does not
      // handle.
      handled = super.onTransact(code, data, reply, flags);
    }

    return handled;
  }
}
