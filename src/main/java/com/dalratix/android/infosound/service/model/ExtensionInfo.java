/*
 * Holds the fields of an extension item as a BaseItem; unlike the other item classes here, it is
 * not final.
 */
package com.dalratix.android.infosound.service.model;

public class ExtensionInfo extends BaseItem {

    /**  Extension information  ID  */
    public String id = null;
    /**  Extension information Type  */
    public String type = null;
    /**  Extension URL */
    public String extensionUrl = null;
    public boolean isAccess = false;
    public boolean urlExportable = false;
    /** Custom property */
    public String customProperty = null;
    /** Extension type */
    public String extensionType = null;

    /**
     * Joins "Label : value" pairs with no separator; customProperty comes last, after
     * extensionType, under the label mCustomProperty.
     */
    public String toString() {
        String retStr = "";
        retStr += "ID : " + this.id;
        retStr += "Type : " + this.type;
        retStr += "ExtensionURL : " + this.extensionUrl;
        retStr += "IsAccess : " + this.isAccess;
        retStr += "URLExportable : " + this.urlExportable;
        retStr += "ExtensionType : " + this.extensionType;
        retStr += "mCustomProperty : " + this.customProperty;
        return retStr;
    }

}
