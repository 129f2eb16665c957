/*
 * Holds the fields of an image item as a BaseItem, with toString for readable output.
 */
package com.dalratix.android.infosound.service.model;

public final class ImageInfo extends BaseItem {
    public String id = null;
    public String type = null;
    /**
     * Without initializers these take Java's defaults: null for the strings, 0 for imageSize and
     * false for imageExportable.
     */
    public String imageUrl;
    public int imageSize;
    public String contentType;
    public boolean imageExportable;
    public String descriptionUrl;
    public String customProperty = null;

    /**
     * Joins "Label : value" pairs for every field, with no separator between them.
     */
    public String toString() {
        String retStr = "";
        retStr = retStr + "ID : " + this.id;
        retStr = retStr + "Type : " + this.type;
        retStr = retStr + "ImageURL : " + this.imageUrl;
        retStr = retStr + "ImageSize : " + this.imageSize;
        retStr = retStr + "ContentType : " + this.contentType;
        retStr = retStr + "ImageExportable : " + this.imageExportable;
        retStr = retStr + "DescriptionURL : " + this.descriptionUrl;
        retStr = retStr + "CustomProperty : " + this.customProperty;
        return retStr;
    }
}
