/*
 * Holds one service's settings and answers per-payload questions from two JSON strings,
 * providerConfig and deviceConfig. Several methods join their AcceptRange arrays, provider entries
 * first. They then scan each entry's AssignCode, hex Begin and End bounds or "*", Bundle list, and
 * flags such as EnableRawID, EnableHistory, ForceSSL and Descramble. isAcceptedChannel and
 * isHistoryEnabled return the flag of the first entry that matches, while isForceSsl collects
 * every matching entry. Static helpers validate the AcceptRange and AcceptMessage arrays and read
 * FreqBins and FFTSize, and getBrowserUrl builds a text from host, path and label.
 */
package com.dalratix.android.infosound.service.model;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.EncryptedPayload;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.keyutil.AddressCipher;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ServiceInfo {
	public String assignCode = null;
	public byte[] ivBytes;
	public byte[] keyBytes;
	public byte[] payload = null;
	public long timestamp = 0;
	/**
	 * JSON text read for AcceptRange, ProviderCode and IDRServerList; null means those lookups
	 * find nothing.
	 */
	public String providerConfig = null;
	/**
	 * JSON text holding a second AcceptRange array, read after the provider's, and SerialNumber.
	 */
	public String deviceConfig = null;
	public String browserConfig = null;
	/**
	 * label, host and path feed getBrowserUrl; if any of them is empty, that method returns the
	 * unconfigured text.
	 */
	public String label;
	public String host;
	public String path;
	public boolean forceSsl = false;

	public long serialTime;
	public int serialFlags;
	public long validFrom;
	public int validFromFlags;
	public long validUntil;
	public int validUntilFlags;

	/**
	 * Compares two hex strings numerically, so case and leading zeros do not matter:
	 * compareHex("0A", "ff") compares 10 with 255 and is negative. A null or empty argument gives
	 * 0, which counts as inside either bound. Text that is not hex makes BigInteger throw
	 * NumberFormatException.
	 */
	private static int compareHex(String paramString1, String paramString2) {
		return (paramString1 == null) || (paramString2 == null) || (paramString1.length() == 0)
				|| (paramString2.length() == 0) ? 0 : new BigInteger(paramString1, 16)
				.compareTo(new BigInteger(paramString2, 16));
	}

	/**
	 * Returns the FreqBins list as an int array, or null when json is null, the key is missing or
	 * the list is empty.
	 */
	public static int[] getFreqBins(String json) {
		int[] arrayOfInt = null;
		List localList;
		if (json != null) {
			String str1 = JsonUtils.getString(json, "FreqBins", null);
			if (str1 != null) {
				localList = JsonUtils.parseIntArray(str1);
				if (!localList.isEmpty()) {
					arrayOfInt = new int[localList.size()];
					for (int i = 0; i < localList.size(); i++)
						arrayOfInt[i] = ((Integer) localList.get(i)).intValue();
				}
			}
		}
		return arrayOfInt;
	}

	/**
	 * Returns 0 when json is null or when FFTSize is absent.
	 */
	public static int getFftSize(String json) {
		return json != null ? JsonUtils.getInt(json, "FFTSize", 0) : 0;
	}

	/**
	 * Each AcceptRange entry needs an AssignCode plus either both Begin and End or a non-empty
	 * Bundle list. The first entry that fails this makes the result false, and an array with no
	 * entries passes.
	 */
	public static boolean isAcceptRangeValid(String json) {
		Iterator localIterator = JsonUtils.getStringArray(json, "AcceptRange")
				.iterator();
		while (localIterator.hasNext()) {
			RangeRule localRangeRule = new RangeRule((String) localIterator
					.next());
			if (((TextUtils.isEmpty(localRangeRule.assignCode))
					|| ((TextUtils.isEmpty(localRangeRule.begin)) || (TextUtils
							.isEmpty(localRangeRule.end)))
					&& (localRangeRule.bundles.isEmpty())))
				return false;
		}
		return true;
	}

	/**
	 * Each AcceptMessage entry needs a non-empty Type and a Priority other than -1; a missing
	 * Priority reads as -1, so it fails too.
	 */
	public static boolean isAcceptMessageValid(String json) {
		Iterator localIterator = JsonUtils.getStringArray(json, "AcceptMessage")
				.iterator();
		while (localIterator.hasNext()) {
			MessageRule localMessageRule = new MessageRule((String) localIterator
					.next());
			if ((TextUtils.isEmpty(localMessageRule.type))
					|| (localMessageRule.priority == -1))
				return false;
		}
		return true;
	}

	/**
	 * Collects AssignCode values from provider entries and then device entries, skipping entries
	 * without one; duplicates are kept.
	 */
	public final List<String> getAssignCodes() {
        ArrayList localArrayList = new ArrayList();
        List<String> localList = JsonUtils.getStringArray(providerConfig, "AcceptRange");
        localList.addAll(JsonUtils.getStringArray(deviceConfig, "AcceptRange"));
        Iterator localIterator = localList.iterator();
        while (true) {
            if (!localIterator.hasNext())
                break;
            String str = JsonUtils.getString((String) localIterator.next(), "AssignCode", null);
            if (str != null)
                localArrayList.add(str);
        }
        return localArrayList;
    }

	/**
	 * Check if the receiving channel is acceptable
	 * 
	 * @param paramEncryptedPayload
	 *            Payload
	 * @return - <code>true</code> : Accept(Received)<br>
	 *         - <code>false</code> : Reject (Do not Received)
	 */
	public final boolean isAcceptedChannel(EncryptedPayload paramEncryptedPayload) {
		// The first entry that matches decides the result and returns its EnableRawID, which
		// defaults to false; with no match the result stays false.
		boolean bool = false;
		byte[] rawData = paramEncryptedPayload.rawData;
		String channelId = paramEncryptedPayload.getText();
		boolean encrypted = paramEncryptedPayload.encrypted;
		int encryptionType = paramEncryptedPayload.encryptionType;
		List acceptRangesList = JsonUtils.getStringArray(providerConfig, "AcceptRange");
		acceptRangesList.addAll(JsonUtils.getStringArray(deviceConfig, "AcceptRange"));
		for (int ix = 0; ix < acceptRangesList.size(); ix++) {
			String assignCode = JsonUtils.getString((String) acceptRangesList.get(ix),
					"AssignCode", null);
			// An entry applies when the payload's raw data verifies against its AssignCode or when
			// the AssignCode is "*"; verifyAddress runs even for the wildcard.
			boolean isValidAddress = AddressCipher.verifyAddress(rawData,
					assignCode, encrypted, encryptionType);
			// パラメータ解析
			if (isValidAddress || assignCode.equals("*")) {
				String strBegin = JsonUtils.getString((String) acceptRangesList.get(ix),
						"Begin", null);
				String strEnd = JsonUtils.getString((String) acceptRangesList.get(ix), "End",
						null);
				// A range match needs both bounds, each either "*" or an inclusive hex bound
				// around the channel id. Example: Begin 100, End 1FF and channel 150 give 256 <=
				// 336 <= 511, which is a match.
				if (!TextUtils.isEmpty(strBegin)
						&& !TextUtils.isEmpty(strEnd)
						&& (strBegin.equals("*") || compareHex(strBegin, channelId) <= 0)
						&& (strEnd.equals("*") || compareHex(strEnd, channelId) >= 0)
						// 範囲に一致するルールは、EnableRawID パラメータが指定された場合のみ有効
						&& (((String) acceptRangesList.get(ix)).indexOf("EnableRawID") >= 0)) {
					bool = JsonUtils.getBoolean((String) acceptRangesList.get(ix),
							"EnableRawID", false);
					return bool;
				}
				// Bundle
				Iterator<String> bundleIterator = JsonUtils.getStringArray(
						(String) acceptRangesList.get(ix), "Bundle").iterator();
				// If the range test fails, an exact string match of the channel id in the Bundle
				// list also decides the result.
				while (true) {
					if (!bundleIterator.hasNext()) {
						break;
					}
					if (channelId.equals(bundleIterator.next())) {
						bool = JsonUtils.getBoolean((String) acceptRangesList.get(ix),
								"EnableRawID", false);
						return bool;
					}
				}
			}
		}
		return bool;
    }

	/**
	 * Maps each AssignCode to a scramble type for entries whose Descramble is true: 1 when
	 * ScrambleType is "Common", otherwise 2. A later entry with the same AssignCode overwrites an
	 * earlier one, so device entries win over provider ones.
	 */
	public final Map<String, Integer> getScrambleTypes() {
        HashMap localHashMap = new HashMap();
        List<String> localList = JsonUtils.getStringArray(providerConfig, "AcceptRange");
        localList.addAll(JsonUtils.getStringArray(deviceConfig, "AcceptRange"));
        Iterator localIterator = localList.iterator();
        while (true) {
            if (!localIterator.hasNext())
                break;
            String str1 = (String) localIterator.next();
            if (JsonUtils.getBoolean(str1, "Descramble", false)) {
                String str2 = JsonUtils.getString(str1, "AssignCode", null);
                String str3 = JsonUtils.getString(str1, "ScrambleType", null);
                int i = 2;
                if ((!TextUtils.isEmpty(str3)) && (TextUtils.equals(str3, "Common")))
                    i = 1;
                if (str2 != null)
                    localHashMap.put(str2, Integer.valueOf(i));
            }
        }
        return localHashMap;
    }

	/**
	 * Uses the same matching as isAcceptedChannel, but reads EnableHistory with a default of true.
	 * When no entry matches, history is enabled.
	 */
	public final boolean isHistoryEnabled(EncryptedPayload paramEncryptedPayload) {
		boolean bool = false;
		byte[] rawData = paramEncryptedPayload.rawData;
		String strAssignCode = paramEncryptedPayload.getText();
		boolean encrypted = paramEncryptedPayload.encrypted;
		int encryptionType = paramEncryptedPayload.encryptionType;
		List acceptRangesList = JsonUtils.getStringArray(providerConfig, "AcceptRange");
		acceptRangesList.addAll(JsonUtils.getStringArray(deviceConfig, "AcceptRange"));
		for (int ix = 0; ix < acceptRangesList.size(); ix++) {
			String assignCode = JsonUtils.getString((String) acceptRangesList.get(ix),
					"AssignCode", null);
			boolean isValidAddress = AddressCipher.verifyAddress(rawData,
					assignCode, encrypted, encryptionType);
			// パラメータ解析
			if (isValidAddress || assignCode.equals("*")) {
				String strBegin = JsonUtils.getString((String) acceptRangesList.get(ix),
						"Begin", null);
				String strEnd = JsonUtils.getString((String) acceptRangesList.get(ix), "End",
						null);
				if (!TextUtils.isEmpty(strBegin)
						&& !TextUtils.isEmpty(strEnd)
						&& (strBegin.equals("*") || compareHex(strBegin, strAssignCode) <= 0)
						&& (strEnd.equals("*") || compareHex(strEnd, strAssignCode) >= 0)
						&& (((String) acceptRangesList.get(ix)).indexOf("EnableHistory") >= 0)) {
					bool = JsonUtils.getBoolean((String) acceptRangesList.get(ix),
							"EnableHistory", true);
					return bool;
				}
				// Bundle
				Iterator<String> bundleIterator = JsonUtils.getStringArray(
						(String) acceptRangesList.get(ix), "Bundle").iterator();
				while (true) {
					if (!bundleIterator.hasNext()) {
						break;
					}
					if (strAssignCode.equals(bundleIterator.next())) {
						// A Bundle hit with no EnableHistory key returns true.
						bool = JsonUtils.getBoolean((String) acceptRangesList.get(ix),
								"EnableHistory", true);
						return bool;
					}
				}
			}
		}

		// default value (no matching rule)
		bool = true;
		return bool;
	}

	/**
	 * Returns null when providerConfig is null or has no ProviderCode.
	 */
	public final String getProviderCode() {
		return this.providerConfig != null ? JsonUtils.getString(this.providerConfig, "ProviderCode", null)
				: null;
	}

	/**
	 * Returns true when any applicable entry that matches the payload text by range or Bundle has
	 * ForceSSL set. Unlike the methods above, an entry also applies when the payload location
	 * equals its AssignCode, and no EnableRawID key is needed.
	 */
	public final boolean isForceSsl(EncryptedPayload paramEncryptedPayload) {
		boolean bool = false;
		byte[] arrayOfByte = paramEncryptedPayload.rawData;
		String str1 = paramEncryptedPayload.location;
		String str2 = paramEncryptedPayload.getText();
		boolean boolean1 = paramEncryptedPayload.encrypted;
		int locale = paramEncryptedPayload.encryptionType;
		Iterator localIterator;
		ArrayList localArrayList = new ArrayList();
		List localList;
		// Without text, or with neither raw data nor a location, no entries are collected and the
		// result is false.
		if ((str2 != null) && ((arrayOfByte != null) || (str1 != null))) {
			localList = JsonUtils.getStringArray(this.providerConfig, "AcceptRange");
			localList.addAll(JsonUtils.getStringArray(this.deviceConfig, "AcceptRange"));
			for (int i = 0; i < localList.size(); i++) {
				RangeRule localRangeRule1 = new RangeRule((String) localList.get(i));
				if ((localRangeRule1.assignCode.equals("*"))
						|| ((arrayOfByte != null) && (AddressCipher.verifyAddress(
										arrayOfByte, localRangeRule1.assignCode,
										boolean1, locale)))
						|| ((str1 != null) && (str1
								.equals(localRangeRule1.assignCode)))) {
					if ((!TextUtils.isEmpty(localRangeRule1.begin))
							&& (!TextUtils.isEmpty(localRangeRule1.end))
							&& ((localRangeRule1.begin.equals("*")) || (compareHex(localRangeRule1.begin, str2) <= 0))
							&& ((localRangeRule1.end.equals("*")) || (compareHex(localRangeRule1.end, str2) >= 0)))
						localArrayList.add(localRangeRule1);
					// The same entry can be collected by both tests; duplicates do not change the
					// result, which only asks whether any collected rule has forceSsl.
					localIterator = localRangeRule1.bundles.iterator();
					while (true) {
						if (!localIterator.hasNext())
							break;
						if (str2.equals((String) localIterator.next()))
							localArrayList.add(localRangeRule1);
					}
				}
			}
		}
		localIterator = localArrayList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			RangeRule localRangeRule2 = (RangeRule) localIterator.next();
			if (localRangeRule2.forceSsl) {
				bool = localRangeRule2.forceSsl;
				break;
			}
		}

		return bool;
	}

	/**
	 * Returns -1 when deviceConfig is null, and otherwise the SerialNumber value as
	 * JsonUtils.getLong reads it.
	 */
	public final long getSerialNumber() {
		return this.deviceConfig != null ? JsonUtils.getLong(this.deviceConfig, "SerialNumber")
				: -1L;
	}

	/**
	 * Builds "host/path (label)" from UTF-8 URL-encoded parts. Example: host h, path p/q and label
	 * My TV give h/p%2Fq (My+TV). An empty part or an encoding failure gives UnConfiguredBrowser.
	 */
	public final String getBrowserUrl() {

		String str1 = null;
		String str2 = "UnConfiguredBrowser";
		if ((!TextUtils.isEmpty(this.host) && (!TextUtils.isEmpty(this.path)))
			&& (!TextUtils.isEmpty(this.label))) {

			String str3 = null;
			String str4 = null;

			try {
				str3 = URLEncoder.encode(this.host, "UTF-8");
				str4 = URLEncoder.encode(this.path, "UTF-8");
				str1 = URLEncoder.encode(this.label, "UTF-8");
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {

				str4 = null;
				str3 = null;
			}

			if ((!TextUtils.isEmpty(str3))
					&& (!TextUtils.isEmpty(str4))
					&& (!TextUtils.isEmpty(str1))) {
				str2 = str3 + "/" + str4 + " (" + str1 + ")";
			} else {
				str2 = "UnConfiguredBrowser";
			}

		} else {
			str2 = "UnConfiguredBrowser";
		}
		return str2;
	}

	public final String getIdrServerList() {
		// Returns null when providerConfig is null or lacks IDRServerList.
		String str = this.providerConfig != null ? JsonUtils.getString(this.providerConfig, "IDRServerList", null) : null;
		return str;
	}
}
