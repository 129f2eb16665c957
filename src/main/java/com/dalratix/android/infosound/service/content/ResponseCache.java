package com.dalratix.android.infosound.service.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.keyutil.AddressCipher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Request cache.
 */
public final class ResponseCache {
    /**
	 * id cache.
	 */
	public ArrayList idCache;
	/**
	 * content cache.
	 */
	public ArrayList entries;
	/**
	 * Maximum count setting.
	 */
	public int maxIdCount;
	/**
	 * Maximum count setting.
	 */
	public int maxEntryCount;

	/**
	 * Both lists are kept oldest first and capped at 16 by default. The caps are public and
	 * checked only when an entry is added.
	 */
	public ResponseCache() {
		idCache = new ArrayList(16);
		entries = new ArrayList(16);
		maxIdCount = 16;
		maxEntryCount = 16;
	}

	/**
	 * Scans only the first count rows. Returns the row of the first map that holds the key, or -1.
	 */
	private static int findDuplicateIndex(int count, String address, ArrayList table) {
		int idec_duplicate = -1;
		for (int row = 0; row < count; row++) {
			final Map data = (Map) table.get(row);
			if (data.containsKey(address)) {
				idec_duplicate = row;
				break;
			}
		}
		String msg = "isCheckDuplicationData() : ret = " + idec_duplicate;

		return idec_duplicate;
	}

	/**
	 * Replace id data.
	 */
	public static ItemInfo replaceIdData(ItemInfo idItemInfo, ItemInfo changeItemInfo) {
		// Take the id from the id data if none is set
		if (TextUtils.isEmpty(changeItemInfo.id)) {
			changeItemInfo.id = idItemInfo.id;
		}
		// Copies the ID fields onto changeItemInfo in place, even when null is returned. uniqueId and
		// exportable are overwritten even if the id data has them unset.
		changeItemInfo.serviceUrl = idItemInfo.serviceUrl;
		changeItemInfo.serviceTitle = idItemInfo.serviceTitle;
		changeItemInfo.userInfo = idItemInfo.userInfo;
		changeItemInfo.analysisExpire = idItemInfo.analysisExpire;
		changeItemInfo.code = idItemInfo.code;
		changeItemInfo.uniqueId = idItemInfo.uniqueId;
		// Replace exportable data
		changeItemInfo.exportable = idItemInfo.exportable;

		final boolean registerdID = !TextUtils.isEmpty(changeItemInfo.id);
		final String msg = "replaceIdSolutionData() :" + registerdID;

		// Null comes back only when neither object carried an id.
		if (!registerdID) {
			return null;
		}
		return changeItemInfo;
	}

	/**
	 * Get a cache of id and request text.
	 *
	 * @param value
	 *            value.
	 * @return cache.
	 */
	public final String getCachedValue(String value) {
		String arg = null;
		final Iterator it = idCache.iterator();
		while (it.hasNext()) {
			final Map data = (Map) it.next();
			if (data.containsKey(value)) {
				arg = (String)data.get(value);
				break;
			}
		}
		return arg;
	}

	/**
	 * Find the cached value whose key matches the binary data.
	 *
	 * @param bytes
	 *            The binary data.
	 * @return cached value.
	 */
	public final String findValueByBytes(byte[] bytes, boolean big, int request) {
		// Keys are tried in insertion order, and the first key that AddressCipher.verifyAddress
		// accepts wins. Returns null if none matches.
		final Iterator it = idCache.iterator();
		while (it.hasNext()) {
			final Map data = (Map) it.next();
			final Iterator mapIt = data.keySet().iterator();
			while (mapIt.hasNext()) {
				final String text = (String) mapIt.next();
				if (AddressCipher.verifyAddress(bytes, text, big, request)) {
					return (String)data.get(text);
				}
			}
		}
		return null;
	}

	/**
	 * Acquire a cache of contents and request condition.
	 *
	 * @param value
	 *            value.
	 * @param code
	 *            Request condition.
	 * @return cache.
	 */
	public final Date getUpdateTime(String value, int code) {
		Date baseUpdateTime = null;
		final Iterator it = entries.iterator();
		while (it.hasNext()) {
			final CacheEntry data = (CacheEntry)it.next();
			// data.id is never null here, because putEntry rejects an empty id.
			if (data.id.equals(value) && (data.type == code)) {
				baseUpdateTime = data.updateTime;
				break;
			}
		}
		return baseUpdateTime;
	}

	/**
	 * Configure a cache of contents and request condition.
	 *
	 * @param value
	 *            value.
	 * @param code
	 *            Request condition.
	 * @param text
	 *            text string.
	 */
	public final void putEntry(String value, int code, String text) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(text)) {
			return;
		}
		// Any existing entry with the same id is dropped whatever its code, so each id holds at
		// most one entry. The loop breaks right after remove, so the iterator is never advanced
		// after the list changes.
		final Iterator it = entries.iterator();
		while (it.hasNext()) {
			final CacheEntry data = (CacheEntry) it.next();
			if (data.id.equals(value)) {
				entries.remove(data);
				break;
			}
		}
		// When full, the oldest entry (index 0) is evicted.
		if (entries.size() >= maxEntryCount) {
			entries.remove(0);
		}
		entries.add(new CacheEntry(value, code, text));
	}

	/**
	 * Configure id and request text cache.
	 *
	 * @param key
	 *            key.
	 * @param text
	 *            value.
	 */
	public final void putIdEntry(final String key, final String text) {
		// A null text is ignored, and an empty key is ignored below.
		if (text == null) {
			return;
		}
		final Map data = new HashMap();
		final String msg = "idlist size　：" + idCache.size();

		if (!TextUtils.isEmpty(key)) {
			final int listMax = idCache.size();
			data.put(key, text);
			// A map already holding the key is replaced. Otherwise, at capacity, the oldest map is
			// dropped and the new one appended.
			final int idec_duplicate = findDuplicateIndex(listMax, key, idCache);
			if (idec_duplicate >= 0) {
				// Replacing in place keeps the entry's position in the eviction order.
				idCache.set(idec_duplicate, data);
			} else if (idCache.size() < maxIdCount) {
				idCache.add(data);
			} else {
				((Map)idCache.get(0)).clear();
				idCache.remove(0);
				idCache.add(data);
			}
		}
	}
}
