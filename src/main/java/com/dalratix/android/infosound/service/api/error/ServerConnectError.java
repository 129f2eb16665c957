/*
 * Reports a server connection failure under fixed base code 5 while keeping the caller's connect
 * code apart: getCode returns 5, getConnectCode returns the connect code, and both ints are
 * parcelled base first.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerConnectError
  extends ErrorParcel
{
  public static final Parcelable.Creator CREATOR = new ServerConnectErrorCreator();
  private final int code;
  
  public ServerConnectError(int paramInt)
  {
    super(5);
    this.code = paramInt;
  }
  
  ServerConnectError(Parcel paramParcel)
  {
    super(paramParcel);
    this.code = paramParcel.readInt();
  }
  
  public final int getConnectCode()
  {
    return this.code;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public String toString()
  {
    return super.toString() + " { " + this.code + " } ";
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    super.writeToParcel(paramParcel, paramInt);
    paramParcel.writeInt(this.code);
  }
}
