/*
 * Bridges decoder results to the DecoderWorker's DecodeCallback: status always goes to onProgress,
 * while data is forwarded only until the worker's stopRequested flag is set.
 */
package com.dalratix.android.infosound.service.decode;

import com.dalratix.android.infosound.service.ResultCallback;

final class DecodeListener implements ResultCallback {
	final DecodeTask owner;

	DecodeListener(DecodeTask task) {
		this.owner = task;
	}

	@Override
	public final void onStatus(int status) {
		this.owner.owner.listener.onProgress(status);
	}

	@Override
	public final void onData(byte[] data) {
		if (!this.owner.owner.stopRequested) {
			this.owner.owner.listener.onData(data);
		}
	}
}
