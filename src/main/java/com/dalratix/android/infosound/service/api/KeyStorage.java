/*
 * getKey loads lazily from the file only while the static key is null. saveKey replaces that
 * static value and then rewrites or deletes the file, so both calls share one field. The file
 * holds Crypto.encryptObject output, which loadKey reverses with the same device-derived key and
 * the same IV string. Errors are printed or ignored rather than thrown to callers.
 */
package com.dalratix.android.infosound.service.api;

import android.content.Context;

import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.CryptoException;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

/**
 * Holds one Key in a static field and persists it in an app-private file. The file is encrypted
 * with a key built from DeviceIdStore.getDeviceId3.
 */
final class KeyStorage {

  /**
   * Opened through openFileOutput and openFileInput, so the file lives in the app's private files
   * directory.
   */
  private static final String KEY_FILE = "infosoundservice.dat";
  private static Key key = null;


  /**
   * Returns null when no file exists or it cannot be decrypted; because key then stays null, every
   * later call retries the load.
   */
  static Key getKey(final Context context) {

    if (key == null) {
      try {
        loadKey(context);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return key;
  }

  // Stores the key serialized and encrypted with a device-derived key; a null key deletes the file
  static void saveKey(final Context context, final Key value) {
    // The field is set before any I/O, so getKey returns the new value even if writing the file
    // fails.
    key = value;

    try {
      if (key != null) {
        FileOutputStream fos = null;
        try {

          fos = context.openFileOutput(KEY_FILE, Context.MODE_PRIVATE);
          Key keyValue = key;
          Key deviceKey = Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context));
          // loadKey must use this same IV string and device key, or the saved bytes cannot be
          // decrypted.
          IvParameterSpec iv = Crypto.toIvSpec("012345678901234");
          fos.write(Crypto.encryptObject(keyValue, deviceKey, iv));
          fos.flush();
        } catch (FileNotFoundException e) {

        } catch (CryptoException e) {
          e.printStackTrace();

        } finally {
          if (fos != null) {
            fos.close();
          }
        }

      } else {

        // After deletion, loadKey hits FileNotFoundException and returns false, so getKey yields
        // null until another save.
        context.getFileStreamPath(KEY_FILE).delete();
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Returns true only when the file was read, decrypted and cast to a Key; every other path leaves
   * the static key unchanged and returns false.
   */
  private static boolean loadKey(final Context context) throws IOException {

    FileInputStream fis = null;
    ByteArrayOutputStream baos = null;
    boolean result = false;
    try {

      try {
        fis = context.openFileInput(KEY_FILE);
      } catch (FileNotFoundException e) {

        result = false;
        return result;
      } catch (IllegalArgumentException e) {

        context.getFileStreamPath(KEY_FILE).delete();
        return result;
      }

      try {

        baos = new ByteArrayOutputStream();
        // Reads 10-byte chunks until read returns -1, gathering the whole file in baos before
        // decrypting.
        byte[] buf = new byte[10];
        for (; ; ) {
          int read = fis.read(buf);
          if (read < 0) {
            break;
          }
          baos.write(buf, 0, read);
        }
        // The key derivation and IV here must match saveKey exactly.
        Object obj = Crypto.decryptObject(baos.toByteArray(), Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context)), Crypto.toIvSpec("012345678901234"));
        key = (Key) obj;
        result = true;
      } catch (FileNotFoundException e) {

        return result;
      } catch (IllegalArgumentException e) {

        // Unreadable file contents: drop the stored key
        context.getFileStreamPath(KEY_FILE).delete();
        return result;
      } catch (CryptoException e) {

        e.printStackTrace();
        return result;
      }
    } finally {
      // This finally block closes both streams on every path, including the early returns inside
      // the try.
      if (fis != null) {
        fis.close();
      }
      if (baos != null) {
        baos.close();
      }
    }

    return result;
  }
}
