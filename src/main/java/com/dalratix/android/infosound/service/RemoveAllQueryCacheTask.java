/*
 * Empties the shared response cache's ID cache and entry list directly in execute, which always
 * returns null; compute returns null as well.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class RemoveAllQueryCacheTask extends InfosoundServiceTask<Object> {

	final ServiceTaskManager manager;

	public RemoveAllQueryCacheTask(ServiceTaskManager manager, final Context context, final CommandRequestInfo info) {
		super(manager, ServiceRequestType.TYPE_REMOVE_ALL_QUERY_CACHE, context, info);
		this.manager = manager;
	}

	@Override
	public final Object execute() {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		// requestConfig is reached through tokenHolder, the same object GetServiceStatusTask reads
		// its cache counts from.
		final ResponseCache responseCache = manager.tokenHolder.requestConfig;
		responseCache.idCache.clear();
		responseCache.entries.clear();
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		return null;
	}

	@Override
	protected Object compute() {
		return null;
	}
}
