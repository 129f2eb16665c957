/*
 * Receives recording callbacks and turns them into service state changes and listener
 * notifications through the shared ServiceTaskManager. Decoded data is handled under taskLock and
 * only while the state code is 2; a decoded result that the checks accept stops recording. Ending
 * events move the service to IdleServiceState. onStart installs an ErrorServiceState built from
 * the callback field, so that field has to be set before recording starts.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.error.RecordingError;
import com.dalratix.android.infosound.service.decode.RecordCallback;
import com.dalratix.android.infosound.service.decode.RecordEvent;
import com.dalratix.android.infosound.service.util.ThreadLog;

final class RecordStateListener implements RecordCallback {
	RecordStateListener(final ServiceTaskManager manager) {
		this.manager = manager;
	}

	final ServiceTaskManager manager;
	/**
	 * Settings of the current recording; onData and onStart both read it, so it has to be assigned
	 * first.
	 */
	RecordingSetting callback;

	@Override
	public final void onData(final byte[] data) {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
		synchronized (manager.taskLock) {
			ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
			final ServiceState state = manager.statusHolder.state;
			final int streamState = state.getCode();
			// Any other state drops the data; the early return leaves the synchronized block,
			// which releases taskLock.
			if(streamState == 2) {
				if(ServiceTaskManager.onDecodeCommon(manager, data, callback.key, callback.active)
						&& (callback != null && callback.enabled)
						&& manager.applicationManager.isEnabled(callback.key, data)) {
					manager.contentDataCache.stopRecording();
				}
			} else {
				ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
				String logStr2 = " not recording .. state :" + state;
				return;
			}
		}

		ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
	}

	@Override
	public final void onEvent(final RecordEvent aRecord) {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
		String logStr1 = "onStopRecording : " + aRecord;

		RecordingError error = null;

		// Mapping: FATAL_ERR and RECORD_ERR give 2 with RecordingError(2), INIT_ERR gives 2 with
		// RecordingError(1), TIMEOUT gives 1 with no error, and any other event gives 0.
		int i = 0;
		switch (aRecord) {
		case FATAL_ERR:
		case RECORD_ERR:
			i = 2;
			error = new RecordingError(2);
			break;
		case INIT_ERR:
			i = 2;
			error = new RecordingError(1);
			break;
		case TIMEOUT:
			i = 1;
			break;
		}

		// While the state code is still 2, the reason and error travel with the change to idle; in
		// any other state only an event of level 2 reaches the listener.
		if (manager.statusHolder.state.getCode() == 2) {
			manager.statusHolder.setState(new IdleServiceState(), i,
					error);
		} else if (i == 2 && manager.listener != null) {
			manager.listener.notifyError(error);
		}
	}

	@Override
	public final void onProgress(final int timeout) {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
		String logStr1 = "onDecodeError : " + timeout;
		if (manager.listener != null) {
			manager.listener.notifyState(timeout);
		}
	}

	@Override
	public final void onStart() {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.RecordStateListener");
		manager.statusHolder.setState(new ErrorServiceState(callback), 0, null);
	}
}
