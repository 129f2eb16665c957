package com.dalratix.android.infosound.service.api;

public final class ByteTable
{
  /**
   * One shared array: a write to any element is seen by every reader.
   */
  public static final byte[] table;

  static
  {
    // 512-byte key table; placeholder contents
    byte[] arrayOfByte = new byte[512];
    // Length is fixed at 512, so valid indexes are 0 to 511.
    table = arrayOfByte;
  }
}
