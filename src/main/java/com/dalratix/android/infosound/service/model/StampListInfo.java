/*
 * Holds the fields of a stamp list item as a BaseItem, including a list of stamp IDs.
 */
package com.dalratix.android.infosound.service.model;

import java.util.List;

public final class StampListInfo extends BaseItem {
	public String id = null;
	public String type = null;
	public String stampId = null;
	public String mounterId = null;
	public List<String> stampIdList = null;
	public String customProperty = null;

	/**
	 * Prints customProperty right after type, before the stamp fields; the ID list prints through
	 * List.toString, for example [a, b].
	 */
	public String toString() {
		String retStr = "";

		retStr = retStr + "ID : " + this.id;
		retStr = retStr + "Type : " + this.type;
		retStr = retStr + "CustomProperty : " + this.customProperty;
		retStr = retStr + "StampID : " + this.stampId;
		retStr = retStr + "MounterID : " + this.mounterId;
		retStr = retStr + "StampID list : " + this.stampIdList;

		return retStr;
	}
}
