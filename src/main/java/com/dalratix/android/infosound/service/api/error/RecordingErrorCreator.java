/*
 * Rebuilds RecordingError objects from parcels through the package-private constructor and
 * allocates RecordingError arrays for bulk unparcelling.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordingErrorCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new RecordingError(paramParcel);
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new RecordingError[paramInt];
  }
}
