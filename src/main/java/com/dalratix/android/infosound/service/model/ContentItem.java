/*
 * Plain mutable record for one content item; unset ints start at -1, and quality is copied from
 * the shared defaultQuality.
 */
package com.dalratix.android.infosound.service.model;

public final class ContentItem {
	/**
	 * Read only when an item is created, so changing it affects later items only.
	 */
	public static int defaultQuality = -1;
	public byte[] data = null;
	public ItemInfo extra;
	public boolean enabled = false;
	public boolean flagged = false;
	public int itemType = -1;
	public String itemId = null;
	public int seqId = -1;
    public int quality = defaultQuality;
    public int retryCount = 3;
	public long timestamp = 0L;
	public boolean visible = true;
}
