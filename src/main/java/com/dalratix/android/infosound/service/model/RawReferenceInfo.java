/*
 * Holds the fields of a raw reference item as a BaseItem, keeping its raw ID as bytes.
 */
package com.dalratix.android.infosound.service.model;

import java.util.Arrays;

public final class RawReferenceInfo extends BaseItem {
	public String id = null;
	public String type = null;
	public byte[] referenceRawId = null;
	public String extraId = null;
	public int seqId = -1;
	public String customProperty = null;

	public String toString() {
		String ret = "";
		ret += "ID : " + this.id;
		ret += "Type : " + this.type;
		// Arrays.toString prints the bytes as a bracketed list such as [1, 2], or null for a null
		// array.
		ret += "ReferenceRawId : " + Arrays.toString(this.referenceRawId);
		ret += "CustomProperty : " + this.customProperty;

		return ret;
	}
}
