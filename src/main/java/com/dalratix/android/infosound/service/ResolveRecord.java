/*
 * Immutable pair of an API result and its timestamp, stored by
 * ServiceStateManager.notifyContentInfo as the latest resolve.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.message.ApiResult;

public final class ResolveRecord {
	final ApiResult response;
	final long timestamp;

	public ResolveRecord(ApiResult response2, long timestamp2) {
		this.response = response2;
		this.timestamp = timestamp2;
	}
}
