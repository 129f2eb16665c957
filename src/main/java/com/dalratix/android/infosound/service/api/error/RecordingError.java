/*
 * Wraps a caller-supplied detail code under the fixed base code 2; both ints are parcelled base
 * first, and toString prints each in braces, so RecordingError(7) ends with { 2 } then { 7 }.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordingError
  extends ErrorParcel
{
  public static final Parcelable.Creator CREATOR = new RecordingErrorCreator();
  private final int code;
  
  public RecordingError(int paramInt)
  {
    super(2);
    this.code = paramInt;
  }
  
  RecordingError(Parcel paramParcel)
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
