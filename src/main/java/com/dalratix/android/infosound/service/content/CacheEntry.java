package com.dalratix.android.infosound.service.content;

import java.util.Date;

/**
 * Cached response of a request.
 */
public final class CacheEntry {
    /**
	 * Object ID.
	 */
	public String id;
	/**
	 * Type of request.
	 */
	public int type;
	/**
	 * Response content.
	 */
	public String content;
	/**
	 * Update time.
	 */
	Date updateTime;

	/**
	 * updateTime is the creation time. It serves as the base for hourly, daily, monthly and yearly
	 * expiry.
	 */
	CacheEntry(String id, int type, String content) {
		this.id = id;
		this.type = type;
		this.content = content;
		updateTime = new Date();
	}
}
