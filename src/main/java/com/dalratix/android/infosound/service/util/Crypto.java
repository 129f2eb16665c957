/*
 * Wraps AES/CBC/PKCS5Padding encryption and decryption of bytes, strings and serialized objects.
 * Keys come from raw bytes or string bytes trimmed or zero-padded to 16, from the first 16 bytes
 * of a SHA-256 hash, or from the ID returned by DeviceIdStore. IVs are built from a string in the
 * same trim-or-pad way. The WithDeviceKey helpers pair the device-ID key with the fixed IV text
 * "012345678901234" and turn any CryptoException into a null result; the lower-level methods let
 * it propagate.
 */
package com.dalratix.android.infosound.service.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化ユーティリティ
 */
public final class Crypto
{
	/**
	 * バイト列を文字列として復号するメソッド
	 * 
	 * @param bytes バイト列
	 * @param key 暗号化キー
	 * @param ivSpec イニシャルベクタ
	 * @return 復号した文字列。{@link Crypto#decryptWithCharset} が {@code null} を返した時は {@code null}
	 * @throws CryptoException  復号処理で例外が発生したとき
	 */
	public static String decryptToString(byte[] bytes, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		// A CryptoException from decryption passes to the caller; only an unsupported charset is
		// caught here, giving null.
		try
		{
			return Crypto.decryptWithCharset(bytes, key, ivSpec, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * バイト列を復号して文字列に変換するメソッド
	 * 
	 * @param bytes バイト列
	 * @param key 暗号化キー
	 * @param ivSpec イニシャルベクタ
	 * @param charset 文字コード
	 * @return 復号した文字列。bytes が {@code null} の時は {@code null}
	 * @throws CryptoException Bytes を復号できなかったとき
	 */
	private static String decryptWithCharset(byte[] bytes, Key key, AlgorithmParameterSpec ivSpec, String charset) throws CryptoException, UnsupportedEncodingException
	{
		// Null input yields null bytes, which pass through as a null string rather than an
		// exception.
		byte[] plainBytes = Crypto.decryptBytes(bytes, key, ivSpec);

		return (plainBytes != null ? new String(plainBytes, charset) : null);
	}

	/**
	 * バイト列を復号
	 * 
	 * @param enc バイト列
	 * @param keyBytes キーのバイト列
	 * @param ivBytes イニシャルベクタのバイト列
	 * @param charset 文字コード
	 * @return 復号された文字列
	 */
	public static String decryptWithKeys(byte[] enc, byte[] keyBytes, byte[] ivBytes, String charset) throws UnsupportedEncodingException
	{
		// The bytes are used as given, with none of toIvSpec's padding. A length other than 16
		// fails in Cipher.init and ends as a null result through the catch below.
		AlgorithmParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(ivBytes);

		// makeAesKey trims or zero-pads the key bytes to 16.
		Key key = Crypto.toAesKey(keyBytes);

		try
		{
			return Crypto.decryptWithCharset(enc, key, ivSpec, charset);
		}
		catch (CryptoException e1)
		{
			e1.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 文字列をキーとして暗号化キーを作成するメソッド
	 * 
	 * @param algorithm 暗号化アルゴリズムの名前
	 * @param key キーとして使う文字列
	 * @return 作成された暗号化キー。作成できなかったときは {@code null}
	 */
	private static Key deriveKey(String algorithm, String key)
	{
		try
		{
			// SHA-256 yields 32 bytes, and only the first 16 are used, giving a 128-bit key. Both
			// checked exceptions are logged and give null.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(key.getBytes("UTF-8"));

			return new SecretKeySpec(hash, 0, 16, algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * バイト列を暗号化キーに変換するメソッド
	 * 
	 * @param keyBytes バイト列
	 * @return 作成された暗号化キー
	 */
	public static Key toAesKey(byte[] keyBytes)
	{
		return Crypto.makeAesKey(keyBytes);
	}
	
	/**
	 * イニシャルベクトルを作成するメソッド
	 * 
	 * <ul>
	 * <li>ivString が {@code null} の時は {@code null} を返す</li>
	 * <li>ivBytes のサイズは16バイトに調整される</li>
	 * </ul>
	 * 
	 * @param ivString 16バイトでない場合は16バイトとなるように調整される
	 * @return イニシャルベクトル。ivString が {@code null} の時は {@code null}
	 */
	public static IvParameterSpec toIvSpec(String ivString)
	{
		if (ivString == null)
		{
			return null;
		}

		// Bytes past the string's UTF-8 length stay 0, and extra bytes are dropped. The
		// 15-character "012345678901234" fills bytes 0 to 14 and leaves byte 15 at 0.
		byte[] ivBytes = new byte[16];

		try
		{
			byte[] iv = ivString.getBytes("UTF-8");
			
			for (int i = 0; i < ivBytes.length; i++)
			{
				ivBytes[i] = i < iv.length ? iv[i] : 0;
			}
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		return new IvParameterSpec(ivBytes);
	}

	/**
	 * 文字列を固有キーで暗号化するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @param src 暗号化する文字列
	 * @return 暗号化したバイト列。Crypto.encryptString が {@code null} を返した時は {@code null}
	 */
	public static byte[] encryptStringWithDeviceKey(Context context, String src)
	{
		try
		{
			// The device ID text becomes the key directly, so a 15-digit ID gives 15 key bytes
			// plus one zero byte.
			return Crypto.encryptString(src, Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context)), Crypto.toIvSpec("012345678901234"));
		}
		catch (CryptoException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * バイト列を固有キーで暗号化するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @param src 暗号化するバイト列
	 * @return 暗号化したバイト列。Crypto.encryptBytes が {@code null} を返した時は {@code null}
	 */
	public static byte[] encryptBytesWithDeviceKey(Context context, byte[] src)
	{
		try
		{
			// Uses the same key and IV as the string variant, so output from either can be read
			// back by decryptBytesWithDeviceKey.
			return Crypto.encryptBytes(src, Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context)), Crypto.toIvSpec("012345678901234"));
		}
		catch (CryptoException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Serializable なオブジェクトを暗号化するメソッド
	 * <ul>
	 * <li>Object が Serializable な場合にのみ使用できる</li>
	 * </ul>
	 * 
	 * @param obj Serializable なオブジェクト
	 * @param key 復号キー
	 * @param ivSpec 初期ベクター
	 * @return 暗号化されたバイト列
	 * @throws CryptoException Object が Serializable でないとき、その他暗号化処理で例外が発生したとき
	 */
	public static byte[] encryptObject(Object obj, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		// The serialized bytes go through encryptBytes, so decryptObject with the same key and IV
		// reverses the process.
		return Crypto.encryptBytes(Serializer.serialize(obj), key, ivSpec);
	}

	/**
	 * 暗号化されたオブジェクトを復号するメソッド (encryptObject の逆)
	 * 
	 * @param enc 暗号化されたバイト列
	 * @param key 復号キー
	 * @param ivSpec 初期ベクター
	 * @return 復号したオブジェクト。enc が {@code null} の時は {@code null}
	 * @throws CryptoException 復号できなかったとき
	 */
	public static Object decryptObject(byte[] enc, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		return Serializer.deserialize(Crypto.decryptBytes(enc, key, ivSpec));
	}

	/**
	 * 文字列を暗号化するメソッド
	 * 
	 * @param clear 暗号化する文字列
	 * @param key 復号キー
	 * @param ivSpec 初期ベクター
	 * @return 暗号化されたバイト列。clear が {@code null} の時は {@code null}
	 * @throws CryptoException 暗号化処理で例外が発生したとき
	 */
	public static byte[] encryptString(String clear, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		try
		{
			// Null input skips encryption and returns null rather than throwing.
			if (clear != null)
			{
				return Crypto.encryptBytes(clear.getBytes("UTF-8"), key, ivSpec);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 固有キーを作成するメソッド
	 * @param context Android コンテキスト
	 * @param value キーを作るための元となる文字列
	 * @return 作成された固有キー。キーを作成できなかったときは {@code null}
	 */
	public static Key deriveDeviceKey(Context context, String value)
	{
		// Unlike the WithDeviceKey helpers, this hashes value followed by the device ID with
		// SHA-256. Keys from the two paths therefore differ even for the same ID.
		String deviceId = DeviceIdStore.getDeviceId3(context);

		// Crypto Keyの元値作成
		String key = value + deviceId;

		return Crypto.deriveKey("AES", key);
	}

	/**
	 * 文字列を暗号化キーに変換するメソッド
	 * 
	 * @param text 文字列
	 * @return 作成された暗号化キー
	 */
	public static Key stringToAesKey(String text)
	{
		byte[] keyBytes = null;
		try
		{
			// The text is UTF-8 encoded and handed to makeAesKey, so only its first 16 bytes
			// matter; two texts sharing a 16-byte prefix give the same key.
			keyBytes = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return Crypto.makeAesKey(keyBytes);
	}

	/**
	 * バイト列を暗号化キーに変換するメソッド
	 * <ul>
	 * <li>バイト列のサイズは、16バイトとなるようにメソッド内で調整される</li>
	 * </ul>
	 * 
	 * @param keyBytes バイト列
	 * @return 作成された暗号化キー
	 */
	public static Key makeAesKey(byte[] keyBytes)
	{
		// The array holds the key. Input is truncated or zero-padded to exactly 16 bytes so
		// SecretKeySpec always gets an AES-128 length: 20 bytes keep their first 16, and 10 bytes
		// gain six zeros.
		byte[] IV = new byte[16];
		for (int i = 0; i < IV.length; i++)
		{
			IV[i] = (i < keyBytes.length) ? keyBytes[i] : 0;
		}

		return new SecretKeySpec(IV, "AES");
	}
	
	/**
	 * バイト列を固有キーで復号するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @param enc 復号するバイト列
	 * @return 復号したバイト列。Crypto.decryptBytes で例外が発生したとき、または Enc が {@code null} の時は {@code null}
	 */
	public static byte[] decryptBytesWithDeviceKey(Context context, byte[] enc)
	{
		try
		{
			// A wrong key or corrupted input usually surfaces as BadPaddingException inside
			// decryptBytes, which ends here as null.
			return Crypto.decryptBytes(enc, Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context)), Crypto.toIvSpec("012345678901234"));
		}
		catch (CryptoException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * バイト列を暗号化するメソッド
	 * 
	 * @param clear 暗号化するバイト列
	 * @param key 復号キー
	 * @param ivSpec 初期ベクター
	 * @return 暗号化されたバイト列。clear が {@code null} の時は {@code null}
	 * @throws CryptoException 暗号化できなかったとき
	 */
	private static byte[] encryptBytes(byte[] clear, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		if (clear == null) { return null; }

		byte[] cipherBytes;
		try
		{
			// A new Cipher is created per call, so calls share no state. PKCS5 padding always adds
			// 1 to 16 bytes, so 15 input bytes give 16 output bytes and 16 give 32.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			cipherBytes = cipher.doFinal(clear);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new CryptoException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new CryptoException(e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new CryptoException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new CryptoException(e);
		}
		catch (BadPaddingException e)
		{
			throw new CryptoException(e);
		}

		return cipherBytes;
	}


	/**
	 * バイト列を固有キーで復号して文字列に変換するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @param enc 暗号化されているバイト列
	 * @return 復号した文字列。Crypto.decryptWithCharset が {@code null} を返した時は {@code null}
	 */
	public static String decryptStringWithDeviceKey(Context context, byte[] enc)
	{
		try
		{
			// Uses the same key and IV as encryptStringWithDeviceKey, and the result is decoded as
			// UTF-8.
			return Crypto.decryptToString(enc, Crypto.stringToAesKey(DeviceIdStore.getDeviceId3(context)), Crypto.toIvSpec("012345678901234"));
		}
		catch (CryptoException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 復号を行うメソッド
	 * 
	 * @param enc 暗号化されいてるバイト列
	 * @param key 復号キー
	 * @param ivSpec 初期ベクタ
	 * @return 復号されたバイト列
	 * @throws CryptoException 復号できなかったとき
	 */
	private static byte[] decryptBytes(byte[] enc, Key key, AlgorithmParameterSpec ivSpec) throws CryptoException
	{
		// Every checked cipher failure is wrapped in CryptoException, so callers catch a single
		// type.
		if (enc == null) { return null; }

		byte[] clearBytes;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			clearBytes = cipher.doFinal(enc);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new CryptoException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new CryptoException(e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new CryptoException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new CryptoException(e);
		}
		catch (BadPaddingException e)
		{
			throw new CryptoException(e);
		}

		return clearBytes;
	}
}
