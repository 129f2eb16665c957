/*
 * Checks a gift message and copies its image, expiry, validity and description fields into a
 * GiftInfo. Four fields are required: Type, GiftImageURL, GiftImageSize and Expire. parse returns
 * false at the first one that is missing, and gift is then left untouched. The other fields are
 * optional and stored as read.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.GiftInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class GiftParser extends ContentParser {
    public GiftInfo gift = null;

    public GiftParser() {
        this.gift = new GiftInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String url = JsonUtils.getString(content, "GiftImageURL", null);
        final int size = JsonUtils.getInt(content, "GiftImageSize", -1);
        // Expire and GiftValidityTime are read without an explicit default. The check below
        // rejects an Expire of -1, while GiftValidityTime is stored whatever comes back.
        final long expire = JsonUtils.getLong(content, "Expire");
        final boolean imageExportable = JsonUtils.getBoolean(content, "GiftImageExportable", false);
        final String description = JsonUtils.getString(content, "GiftDescriptionURL", null);
        final long validityTime = JsonUtils.getLong(content, "GiftValidityTime");
        final String fadeInEffect = JsonUtils.getString(content, "GiftImageFadeInEffect", null);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // -1 is the absent marker for the size, so any other value, including 0, is accepted.
        if (size == -1) {
            return false;
        }
        if (expire == -1L) {
            return false;
        }
        this.gift.id = id;
        this.gift.type = type;
        this.gift.url = url;
        this.gift.size = size;
        this.gift.expire = expire;
        this.gift.imageExportable = imageExportable;
        this.gift.descriptionUrl = description;
        this.gift.validityTime = validityTime;
        // The fade-in effect string is stored in the giftDetail field.
        this.gift.giftDetail = fadeInEffect;
        this.gift.customProperty = customProperty;
        return true;
    }
}
