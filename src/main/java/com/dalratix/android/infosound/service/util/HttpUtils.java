/*
 * Builds a client identification string for requests. md5Hex reads its input as hex digits and
 * hashes the resulting bytes with MD5. buildUserAgent passes the token through md5Hex and joins
 * the hash with the OS release, app version, default locale, product and market info into one
 * line. No state is kept between calls.
 */
package com.dalratix.android.infosound.service.util;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class HttpUtils {

	public static String md5Hex(String message) {
		if (message == null || message.length() == 0){
			return "";
		}

		String md5hex = "";
		try {
			// each character is read as one hex digit and becomes one byte
			byte[] buf = new byte[message.length()];
			for (int i = 0; i < message.length(); i++) {
				// With radix 16, "a" becomes 10 and "F" becomes 15. Any non-hex character throws
				// NumberFormatException, so the method returns the empty string.
				buf[i] = Byte.valueOf(message.substring(i, i + 1), 16).byteValue();
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buf);
			byte[] digest = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF stops sign extension, so a byte of -1 prints as "ff", and %02x
				// pads 5 to "05". The 16-byte digest gives 32 characters.
				hexString.append(String.format("%02x", 0xFF & digest[i]));
			}
			md5hex = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.toString();
		}catch (NumberFormatException e) {
			e.toString();
		}
		return md5hex;
	}
	
  public static String buildUserAgent(String tokenId, String marketInfo,
                                    String product) {

    String isuvId = md5Hex(tokenId);
    String androidVer = Build.VERSION.RELEASE;
    String appVer = AppInfo.getVersion();

    StringBuffer langId = new StringBuffer();
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    // Language and country are lowercased and joined with a dash, so a French-Canada locale gives
    // "fr-ca".
    if (lang != null) {
      lang = lang.toLowerCase();
      langId.append(lang);
      String country = locale.getCountry();
      if (country != null) {
        country = country.toLowerCase();
        langId.append("-");
        langId.append(country);
      }
    } else {
      langId.append("en");
    }

    // The result takes the form INFOSOUND/1.0 (Android <release>; <lang-country>; ISUV <hash>;
    // <app version>; <product>) <marketInfo>.
    return String.format(
        "INFOSOUND/1.0 (Android %s; %s; ISUV %s; %s; %s) %s", androidVer, langId.toString(),
        isuvId, appVer, product,marketInfo);
  }

}
