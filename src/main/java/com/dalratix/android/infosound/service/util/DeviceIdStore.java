/*
 * Supplies a device identifier used as key material, cached in a static field for the process.
 * getDeviceId3 prefers the telephony device ID. Without one, it reads an identifier saved earlier
 * in an encrypted private file; if none exists, it builds one from the clock and saves it. Loading
 * and saving use the same key from KeyDigest.getDigest() and the same fixed IV text, so they must
 * stay in step.
 */
package com.dalratix.android.infosound.service.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalratix.keyutil.KeyDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 端末固有ＩＤのセキュア保存クラス
 */
public class DeviceIdStore
{
	/**
	 * 保存先のファイル名
	 */
	private static final String fileName = DeviceIdStore.class.getName() + ".dat";

	/**
	 * アプリ使用中保持するキャッシュ変数
	 */
	private static String cachedDeviceId = null;
	
	/**
	 * 端末固有ＩＤの取得メソッド
	 * 
	 * @param context Android コンテキスト
	 * @return 端末固有ＩＤ
	 */
	public static String getDeviceId3(Context context)
	{
		// Once a non-null ID is cached it is returned for the rest of the process. A null result
		// leaves the cache empty, so the next call tries again.
		if (cachedDeviceId != null)
		{
			return cachedDeviceId;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		
		String deviceId =	telephonyManager.getDeviceId();
		
		if (deviceId == null)
		{
			deviceId = loadDeviceId(context);
			
			if (deviceId == null)
			{
				// 現在時刻の数字を逆順に並べた15桁のＩＤを作る
				String time = String.valueOf(System.currentTimeMillis());
				
				int length = time.length();
				StringBuffer buf = new StringBuffer();
				for (int i=0; i<15; i++)
				{
					char c = (length > i) ? time.charAt(length-1-i) : '0';
					buf.append(c);
				}
				deviceId = buf.substring(0);
				
				if (deviceId != null)
				{
					try
					{
						saveDeviceId(context, deviceId);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// An IOException while saving discards the generated ID and returns null.
						// A false result from saveDeviceId does not discard it.
						deviceId = null;
					}
				}
			}
		}
		
		cachedDeviceId = deviceId;

		return deviceId;
	}
	
	/**
	 * 保存された端末固有ＩＤを取得するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @return 端末固有ＩＤ。何も保存されていなければ <code>null</code>
	 */
	private static String loadDeviceId(Context context)
	{
		
		String retStr = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		
		try
		{
			in = context.openFileInput(fileName);
			
			out = new ByteArrayOutputStream();
			
			// Reads the whole file in 10-byte chunks until end of stream.
			byte[] buf = new byte[10];
			
			int length = 0;
			while ((length = in.read(buf)) >= 0)
			{
				out.write(buf, 0, length);
			}
			
			// toAesKey only calls makeAesKey, so this matches the key built in saveDeviceId.
			retStr = Crypto.decryptToString(
				out.toByteArray(),
						Crypto.toAesKey(KeyDigest.getDigest()),
						Crypto.toIvSpec("012345678901234"));
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (CryptoException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Any failure to read or decrypt, including a missing file, deletes the file so the next
		// getDeviceId3 call generates and saves a new ID.
		if (retStr == null)
		{
			File file = context.getFileStreamPath(fileName);
			
			if (file != null)	file.delete();
		}
		
		return retStr;
	}
	
	/**
	 * 端末固有ＩＤを保存するメソッド
	 * 
	 * @param context Android コンテキスト
	 * @param deviceId 端末固有ＩＤ
	 * @return 保存できたとき <code>true</code>
	 * @throws IOException I/O エラー
	 */
	private static boolean saveDeviceId(Context context, String deviceId) throws IOException
	{
		boolean result = false;
		
		if (deviceId != null)
		{
			FileOutputStream fos = null;
		
			try
			{
				// MODE_PRIVATE replaces any existing file of that name.
				fos = context.openFileOutput(fileName,
							android.content.Context.MODE_PRIVATE);
				
				byte[] enc = Crypto.encryptString(
					deviceId,
					Crypto.makeAesKey(KeyDigest.getDigest()),
					Crypto.toIvSpec("012345678901234"));
				
				fos.write(enc);
				fos.flush();
				
				result = true;
			}
			catch (FileNotFoundException e)
			{
			}
			catch (CryptoException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fos != null)
				{
					fos.close();
				}
			}
		}
		
		return result;
	}
}
