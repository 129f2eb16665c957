/*
 * Wraps AES/CBC/PKCS5Padding from javax.crypto for the service API. Keys and IVs are built by
 * copying bytes into fixed 16-byte arrays, strings pass through UTF-8, and decrypted bytes are
 * turned back into a string or passed to Serializer.deserialize. Checked cipher exceptions are
 * rethrown as CryptoException. A null input array yields null without any cipher call, and
 * encoding failures are only printed.
 */
package com.dalratix.android.infosound.service.api;

import com.dalratix.android.infosound.service.util.Serializer;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CipherUtil {

  /**
   * Uses the UTF-8 bytes of str as key material, so "abc" becomes a 16-byte key: its 3 bytes
   * followed by 13 zeros, while a 20-byte string keeps only its first 16 bytes.
   */
  static Key keyFromString(final String str) {
    byte[] encodedKey = null;
    try {
      encodedKey = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return toAesKey(encodedKey);

  }

  public static Key keyFromBytes(final byte[] encodedKey) {
    return toAesKey(encodedKey);
  }

  /**
   * A null str returns null without creating a cipher; otherwise the UTF-8 bytes go through
   * encrypt.
   */
  public static byte[] encryptString(final String str, final Key key, final AlgorithmParameterSpec iv) throws CryptoException {
    byte[] result = null;
    try {
      if (str != null) {
        result = encrypt(str.getBytes("UTF-8"), key, iv);
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return result;

  }

  public static byte[] encrypt(final byte[] src, final Key key, final AlgorithmParameterSpec iv) throws CryptoException {
    byte[] result;
    if (src == null) {
      result = null;
    } else {
      try {
        // A new Cipher is created for each call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // PKCS5 padding rounds the output up to the next 16-byte block and adds a full block when
        // the input is already aligned: 5 bytes give 16, and 16 bytes give 32.
        result = cipher.doFinal(src);

      } catch (NoSuchAlgorithmException e) {
        throw new CryptoException(e);
      } catch (NoSuchPaddingException e) {
        throw new CryptoException(e);
      } catch (InvalidKeyException e) {
        throw new CryptoException(e);
      } catch (InvalidAlgorithmParameterException e) {
        throw new CryptoException(e);
      } catch (IllegalBlockSizeException e) {
        throw new CryptoException(e);
      } catch (BadPaddingException e) {
        throw new CryptoException(e);
      }
    }
    return result;

  }

  /**
   * Returns null when src is null (decrypt passes it through) or when UTF-8 decoding fails; cipher
   * failures still surface as CryptoException.
   */
  public static String decryptString(final byte[] src, final Key key, final AlgorithmParameterSpec iv) throws CryptoException {
    try {
      byte[] decryptedData = decrypt(src, key, iv);
      if (decryptedData != null) {
        return new String(decryptedData, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  // Truncates or zero-pads the given bytes to a 128-bit AES key
  public static Key toAesKey(final byte[] encodedKey) {
    byte[] encodedKey2 = new byte[16];
    for (int i = 0; i < encodedKey2.length; i++) {
      if (i < encodedKey.length) {
        encodedKey2[i] = encodedKey[i];
      } else {
        encodedKey2[i] = 0;
      }
    }
    return new SecretKeySpec(encodedKey2, "AES");
  }

  /**
   * A null string gives a null spec rather than an IV; otherwise the UTF-8 bytes are truncated or
   * zero-padded to 16 bytes, the same way toAesKey treats key bytes.
   */
  public static IvParameterSpec ivFromString(final String encodedKey) {
    IvParameterSpec ret;
    if (encodedKey == null) {
      ret = null;
    } else {
      byte[] bKey = new byte[16];
      try {
        byte[] keyData = encodedKey.getBytes("UTF-8");
        for (int i = 0; i < bKey.length; i++) {
          if (i < keyData.length) {
            bKey[i] = keyData[i];
          } else {
            bKey[i] = 0;
          }
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      ret = new IvParameterSpec(bKey);
    }
    return ret;
  }

  /**
   * The plaintext must be the serialized form Serializer reads; the caller casts the returned
   * object to the expected type.
   */
  public static Object decryptObject(final byte[] src, final Key key, final AlgorithmParameterSpec iv) throws CryptoException {

    return Serializer.deserialize(decrypt(src, key, iv));
  }

  /**
   * Mirror of encrypt with the same transformation string; key and iv must be the ones used for
   * encryption.
   */
  private static byte[] decrypt(final byte[] src, final Key key, final AlgorithmParameterSpec iv) throws CryptoException {
    byte[] result;
    if (src == null) {
      result = null;
    } else {
      try {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // A wrong key or IV, or corrupted data, typically shows up here as BadPaddingException,
        // which reaches the caller as CryptoException.
        result = cipher.doFinal(src);

      } catch (NoSuchAlgorithmException e) {
        throw new CryptoException(e);
      } catch (NoSuchPaddingException e) {
        throw new CryptoException(e);
      } catch (InvalidKeyException e) {
        throw new CryptoException(e);
      } catch (InvalidAlgorithmParameterException e) {
        throw new CryptoException(e);
      } catch (IllegalBlockSizeException e) {
        throw new CryptoException(e);
      } catch (BadPaddingException e) {
        throw new CryptoException(e);
      }
    }

    return result;
  }


}
