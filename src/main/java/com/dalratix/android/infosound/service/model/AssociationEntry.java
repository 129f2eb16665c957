/*
 * Extends ExtensionInfo with association, station channel, reserved and history-flag fields, and
 * appends them to the parent's text form.
 */
package com.dalratix.android.infosound.service.model;

public final class AssociationEntry extends ExtensionInfo {
	public int associationId;
	public boolean enableHistory;
	public int reserved;
	public int stationChannelId;

	@Override
	public final String toString() {
		String str = super.toString();
		// The labels are joined with no separator, so the parent text and each value run together.
		str = str + "AssociationID : " + this.associationId;
		str = str + "StationChannelID : " + this.stationChannelId;
		str = str + "Reserved : " + this.reserved;
		str = str + "EnableHistory : " + this.enableHistory;
		return str;
	}
}
