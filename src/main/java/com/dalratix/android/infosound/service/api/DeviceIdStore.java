/*
 * Returns a per-device id string, trying the telephony device id first, then an id stored
 * encrypted in app-private storage, then a fresh 15-digit value built from the clock and saved for
 * later runs. The result is kept in a static field, so later calls skip telephony and file access.
 */
package com.dalratix.android.infosound.service.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalratix.keyutil.KeyDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdStore {
	private static final String dataFileName;
	private static String cachedId = null;

	static {
		// The file name is the class's full name plus .dat, and the file lives in the app's
		// private files directory.
		dataFileName = DeviceIdStore.class.getName() + ".dat";
	}

	public static String getDeviceId2(Context context) {
		String result = null;
		if (cachedId != null) {
			result = cachedId;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getDeviceId();
			if (result == null) {
				result = loadId(context);
				if (result == null) {
					// Fall back to a 15-digit id built from the reversed current time
					String tmp = String.valueOf(System.currentTimeMillis());
					// Digits are taken from the end of the millis string and padded with '0' once
					// past its length; a millis string of "12345" would yield "543210000000000".
					int tmpLen = tmp.length();
					StringBuffer sb = new StringBuffer();
					final int IME_LENGTH = 15;
					for (int i = 0; i < IME_LENGTH; i++) {
						char c = '0';
						if (tmpLen > i)
							c = tmp.charAt(tmpLen - 1 - i);
						sb.append(c);
					}
					result = sb.substring(0);
					if (result != null) {
						try {
							saveId(context, result);
						} catch (IOException e) {
							e.printStackTrace();
							// If saving fails, the id is discarded, so the cache stays null and
							// the next call generates a new id.
							result = null;
						}
					}
				}
			}
			cachedId = result;
		}
		return result;
	}

	private static boolean saveId(Context context, String id) throws IOException {
		boolean result = false;
		if (id != null) {
			FileOutputStream out = null;
			try {
				// A false return when the file cannot be opened is ignored by getDeviceId2, so
				// that id is cached for this process but not persisted.
				out = context.openFileOutput(dataFileName, Context.MODE_PRIVATE);
				byte[] result1 = CipherUtil.encryptString(id, CipherUtil.toAesKey(KeyDigest
						.getDigest()), CipherUtil.ivFromString("012345678901234"));
				out.write(result1);
				out.flush();
				result = true;
			} catch (FileNotFoundException e) {
			} catch (CryptoException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		return result;
	}

	private static String loadId(Context context) {
		String result = null;
		FileInputStream in = null;
		ByteArrayOutputStream temp = null;
		try {
			in = context.openFileInput(dataFileName);
			temp = new ByteArrayOutputStream();
			// Reads the whole file in 10-byte chunks until read returns -1.
			byte[] buf = new byte[10];
			int length;
			while (true) {
				length = in.read(buf);
				if (length < 0) {
					break;
				}
				temp.write(buf, 0, length);
			}
			result = CipherUtil.decryptString(temp.toByteArray(), CipherUtil.keyFromBytes(KeyDigest
					.getDigest()), CipherUtil.ivFromString("012345678901234"));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptoException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (temp != null) {
				try {
					temp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Remove the data file if no id could be read from it
		if (result == null) {
			// Deleting a file that could not be read or decrypted means the next generated id
			// replaces it rather than failing on it again.
			File file = context.getFileStreamPath(dataFileName);
			if (file != null) {
				file.delete();
			}
		}

		return result;
	}
}
