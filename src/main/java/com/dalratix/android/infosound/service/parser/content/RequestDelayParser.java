/*
 * Parses a request-delay message into a ReferenceInfo that holds a converted reference ID and a
 * delay. Type, ReferenceRawID and RequestDelay are all required. The method returns false at the
 * first one that is missing and writes nothing.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.ReferenceInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class RequestDelayParser extends ContentParser {
    public ReferenceInfo referenceInfo = null;

    public RequestDelayParser() {
        this.referenceInfo = new ReferenceInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String referenceRawId = JsonUtils.getString(content, "ReferenceRawID", null);
        final int requestDelay = JsonUtils.getInt(content, "RequestDelay", -1);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(referenceRawId)) {
            return false;
        }
        // -1 is the absent marker, so a delay of 0 is accepted.
        if (requestDelay == -1) {
            return false;
        }
        this.referenceInfo.id = id;
        this.referenceInfo.type = type;
        // The ID goes through the inherited parseReferenceRawId, the same conversion
        // ReferenceRawParser applies before building its payload.
        this.referenceInfo.referenceRawId = parseReferenceRawId(referenceRawId);
        this.referenceInfo.requestDelay = requestDelay;
        this.referenceInfo.customProperty = customProperty;
        return true;
    }
}
