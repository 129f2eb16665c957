/*
 * Passes each received GCM intent on to GCMIntentService while holding a wake lock, so the device
 * stays awake until the service has handled the message.
 */
package jp.co.fenrenix.library.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * GCMの受信インテントを受け取るレシーバー<br>
 * ウェイクロックを保持したままGCMIntentServiceに処理を渡す。
 * ウェイクロックはGCMIntentServiceがcompleteWakefulIntent()で解放する。
 *
 * @see GCMIntentService
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

	/*
	 * (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logTrace();
		// 受信したインテントをそのままGCMIntentServiceに渡す
		ComponentName component = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());
		// setComponent turns the received intent into an explicit one for this package's service
		// and returns it; startWakefulService takes the wake lock before starting the service.
		startWakefulService(context, intent.setComponent(component));
	}
}
