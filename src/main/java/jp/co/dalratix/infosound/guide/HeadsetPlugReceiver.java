/*
 * Handles headset plug broadcasts for EarphoneEventService by storing the new plugged state on the
 * service. If a handler is set, it posts message 0 on both plug and unplug, and PlaybackHandler
 * treats that message as a cue to restart at the current position.
 */
package jp.co.dalratix.infosound.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetPlugReceiver extends BroadcastReceiver {
	final EarphoneEventService service;

	HeadsetPlugReceiver(EarphoneEventService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// A missing "state" extra defaults to 0 and is read as unplugged.
		boolean plugged = intent.getIntExtra("state", 0) > 0 ? true : false;

		if (plugged) {
			this.service.headsetPlugged = true;
			if (this.service.handler != null) {
				this.service.handler.obtainMessage(0).sendToTarget();
			}
		}
		else {
			this.service.headsetPlugged = false;
			if (this.service.handler != null) {
				this.service.handler.obtainMessage(0).sendToTarget();
			}
		}
	}
}
