/*
 * Carries a decode failure through a Parcel as two ints: the base code handled by ErrorParcel,
 * then this class's own detail code, read back in that order by the parcel constructor.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

public class DecodeError
  extends ErrorParcel
{
  public static final Parcelable.Creator CREATOR = new DecodeErrorCreator();
  private final int code;
  
  DecodeError(Parcel paramParcel)
  {
    super(paramParcel);
    this.code = paramParcel.readInt();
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
