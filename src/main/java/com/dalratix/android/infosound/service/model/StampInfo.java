/*
 * Holds the fields of a stamp item as a BaseItem: image location and size, a touch rectangle and
 * the content played on touch, with toString for readable output.
 */
package com.dalratix.android.infosound.service.model;

public final class StampInfo extends BaseItem {
    public String stampId = null;
    public String type = null;
    public String stampImageUrl = null;
    /**
     * Numeric fields start at -1 and the touch-play and effect strings start empty, while the IDs,
     * type, image URL and customProperty start at null.
     */
    public int stampImageSize = -1;
    public int stampImageWidth = -1;
    public int stampImageHeight = -1;
    public int stampImageX = -1;
    public int stampImageY = -1;
    /**
     * Here expire is a boolean flag, unlike the long expire in GiftInfo.
     */
    public boolean expire = false;
    public int touchRectX = -1;
    public int touchRectY = -1;
    public int touchRectWidth = -1;
    public int touchRectHeight = -1;
    public String touchPlayContentType = "";
    public String touchPlayContentUrl = "";
    public String fadeInEffect = "";
    public String touchPlayPostQueryId = "";
    public int touchPlayPostQuerySeqId = -1;
    public int placementIndex = -1;
    public String customProperty = null;

    /**
     * Concatenates a "Label : value" pair for each field in declaration order, with no separator
     * between pairs; null fields print as null and empty strings as nothing.
     */
    public String toString() {

        String ret = "";
        ret += "StampID : " + this.stampId;
        ret += "Type : " + this.type;
        ret += "StampImageURL : " + this.stampImageUrl;
        ret += "StampImageSize : " + this.stampImageSize;
        ret += "StampImageWidth : " + this.stampImageWidth;
        ret += "StampImageHeight : " + this.stampImageHeight;
        ret += "StampImageX : " + this.stampImageX;
        ret += "StampImageY : " + this.stampImageY;
        ret += "Expire : " + this.expire;
        ret += "TouchRectX : " + this.touchRectX;
        ret += "TouchRectY : " + this.touchRectY;
        ret += "TouchRectWidth : " + this.touchRectWidth;
        ret += "TouchRectHeight : " + this.touchRectHeight;
        ret += "TouchPlayContentType : " + this.touchPlayContentType;
        ret += "TouchPlayContentURL : " + this.touchPlayContentUrl;
        ret += "FadeInEffect : " + this.fadeInEffect;
        ret += "TouchPlayPostQueryId : " + this.touchPlayPostQueryId;
        ret += "TouchPlayPostQuerySeqId : " + this.touchPlayPostQuerySeqId;
        ret += "PlacementIndex : " + this.placementIndex;
        ret += "CustomProperty : " + this.customProperty;

        return ret;
    }
}
