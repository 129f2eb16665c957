/*
 * Base error value that crosses processes as a Parcelable or by Java serialization; its parcel
 * form is one int code, 0 by default, and subclasses append their own int after it.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ErrorParcel
  implements Parcelable, Serializable
{
  public static final Parcelable.Creator CREATOR = new ErrorParcelCreator();
  private final int code;
  
  public ErrorParcel()
  {
    this.code = 0;
  }
  
  public ErrorParcel(int paramInt)
  {
    this.code = paramInt;
  }
  
  protected ErrorParcel(Parcel paramParcel)
  {
    this.code = paramParcel.readInt();
  }
  
  public final int getCode()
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
  
  /**
   * Subclasses call this first, then append their own field.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.code);
  }
}
