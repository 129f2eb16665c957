/*
 * Receiver that EarphoneEventService registers for the audio-becoming-noisy broadcast; its empty
 * onReceive changes no state and posts no message.
 */
package jp.co.dalratix.infosound.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BecomingNoisyReceiver extends BroadcastReceiver {
	final EarphoneEventService service;

	BecomingNoisyReceiver(EarphoneEventService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	}
}
