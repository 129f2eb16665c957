/*
 * Rebuilds DecodeError objects from parcels through the package-private constructor and allocates
 * DecodeError arrays for bulk unparcelling.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

final class DecodeErrorCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new DecodeError(paramParcel);
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new DecodeError[paramInt];
  }
}
