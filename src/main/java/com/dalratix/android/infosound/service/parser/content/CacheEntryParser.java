/*
 * Turns a cache-entry message into a ChannelInfo and rejects it unless both Type and CacheEntry
 * are non-empty.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class CacheEntryParser extends ContentParser {
    public ChannelInfo channelInfo = null;

    public CacheEntryParser() {
        this.channelInfo = new ChannelInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String cacheEntry = JsonUtils.getString(content, "CacheEntry", null);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        // CustomProperty is optional and may be stored as null. On rejection, channelInfo keeps
        // whatever it held before.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(cacheEntry)) {
            return false;
        }
        this.channelInfo.channelId = id;
        this.channelInfo.channelType = type;
        this.channelInfo.cacheEntry = cacheEntry;
        this.channelInfo.customProperty = customProperty;
        // Every channel built here gets the same source value, 2.
        this.channelInfo.source = 2;
        return true;
    }
}
