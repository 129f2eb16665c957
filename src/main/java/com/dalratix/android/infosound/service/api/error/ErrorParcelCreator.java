/*
 * Rebuilds plain ErrorParcel objects by reading their single int, and allocates ErrorParcel arrays
 * for bulk unparcelling.
 */
package com.dalratix.android.infosound.service.api.error;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorParcelCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new ErrorParcel(paramParcel);
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new ErrorParcel[paramInt];
  }
}
