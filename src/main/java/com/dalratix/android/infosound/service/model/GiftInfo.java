/*
 * Holds the fields of a gift item as a BaseItem, with toString for readable output.
 */
package com.dalratix.android.infosound.service.model;

public final class GiftInfo extends BaseItem {
    public String id = null;
    public String type = null;
    public String url = null;
    public int size = 0;
    public long expire = 0L;
    public boolean imageExportable = false;
    /**
     * descriptionUrl and giftDetail start as empty strings rather than null, so an unset value
     * prints as nothing instead of null.
     */
    public String descriptionUrl = "";
    public long validityTime = 0L;
    public String giftDetail = "";
    public String customProperty = null;

    /**
     * Joins "Label : value" pairs with no separator between them, ending with customProperty.
     */
    public String toString() {
        String retStr = "";
        retStr = retStr + "ID : " + this.id;
        retStr = retStr + "Type : " + this.type;
        retStr = retStr + "URL : " + this.url;
        retStr = retStr + "Size : " + this.size;
        retStr = retStr + "Expire : " + this.expire;
        retStr = retStr + "GiftImageExportable : " + this.imageExportable;
        retStr = retStr + "GiftDescriptionURL : " + this.descriptionUrl;
        retStr = retStr + "GiftValidityTime : " + this.validityTime;
        retStr = retStr + "CustomProperty : " + this.customProperty;
        return retStr;
    }
}
