/*
 * Builds an AssociationEntry from a message that a UrlParser has already parsed. The constructor
 * takes the identifying and URL fields from that parser's content. parse then adds the numeric
 * association fields from the nested BroadcastersExtension object. The entry is complete only
 * after both steps, in that order.
 */
package com.dalratix.android.infosound.service.parser.content;

import com.dalratix.android.infosound.service.model.AssociationEntry;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class BroadcastersExtensionParser extends UrlParser {
    public AssociationEntry association = null;

    // Copies the URL fields already parsed by the given parser into the association entry.
    public BroadcastersExtensionParser(final UrlParser urlParser) {
        this.association = new AssociationEntry();
        this.association.id = urlParser.content.id;
        this.association.type = urlParser.content.type;
        this.association.extensionUrl = urlParser.content.extensionUrl;
        this.association.urlExportable = urlParser.content.urlExportable;
        this.association.extensionType = urlParser.content.extensionType;
        this.association.customProperty = urlParser.content.customProperty;
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String associationJson = JsonUtils.getString(content, "BroadcastersExtension", null);
        // Each nested value falls back to -1, or to false for EnableHistory, when it is absent.
        // Nothing is validated, so parse returns true even when the extension is empty or missing.
        final int associationId = JsonUtils.getInt(associationJson, "AssociationID", -1);
        final int stationChannelId = JsonUtils.getInt(associationJson, "StationChannelID", -1);
        final int reserved = JsonUtils.getInt(associationJson, "Reserved", -1);
        final boolean enableHistory = JsonUtils.getBoolean(associationJson, "EnableHistory", false);
        this.association.associationId = associationId;
        this.association.stationChannelId = stationChannelId;
        this.association.reserved = reserved;
        this.association.enableHistory = enableHistory;
        return true;
    }
}
