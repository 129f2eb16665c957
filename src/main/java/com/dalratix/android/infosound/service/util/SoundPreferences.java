/*
 * Reads and writes app settings in one private SharedPreferences file, "info_sound_preferences",
 * which is looked up on every call. Each setter commits and returns commit's result. Getters and
 * setters pair only through shared key strings. setServerListTimestamp2 and
 * setServerListJsonTimestamp2 write the keys read by getServerListTimestamp and getJsonTimestamp,
 * so a key has to change on both sides at once.
 */
package com.dalratix.android.infosound.service.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SoundPreferences {
  /**
   * Returns 0 when no timestamp has been stored yet.
   */
  public static final long getServerListTimestamp(final Context context){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            getLong("ServerListTimestamp", 0);
  }

  public static final boolean setServerListTimestamp2(final Context context, final long time){
    String actionName = "setServerListTimestamp():" + time;
    SharedPreferences.Editor editor = 
        context.getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).edit();
    editor.putLong("ServerListTimestamp", time);
    // commit writes on the calling thread, and false means the value was not persisted.
    return editor.commit();
  }

  public static final boolean setServerListJsonTimestamp2(final Context context, final String time){
    String actionName = "setServerListJsonTimestamp():" + time;
    SharedPreferences.Editor editor = 
        context.getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).edit();
    editor.putString("JSON_TIMESTAMP", time);
    return editor.commit();
  }

  public static final boolean setUse2ndMic(final Context context, final boolean use){
    return context.getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).edit().putBoolean("Use2ndMic", use).commit();
  }

  /**
   * Returns null, not an empty string, when nothing is stored, unlike
   * getVerifyClientJsonTimestamp.
   */
  public static final String getJsonTimestamp(final Context context){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            getString("JSON_TIMESTAMP", null);
  }

  /**
   * Stored under "MD5_TIMESTAMP", apart from the JSON_TIMESTAMP value.
   */
  public static final boolean setMd5JsonTimestamp(final Context context, final String time){
    String actionName = "setMD5JsonTimestamp():" + time;
    SharedPreferences.Editor editor = 
        context.getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).edit();
    editor.putString("MD5_TIMESTAMP", time);
    return editor.commit();
  }

  /**
   * Defaults to the empty string when unset.
   */
  public static final String getVerifyClientJsonTimestamp(final Context context){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            getString("VerifyClientJsonTimestamp", "");
  }
  
  public static final boolean setClientListLastUpdateSuccessTime(final Context context, final long time){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            edit().putLong("ClientListLastUpdateSuccessTime", time).commit();
  }

  public static final boolean setVerifyClientJsonTimestamp(final Context context, final String stamp){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            edit().putString("VerifyClientJsonTimestamp", stamp).commit();
  }

  /**
   * The key "veriftClientSerialNumber" must stay spelled exactly as in
   * setVerifiedClientSerialNumber. -1 means no serial has been stored.
   */
  public static final long getVerifiedClientSerialNumber(final Context context){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            getLong("veriftClientSerialNumber", -1);
  }

  /**
   * Server list, server token and client list success times each have their own key, so writing
   * one leaves the others unchanged.
   */
  public static final boolean setServerListLastUpdateSuccessTime(final Context context, final long time){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            edit().putLong("ServerListLastUpdateSuccessTime", time).commit();
  }

  public static final boolean setServerTokenLastUpdateSuccessTime(final Context context, final long time){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            edit().putLong("ServerTokenLastUpdateSuccessTime", time).commit();
  }

  /**
   * Overwrites any earlier serial, and getVerifiedClientSerialNumber reads it back.
   */
  public static final boolean setVerifiedClientSerialNumber(final Context context, final long serialNumber){
    return 
        context.
          getSharedPreferences("info_sound_preferences", Context.MODE_PRIVATE).
            edit().putLong("veriftClientSerialNumber", serialNumber).commit();
  }
}
