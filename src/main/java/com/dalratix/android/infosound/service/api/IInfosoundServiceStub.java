/*
 * Receives service requests over Binder and dispatches each transaction code to a method of
 * IInfoSoundService that a subclass implements. A client obtains the service through asInterface,
 * which returns the local object inside one process and wraps a remote binder otherwise.
 * onTransact checks the interface token, reads the arguments in a fixed order, calls the method,
 * and writes the exception header and then any result: a boolean as an int 1 or 0, or an int,
 * long, double, String, byte array or raw list. Codes 28 and 29 turn a binder argument into an
 * IInfosoundServiceCallback through IInfosoundServiceCallbackStub.asInterface.
 */
package com.dalratix.android.infosound.service.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IInfosoundServiceStub extends Binder implements IInfoSoundService {
  /**
   * attachInterface registers this object for its descriptor, which lets queryLocalInterface in
   * asInterface find it and bypass parceling within one process.
   */
  public IInfosoundServiceStub() {
    this.attachInterface(this, "com.dalratix.android.infosound.service.api.IInfosoundService");
  }

  /**
   * A null binder gives null. A binder that resolves locally to an IInfoSoundService is returned
   * as is, and any other is wrapped in a new IInfosoundServiceProxy, one per call.
   */
  public static IInfoSoundService asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface local = obj.queryLocalInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
    return local != null && local instanceof IInfoSoundService
        ? (IInfoSoundService) local
        : new IInfosoundServiceProxy(obj);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Every code except 57 reads a String first, and the remaining arguments follow in parameter
   * order because Java evaluates call arguments left to right. The code numbers and read order
   * form the wire format: the sender must use the same code for each method and write the same
   * types in the same order, or the reads misalign.
   */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean handled;
    // INTERFACE_TRANSACTION: reply with the interface descriptor
    if (code == 1598968902) {
      reply.writeString("com.dalratix.android.infosound.service.api.IInfosoundService");
      handled = true;
    } else {
      boolean success;
      switch (code) {
        case 1:
          // enforceInterface consumes the caller's descriptor token and throws SecurityException
          // on a mismatch, before any argument is read.
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // A null byte array from the sender reaches activate as null. A null result goes back as
          // a null array, because writeByteArray records it as length -1.
          byte[] transformed = this.activate(data.readString(), data.createByteArray());
          reply.writeNoException();
          reply.writeByteArray(transformed);
          handled = true;
          return handled;
        case 2:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.setApplicationInfo(data.readString(), data.readString(), data.readString(), data.readString());
          reply.writeNoException();
          // Booleans go back as an int, 1 for true and 0 for false, so the caller must read an int
          // here.
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 3:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.isActivated(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 4:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Three ints follow the String, in the order of startRecording's parameters; code 44
          // reads only two.
          success = this.startRecording(data.readString(), data.readInt(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 5:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Methods with no result still write the exception header, so the caller can check the
          // reply for an exception.
          this.stopRecording(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 6:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Uses the same layout as code 4, a String then three ints, for startDetectFromData.
          success = this.startDetectFromData(data.readString(), data.readInt(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 7:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.requestDetectFromByteData(data.readString(), data.createByteArray());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 8: {
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Codes 7 to 10 differ only in the element type of the array read: byte, char, int or
          // float.
          success = this.requestDetectFromCharData(data.readString(), data.createCharArray());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        }
        case 9:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // createIntArray reads a length and then that many ints. A negative length, written for
          // a null array, yields null.
          success = this.requestDetectFromIntData(data.readString(), data.createIntArray());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 10:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.requestDetectFromFloatData(data.readString(), data.createFloatArray());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 11:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int count = this.getRemainRequestedDetectDataSize(data.readString());
          reply.writeNoException();
          reply.writeInt(count);
          handled = true;
          return handled;
        case 12:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.stopDetectFromData(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 13:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // getContentIDList returns a raw List. writeList writes each element through Parcel.writeValue, so
          // every element must be a type Parcel can write, or building the reply throws.
          List entries = this.getContentIDList(data.readString(), data.readString());
          reply.writeNoException();
          reply.writeList(entries);
          handled = true;
          return handled;
        case 14:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // rangeBytes may be null, and the caller's createByteArray then yields null again.
          byte[] rangeBytes = this.getContentInfo(data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeByteArray(rangeBytes);
          handled = true;
          return handled;
        case 15:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads the same String and two ints as code 14 but writes no result.
          this.requestContentInfo(data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 16:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Codes 16 and 17 read a String and one int, and code 18 reads only the String.
          this.cancelRequestContentInfo(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 17:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.removeContentInfo(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 18:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.removeAllContentInfo(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 19:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.updateServerList(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 20:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.cancelUpdateServerList(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 21:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // This reply carries a long, so the caller must read it with readLong; codes 39 and 53
          // do the same.
          long duration = this.getLastServerListUpdatedTime(data.readString());
          reply.writeNoException();
          reply.writeLong(duration);
          handled = true;
          return handled;
        case 22:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Codes 22, 24 and 25 each read one String and return a boolean as an int.
          success = this.isRecording(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 23:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int position = this.getRecordingParam(data.readString());
          reply.writeNoException();
          reply.writeInt(position);
          handled = true;
          return handled;
        case 24:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.isDetectingFromData(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 25:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.isResolving(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 26:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // The boolean argument arrives as an int, and any nonzero value becomes true.
          this.useSignalIntensity(data.readString(), data.readInt() != 0);
          reply.writeNoException();
          handled = true;
          return handled;
        case 27:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int volume = this.getSignalIntensity(data.readString());
          reply.writeNoException();
          reply.writeInt(volume);
          handled = true;
          return handled;
        case 28:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // readStrongBinder yields the caller's callback binder, possibly null. asInterface turns
          // it into null, the local callback object, or a new proxy.
          success = this.registerCallback(data.readString(),
              IInfosoundServiceCallbackStub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 29:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // For a remote caller, asInterface builds a new proxy here, so the object passed to
          // unregisterCallback is not the same instance that registerCallback received for the
          // same binder.
          this.unregisterCallback(data.readString(),
              IInfosoundServiceCallbackStub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          handled = true;
          return handled;
        case 30:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int balance = this.getActivationError(data.readString());
          reply.writeNoException();
          reply.writeInt(balance);
          handled = true;
          return handled;
        // Codes 31 to 34 come in get/set pairs: each getter reads a String and writes an int, and
        // each setter reads a String and an int and writes only the header.
        case 31:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int tone = this.getServiceQueryCacheSize(data.readString());
          reply.writeNoException();
          reply.writeInt(tone);
          handled = true;
          return handled;
        case 32:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.setServiceQueryCacheSize(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 33:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int mode = this.getContentQueryCacheSize(data.readString());
          reply.writeNoException();
          reply.writeInt(mode);
          handled = true;
          return handled;
        case 34:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.setContentQueryCacheSize(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        // Codes 35 and 36 read a String and an int, and code 37 reads only the String; none of
        // them writes a result.
        case 35:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.startImportCache(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 36:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.cancelImportCache(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 37:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.removeAllQueryCache(data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 38:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Arguments are read as a String, a byte array, then an int, so the sender must write
          // them in that order.
          byte[] processed = this.activateWithTimeout(data.readString(), data.createByteArray(),
              data.readInt());
          reply.writeNoException();
          reply.writeByteArray(processed);
          handled = true;
          return handled;
        case 39:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          long size = this.getClientListSerial(data.readString());
          reply.writeNoException();
          reply.writeLong(size);
          handled = true;
          return handled;
        case 40:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int index = this
              .getClientListSerialNumberWithFlag(data.readString(), data.readInt() != 0);
          reply.writeNoException();
          reply.writeInt(index);
          handled = true;
          return handled;
        case 41:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Three Strings precede the int, and the order of the readString calls decides which
          // string lands in which parameter.
          byte[] block = this.getContentInfoWithUniqueId(data.readString(), data.readString(),
              data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeByteArray(block);
          handled = true;
          return handled;
        case 42:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Uses the same four-argument layout as code 41 but writes no result.
          this.requestContentInfoWithUniqueId(data.readString(), data.readString(),
              data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 43:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads the three Strings of code 41 without the trailing int.
          this.cancelRequestContentInfoWithUniqueId(data.readString(), data.readString(),
              data.readString());
          reply.writeNoException();
          handled = true;
          return handled;
        case 44:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Uses the layout of code 4 minus one int: a String and two ints.
          success = this.startRecordingWithoutCarrierFreq(data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 45:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Uses the layout of code 6 minus one int.
          success = this.startDetectFromDataWithoutCarrierFreq(data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 46:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.setDecoderType(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 47:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          this.setCarrierFreq(data.readString(), data.readInt());
          reply.writeNoException();
          handled = true;
          return handled;
        case 48:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // createStringArrayList reads a list of Strings, or null if the sender wrote a null
          // list. The reply uses writeList as in code 13.
          List filtered = this.getContentIDListForCriteria(data.readString(), data.createStringArrayList());
          reply.writeNoException();
          reply.writeList(filtered);
          handled = true;
          return handled;
        case 49:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads the same String, bytes and int as code 38 but returns a boolean instead of
          // bytes.
          success = this.requestActivation(data.readString(), data.createByteArray(),
              data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        // Codes 50 to 52 read one String and return a boolean as an int; code 53 returns a long
        // instead.
        case 50:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.cancelRequestActivation(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 51:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.updateServerToken(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 52:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          success = this.cancelUpdateServerToken(data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 53:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          long timestamp = this.getServerTokenSerialNumber(data.readString());
          reply.writeNoException();
          reply.writeLong(timestamp);
          handled = true;
          return handled;
        case 54:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads a String and an int and returns a boolean as an int.
          success = this.isTimeShift(data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 55:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // readDouble expects a double, so the sender must write one here rather than a float or
          // an int.
          this.setConnectionTimeout(data.readString(), data.readDouble());
          reply.writeNoException();
          handled = true;
          return handled;
        case 56:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // The result goes back as a double, matching the argument type of code 55.
          double ratio = this.getConnectionTimeout(data.readString());
          reply.writeNoException();
          reply.writeDouble(ratio);
          handled = true;
          return handled;
        case 57:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // getServiceVersion takes no arguments, yet enforceInterface above still consumes the caller's
          // token.
          String version = this.getServiceVersion();
          reply.writeNoException();
          reply.writeString(version);
          handled = true;
          return handled;
        case 58:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads a String and an int and returns a String, which writeString sends as null if it
          // is null.
          String name = this.getServiceStatus(data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeString(name);
          handled = true;
          return handled;
        case 59:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Adds a trailing String to the layout of code 38: a String, bytes, an int, then a
          // String.
          byte[] taggedBlock = this.activateWithClientList(data.readString(),
              data.createByteArray(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeByteArray(taggedBlock);
          handled = true;
          return handled;
        case 60:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Uses the same four-argument layout as code 59 but returns a boolean.
          success = this.requestActivationWithClientList(data.readString(), data.createByteArray(),
              data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
        case 61:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int foundIndex = this.getClientListSerialNumberForName(data.readString(), data.readString());
          reply.writeNoException();
          reply.writeInt(foundIndex);
          handled = true;
          return handled;
        case 62:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          int indexAt = this.getScrambleType(data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeInt(indexAt);
          handled = true;
          return handled;
        case 63:
          data.enforceInterface("com.dalratix.android.infosound.service.api.IInfosoundService");
          // Reads a String and an int and returns a boolean as an int.
          success = this.removeServerData(data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeInt(success?1:0);
          handled = true;
          return handled;
      }

      // Any other code except the descriptor code handled above goes to Binder.onTransact, which
      // returns false for codes it does not handle.
      handled = super.onTransact(code, data, reply, flags);
    }

    return handled;
  }
}
