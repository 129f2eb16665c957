/*
 * Parses a mounter-page message into a CompletionStampInfo. It covers the description and
 * completion URLs, the background image, the stamp count, the completion image geometry, the page
 * size, the retrieve rate and a list of placements. Every field, including the placement list, is
 * read first. Six required fields are then checked, and completionStampInfo is written only if all
 * of them pass, so a rejected message leaves the object as it was.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.api.message.Placement;
import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.CompletionStampInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public final class MounterPageParser extends ContentParser {
    /**
     * Holds the last successfully parsed page. Each successful parse overwrites it field by field
     * instead of allocating a new object.
     */
    public CompletionStampInfo completionStampInfo = null;

    public MounterPageParser() {
        this.completionStampInfo = new CompletionStampInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String url = JsonUtils.getString(content, "DescriptionURL", null);
        final String completionUrl = JsonUtils.getString(content, "CompletionURL", null);
        final String mounterBgImageUrl = JsonUtils.getString(content, "MounterBGImageURL", null);
        final int mounterImageSize = JsonUtils.getInt(content, "MounterImageSize", -1);
        final int completionStamps = JsonUtils.getInt(content, "CompletionStamps", -1);
        final String completionImageUrl = JsonUtils.getString(content, "CompletionImageURL", null);
        final int completionImageSize = JsonUtils.getInt(content, "CompletionImageSize", -1);
        final int completionImageX = JsonUtils.getInt(content, "CompletionImageX", -1);
        final int completionImageY = JsonUtils.getInt(content, "CompletionImageY", -1);
        final int mounterPageWidth = JsonUtils.getInt(content, "MounterPageWidth", -1);
        final int mounterPageHeight = JsonUtils.getInt(content, "MounterPageHeight", -1);
        final boolean mounterImageExportable = JsonUtils.getBoolean(content, "MounterImageExportable", false);
        final int retrieveRate = JsonUtils.getInt(content, "RetrieveRate", -1);
        final List<String> placementList = JsonUtils.getStringArray(content, "PlacementList");
        final List<Placement> placements = new ArrayList<Placement>();
        // Each placement must be a pair of integers; one malformed entry discards the whole list.
        for (final String placement : placementList) {
            final List<Integer> placementArray = JsonUtils.parseIntArray(placement);
            // Example: entries that parse to [10, 20] and then [30]. The first gives one
            // Placement. The second has size 1, so the list is cleared and the loop stops.
            // placements is left empty, yet parse can still succeed.
            if (placementArray.size() != 2) {
                placements.clear();
                break;
            }
            final Placement p = new Placement(placementArray.get(0), placementArray.get(1));
            placements.add(p);
        }
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Type and DescriptionURL must be non-empty, but CompletionURL and MounterBGImageURL are
        // checked only for null, so an empty string passes here.
        if (completionUrl == null) {
            return false;
        }
        if (mounterBgImageUrl == null) {
            return false;
        }
        // The -1 defaults double as missing markers. MounterImageSize and CompletionStamps are
        // required, but the completion image fields, the page size and RetrieveRate are stored as
        // -1 when absent.
        if (mounterImageSize == -1) {
            return false;
        }
        if (completionStamps == -1) {
            return false;
        }
        this.completionStampInfo.stampId = id;
        this.completionStampInfo.type = type;
        this.completionStampInfo.descriptionUrl = url;
        this.completionStampInfo.completionUrl = completionUrl;
        this.completionStampInfo.mounterBgImageUrl = mounterBgImageUrl;
        this.completionStampInfo.mounterImageSize = mounterImageSize;
        this.completionStampInfo.completionStamps = completionStamps;
        this.completionStampInfo.completionImageUrl = completionImageUrl;
        this.completionStampInfo.completionImageSize = completionImageSize;
        this.completionStampInfo.completionImageX = completionImageX;
        this.completionStampInfo.completionImageY = completionImageY;
        this.completionStampInfo.mounterPageWidth = mounterPageWidth;
        this.completionStampInfo.mounterPageHeight = mounterPageHeight;
        this.completionStampInfo.mounterImageExportable = mounterImageExportable;
        this.completionStampInfo.retrieveRate = retrieveRate;
        // A new list is assigned on each successful parse, so earlier placements are replaced, not
        // merged.
        this.completionStampInfo.placementList = placements;
        this.completionStampInfo.customProperty = customProperty;
        return true;
    }
}
