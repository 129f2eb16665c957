/*
 * Reads the live signal intensity from whichever decoder matches the current service state, doing
 * the work directly in execute while compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.DecoderWorker;
import com.dalratix.android.infosound.service.decode.RecordWorker;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetSignalIntensityTask extends InfosoundServiceTask<Integer> {

	final ServiceTaskManager manager;
	private final String logTag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

	public GetSignalIntensityTask(ServiceTaskManager manager,
			final Context context, final CommandRequestInfo info) {
		super(manager, ServiceRequestType.TYPE_GET_SIGNAL_INTENSITY, context, info);
		this.manager = manager;
	}

	@Override
	public final Integer execute() {
		ThreadLog.describeWithThread(logTag);

		// Starts at -1: state code 2 reads the RecordWorker decoder, code 3 reads the
		// DecoderWorker decoder, any other code or a null state gives 0. The -1 remains only when
		// the code is 2 or 3 but that worker has no decoder.
		int i = -1;
		final ServiceState streamState = manager.statusHolder.state;
		ThreadLog.describeWithThread(logTag);
		String logStr2 = "execute : state : " + streamState;

		if(streamState != null) {
			switch(streamState.getCode()) {
			case 2:
				final RecordWorker contentDataCache = manager.contentDataCache;
				if(contentDataCache.decoder != null)
					i = contentDataCache.decoder.getSignalIntensity();
				break;
			case 3:
				final DecoderWorker requestQueue = manager.requestQueue;
				if(requestQueue.decoder != null)
					i = requestQueue.decoder.getSignalIntensity();
				break;
			default: i = 0; break;
			}
		} else {
			i = 0;
		}

		ThreadLog.describeWithThread(logTag);
		String logStr3 = "execute ret : " + i;
		return i;
	}

	@Override
	protected Integer compute() {
		return null;
	}
}
