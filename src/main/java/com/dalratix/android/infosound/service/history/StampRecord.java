/*
 * Pairs a row's type string with the model object findRecord rebuilt from it.
 */
package com.dalratix.android.infosound.service.history;

public final class StampRecord {
	final StampRallyDatabase owner;
	public Object payload;
	public String type;

	public StampRecord(StampRallyDatabase database) {
		this.owner = database;
		this.type = "";
		this.payload = null;
	}
}
