/*
 * Holds the fields of a completion stamp item as a BaseItem that can serve as ItemInfo's payload,
 * with toString for readable output.
 */
package com.dalratix.android.infosound.service.model;

import java.util.List;

public final class CompletionStampInfo extends BaseItem {
    public String stampId = null;
    public String type = null;
    public String descriptionUrl = null;
    public String completionUrl = null;
    public String mounterBgImageUrl = null;
    /**
     * Numeric fields start at -1 and reference fields at null until they are assigned.
     */
    public int mounterImageSize = -1;
    public int completionStamps = -1;
    public boolean mounterImageExportable = false;
    public String completionImageUrl = null;
    public int completionImageSize = -1;
    public int completionImageX = -1;
    public int completionImageY = -1;
    public int retrieveRate = -1;
    public int mounterPageWidth = -1;
    public int mounterPageHeight = -1;
    /**
     * A raw List; toString prints it through the list's own toString.
     */
    public List placementList = null;
    public String customProperty = null;

    /**
     * Concatenates a "Label : value" pair for each field in declaration order, with no separator
     * between pairs, so each label follows the previous value directly; null fields print as null.
     */
    public String toString() {
        String retStr = "";
        retStr = retStr + "StampID : " + this.stampId;
        retStr = retStr + "Type : " + this.type;
        retStr = retStr + "DescriptionURL : " + this.descriptionUrl;
        retStr = retStr + "CompletionURL : " + this.completionUrl;
        retStr = retStr + "MounterBGImageURL : " + this.mounterBgImageUrl;
        retStr = retStr + "MounterImageSize : " + this.mounterImageSize;
        retStr = retStr + "CompletionStamps : " + this.completionStamps;
        retStr = retStr + "MounterImageExportable : " + this.mounterImageExportable;
        retStr = retStr + "CompletionImageURL : " + this.completionImageUrl;
        retStr = retStr + "CompletionImageSize : " + this.completionImageSize;
        retStr = retStr + "CompletionImageX : " + this.completionImageX;
        retStr = retStr + "CompletionImageY : " + this.completionImageY;
        retStr = retStr + "RetrieveRate : " + this.retrieveRate;
        retStr = retStr + "MounterPageWidth : " + this.mounterPageWidth;
        retStr = retStr + "MounterPageHeight : " + this.mounterPageHeight;
        retStr = retStr + "PlacementList : " + this.placementList;
        retStr = retStr + "CustomProperty : " + this.customProperty;
        return retStr;
    }
}
