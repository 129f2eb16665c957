/*
 * Reads a reference message into a RawReferenceInfo and requires a non-empty Type and
 * ReferenceRawID. The raw ID is converted by the inherited parseReferenceRawId. The result is
 * passed to EncryptedPayload, whose text and code become extraId and seqId.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.EncryptedPayload;
import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.RawReferenceInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

public final class ReferenceRawParser extends ContentParser {
    public RawReferenceInfo rawReferenceInfo = null;

    public ReferenceRawParser() {
        this.rawReferenceInfo = new RawReferenceInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String referenceRawId = JsonUtils.getString(content, "ReferenceRawID", null);
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.isEmpty(referenceRawId)) {
            return false;
        }
        this.rawReferenceInfo.id = id;
        this.rawReferenceInfo.type = type;
        // This field must be set before the next line, because the payload is built from the
        // converted value, not from the raw string.
        this.rawReferenceInfo.referenceRawId = parseReferenceRawId(referenceRawId);
        final EncryptedPayload ep = new EncryptedPayload(this.rawReferenceInfo.referenceRawId, null, null, true);
        this.rawReferenceInfo.extraId = ep.text;
        this.rawReferenceInfo.seqId = ep.code;
        this.rawReferenceInfo.customProperty = customProperty;
        return true;
    }
}
