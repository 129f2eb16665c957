/*
 * Bound service that listens for headset plug and audio-becoming-noisy broadcasts while it is
 * bound, records whether a headset is plugged in, and forwards plug events to the Handler that a
 * client supplies through setHandler. The receivers are registered in onBind and unregistered in
 * onUnbind, so these two calls must stay paired.
 */
package jp.co.dalratix.infosound.guide;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

/**
 * インフォサウンド再生時のイヤホン関連イベントを読み取るサービスです。
 *
 */
public class EarphoneEventService extends Service {
	// BroadcastReceiver intent filters
	private IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private final BecomingNoisyReceiver noisyReceiver = new BecomingNoisyReceiver(this);

	boolean headsetPlugged = false;
	/**
	 * Stays null until setHandler runs; HeadsetPlugReceiver checks for null before posting, so
	 * plug events that arrive earlier are dropped.
	 */
	Handler handler = null;

	/**
	 * ハンドラーを設定する
	 * 
	 * @param handler イベントの通知先
	 */
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onDestroy() {}

	@Override
	public IBinder onBind(Intent intent) {
		registerReceiver(headsetReceiver, headsetFilter);
		registerReceiver(noisyReceiver, noisyFilter);
		// The same LocalBinder instance, created with this service, is returned to every client.
		return localBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(noisyReceiver);
		return true;
	}

	private final IBinder localBinder = new LocalBinder(this);

}
