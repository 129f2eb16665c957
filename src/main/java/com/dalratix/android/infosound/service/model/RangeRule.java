/*
 * Parses one AcceptRange JSON entry into its assign code, hex Begin and End bounds, Bundle list
 * and ForceSSL flag. Missing strings stay null and ForceSSL defaults to false. ServiceInfo uses it
 * to validate entries and to pick SSL rules.
 */
package com.dalratix.android.infosound.service.model;

import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.List;

final class RangeRule {
	final String assignCode;
	final String begin;
	final String end;
	final List<String> bundles;
	final boolean forceSsl;

	RangeRule(String json) {
		this.assignCode = JsonUtils.getString(json, "AssignCode", null);
		this.begin = JsonUtils.getString(json, "Begin", null);
		this.end = JsonUtils.getString(json, "End", null);
		this.bundles = JsonUtils.getStringArray(json, "Bundle");
		this.forceSsl = JsonUtils.getBoolean(json, "ForceSSL", false);
	}
}
