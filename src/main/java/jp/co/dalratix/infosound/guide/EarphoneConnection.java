/*
 * Links a GuidePlayer to the EarphoneEventService it binds. On connect it takes the service from
 * the LocalBinder and gives it the player's handler, so plug events reach PlaybackHandler. On
 * disconnect it clears the player's service reference.
 */
package jp.co.dalratix.infosound.guide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EarphoneConnection implements ServiceConnection {
	final GuidePlayer player;
	EarphoneConnection(GuidePlayer player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		this.player.service = binder.getService();
		this.player.service.setHandler(this.player.handler);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		this.player.service = null;
	}
}
