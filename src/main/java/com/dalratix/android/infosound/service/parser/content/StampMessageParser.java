/*
 * Parses two kinds of stamp message into a StampListInfo, branching on Type. A StampMessage
 * carries a single StampID, a StampBookMessage carries a StampIDArray, and both need a MounterID.
 * Any other type, or a missing field, makes parse return false without writing anything.
 */
package com.dalratix.android.infosound.service.parser.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.model.StampListInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.List;

public final class StampMessageParser extends ContentParser {
    public StampListInfo stampListInfo = null;

    public StampMessageParser() {
        this.stampListInfo = new StampListInfo();
    }

    @Override
    public final boolean parse(final String id, final String content) {
        final String type = JsonUtils.getString(content, "Type", null);
        final String mounterId = JsonUtils.getString(content, "MounterID", null);
        final String stampId = JsonUtils.getString(content, "StampID", null);
        final List<String> stampIdList = JsonUtils.getStringArray(content, "StampIDArray");
        final String customProperty = JsonUtils.getString(content, "CustomProperty", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // Only this branch sets stampId, and only the StampBookMessage branch sets stampIdList.
        // The field the branch does not set keeps whatever an earlier parse left there.
        if ("StampMessage".equals(type)) {
            if (TextUtils.isEmpty(mounterId)) {
                return false;
            }
            if (TextUtils.isEmpty(stampId)) {
                return false;
            }
            this.stampListInfo.id = id;
            this.stampListInfo.type = type;
            this.stampListInfo.mounterId = mounterId;
            this.stampListInfo.stampId = stampId;
            this.stampListInfo.customProperty = customProperty;
            return true;
        }
        else if("StampBookMessage".equals(type)) {
            if (TextUtils.isEmpty(mounterId)) {
                return false;
            }
            // An array with no entries has size 0 and is rejected, the same as a missing array.
            if (stampIdList.size() == 0) {
                return false;
            }
            this.stampListInfo.id = id;
            this.stampListInfo.type = type;
            this.stampListInfo.mounterId = mounterId;
            this.stampListInfo.stampIdList = stampIdList;
            this.stampListInfo.customProperty = customProperty;
            return true;
        }
        // A non-empty Type that matches neither message name falls through to here.
        return false;
    }
}
