/*
 * Reads one AcceptMessage entry's Type and Priority from JSON text; missing keys leave null and
 * -1, which ServiceInfo rejects.
 */
package com.dalratix.android.infosound.service.model;

import com.dalratix.android.infosound.service.util.JsonUtils;

final class MessageRule {
	final String type;
	final int priority;

	public MessageRule(String json) {
		this.type = JsonUtils.getString(json, "Type", null);
		this.priority = JsonUtils.getInt(json, "Priority", -1);
	}
}
