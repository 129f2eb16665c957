/*
 * Rebuilds DetectingError objects from parcels through the package-private constructor and
 * allocates DetectingError arrays for bulk unparcelling.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

final class DetectingErrorCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new DetectingError(paramParcel);
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new DetectingError[paramInt];
  }
}
