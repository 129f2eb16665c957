/*
 * Represents a detection failure as an ErrorParcel with base code 3 and its own code, which is 1
 * when built without arguments; the parcel holds the base code then the own code, and toString
 * prints both.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectingError
  extends ErrorParcel
{
  public static final Parcelable.Creator CREATOR = new DetectingErrorCreator();
  private final int code;
  
  public DetectingError()
  {
    super(3);
    this.code = 1;
  }
  
  DetectingError(Parcel paramParcel)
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
