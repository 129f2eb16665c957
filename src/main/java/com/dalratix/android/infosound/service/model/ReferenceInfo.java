/*
 * Holds the fields of a reference item as a BaseItem, including its raw ID bytes and a request
 * delay.
 */
package com.dalratix.android.infosound.service.model;

import java.util.Arrays;

public final class ReferenceInfo extends BaseItem {
	public String id = null;
	public String type = null;
	public byte[] referenceRawId = null;
	public int requestDelay = 0;
	public int referenceSeqId = -1;
	public String customProperty = null;

	public String toString() {
		String ret = "";
		ret += "ID : " + this.id;
		ret += "Type : " + this.type;
		// Prints the byte array element by element through Arrays.toString, or null when unset.
		ret += "ReferenceRawId : " + Arrays.toString(this.referenceRawId);
		ret += "RequestDelay : " + this.requestDelay;
		ret += "ReferenceSeqId : " + this.referenceSeqId;
		ret += "CustomProperty : " + this.customProperty;
		return ret;
	}
}
