/*
 * Parses a URL message into an ExtensionInfo and requires a non-empty Type and URL. It also
 * records whether a BroadcastersExtension is present. The class is not final:
 * BroadcastersExtensionParser extends it and copies content from an instance of it after that
 * instance has parsed.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.ExtensionInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public class UrlParser extends ContentParser {
    public ExtensionInfo content = null;

    public UrlParser() {
        this.content = new ExtensionInfo();
    }

    @Override
    public boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String url = JsonUtils.getString(content, "URL", null);
        final boolean urlExportable = JsonUtils.getBoolean(content, "URLExportable", false);
        final String broadcastersExtension = JsonUtils.getString(content, "BroadcastersExtension", null);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // this.content is needed here because the parse parameter of the same name shadows the
        // field.
        this.content.id = id;
        this.content.type = type;
        this.content.extensionUrl = url;
        this.content.urlExportable = urlExportable;
        this.content.customProperty = customProperty;
        // Only the presence of the extension is recorded here; its contents are parsed separately.
        if (broadcastersExtension != null) {
            // When the key is absent, extensionType is not cleared and keeps any earlier value.
            this.content.extensionType = "BroadcastersExtension";
        }
        return true;
    }
}
