/*
 * Checks a preview message and copies its image URL, size, content type and description URL into
 * an ImageInfo. Type, PreviewImageURL, PreviewImageSize and PreviewContentType are required. A
 * failure on any of them returns false before imageInfo is touched.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.ImageInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class PreviewParser extends ContentParser {
    public ImageInfo imageInfo = null;

    public PreviewParser() {
        this.imageInfo = new ImageInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String imageUrl = JsonUtils.getString(content, "PreviewImageURL", null);
        final int imageSize = JsonUtils.getInt(content, "PreviewImageSize", -1);
        final String contentType = JsonUtils.getString(content, "PreviewContentType", null);
        final boolean imageExportable = JsonUtils.getBoolean(content, "PreviewImageExportable", false);
        // Unlike the other string fields, the description URL defaults to an empty string instead
        // of null. It is not required.
        final String descriptionUrl = JsonUtils.getString(content, "PreviewDescriptionURL", "");
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        // -1 is the absent marker, so any other size, including 0, is accepted.
        if (imageSize == -1) {
            return false;
        }
        if (TextUtils.isEmpty(contentType)) {
            return false;
        }
        this.imageInfo.id = id;
        this.imageInfo.type = type;
        this.imageInfo.imageUrl = imageUrl;
        this.imageInfo.imageSize = imageSize;
        this.imageInfo.contentType = contentType;
        this.imageInfo.imageExportable = imageExportable;
        this.imageInfo.descriptionUrl = descriptionUrl;
        this.imageInfo.customProperty = customProperty;
        return true;
    }
}
