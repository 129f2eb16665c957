/*
 * Turns a stamp-image message into a StampInfo. It covers the stamp image's URL, size and
 * position, an optional touch rectangle with content to play on touch, and a placement index.
 * Every field is read first. Then Type, StampImageURL and the five stamp-image numbers are
 * checked. All fields but one are written only when every check passes.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.StampInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class StampImageParser extends ContentParser {
    public StampInfo stampInfo = null;

    public StampImageParser() {
        this.stampInfo = new StampInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String stampImageUrl = JsonUtils.getString(content, "StampImageURL", null);
        final int stampImageSize = JsonUtils.getInt(content, "StampImageSize", -1);
        final int stampImageWidth = JsonUtils.getInt(content, "StampImageWidth", -1);
        final int stampImageHeight = JsonUtils.getInt(content, "StampImageHeight", -1);
        final int stampImageX = JsonUtils.getInt(content, "StampImageX", -1);
        final int stampImageY = JsonUtils.getInt(content, "StampImageY", -1);
        // Stored even when the remaining validation fails.
        this.stampInfo.expire = JsonUtils.getBoolean(content, "Completion", false);
        final String fadeInEffect = JsonUtils.getString(content, "StampImageFadeInEffect", null);
        // The touch rectangle is read separately from the stamp image rectangle and is never
        // compared with it.
        final int touchRectX = JsonUtils.getInt(content, "TouchRectX", -1);
        final int touchRectY = JsonUtils.getInt(content, "TouchRectY", -1);
        final int touchRectWidth = JsonUtils.getInt(content, "TouchRectWidth", -1);
        final int touchRectHeight = JsonUtils.getInt(content, "TouchRectHeight", -1);
        final String touchPlayContentType = JsonUtils.getString(content, "TouchPlayContentType", null);
        final String touchPlayContentUrl = JsonUtils.getString(content, "TouchPlayContentURL", null);
        final String touchPlayPostQID = JsonUtils.getString(content, "TouchPlayPostQueryID", null);
        final int placementIndex = JsonUtils.getInt(content, "PlacementIndex", -1);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        // If any check below fails, expire already holds this message's Completion value, while
        // every other stampInfo field keeps its earlier value.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(stampImageUrl)) {
            return false;
        }
        // Size, width, height, X and Y use -1 as the missing marker. A stamp at X 0 and Y 0
        // passes, but a value of -1 cannot be told apart from a missing key and is rejected.
        if (stampImageSize == -1) {
            return false;
        }
        if (stampImageWidth == -1) {
            return false;
        }
        if (stampImageHeight == -1) {
            return false;
        }
        if (stampImageX == -1) {
            return false;
        }
        if (stampImageY == -1) {
            return false;
        }
        this.stampInfo.stampId = id;
        this.stampInfo.type = type;
        this.stampInfo.stampImageUrl = stampImageUrl;
        this.stampInfo.stampImageSize = stampImageSize;
        this.stampInfo.stampImageWidth = stampImageWidth;
        this.stampInfo.stampImageHeight = stampImageHeight;
        this.stampInfo.stampImageX = stampImageX;
        this.stampInfo.stampImageY = stampImageY;
        this.stampInfo.fadeInEffect = fadeInEffect;
        // The touch rectangle, the touch-play fields and PlacementIndex are optional. They stay -1
        // or null when absent, so readers must check them before use.
        this.stampInfo.touchRectX = touchRectX;
        this.stampInfo.touchRectY = touchRectY;
        this.stampInfo.touchRectWidth = touchRectWidth;
        this.stampInfo.touchRectHeight = touchRectHeight;
        this.stampInfo.touchPlayContentType = touchPlayContentType;
        this.stampInfo.touchPlayContentUrl = touchPlayContentUrl;
        this.stampInfo.touchPlayPostQueryId = touchPlayPostQID;
        this.stampInfo.placementIndex = placementIndex;
        this.stampInfo.customProperty = customProperty;
        return true;
    }
}
