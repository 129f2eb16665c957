/*
 * Plain channel description whose strings start as null and whose source starts as -1 until set;
 * toString joins the labelled values.
 */
package com.dalratix.android.infosound.service.model;

public final class ChannelInfo extends BaseItem {
	public String cacheEntry = null;
	public String channelId = null;
	public String channelType = null;
	public String customProperty = null;
	public int source = -1;

	@Override
	public final String toString() {
		String str = "";
		// There is no separator between entries, so the output reads like "ID : 7Type : null".
		str = str + "ID : " + this.channelId;
		str = str + "Type : " + this.channelType;
		str = str + "Source : " + this.source;
		str = str + "CacheEntry : " + this.cacheEntry;
		str = str + "CustomProperty : " + this.customProperty;
		return str;
	}
}
