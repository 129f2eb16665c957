/*
 * Turns each incoming push message into a system notification that opens TopActivity. onMessage
 * reads the event id, title, body and ticker text from the intent extras and falls back to
 * defaults for any that are missing, empty or the text "null". It posts every message under the
 * same notification id, so a new message replaces the one shown before. Send errors and
 * deleted-message events are only logged.
 */
package jp.mivinia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.gcm.GcmListener;
import jp.mivinia.common.CommonUtils;

import org.json.JSONObject;

final class GcmNotificationListener implements GcmListener {
	final MilanoExpoJapanApplication application;
	
	GcmNotificationListener (MilanoExpoJapanApplication application) {
		this.application = application;
	}
	
	@Override
	public void onSendError() {
		LogUtil.logWarn("gcm on send error.");
	}
	
	@Override
	public void onMessage(Intent intent) {
		LogUtil.logTrace();
		String seasonsEventId = null;
		String title = null;
		String body = null;
		String tickerBody = null;
		// A null intent leaves every field null, so the notification shows the app label and the
		// default message and carries no event id.
		if (intent != null) {
			seasonsEventId = intent.getStringExtra("seasons_event_id");
			title = intent.getStringExtra("title");
			body = intent.getStringExtra("body");
			tickerBody = intent.getStringExtra("ticker_body");
		}
		
		Context context = application.getApplicationContext();
		Notification.Builder builder = new Notification.Builder(context);
		
		ApplicationInfo app = application.getApplicationInfo();
		builder.setSmallIcon(app.icon);
		// JSONObject.NULL.toString() is the literal "null", which is treated the same as a missing
		// title.
		if (CommonUtils.isEmpty(title) || title.equals(JSONObject.NULL.toString())) {
			title = application.getString(app.labelRes);
		}		
		builder.setContentTitle(title);
		if (CommonUtils.isEmpty(body) || body.equals(JSONObject.NULL.toString())) {
			body = application.getString(R.string.message_default_notification);
		}		
		builder.setContentText(body);
		// Falls back to the body already resolved above, so the ticker always has text.
		if (CommonUtils.isEmpty(tickerBody) || tickerBody.equals(JSONObject.NULL.toString())) {
			tickerBody = body;
		}		
		builder.setTicker(tickerBody);
		builder.setDefaults(Notification.DEFAULT_ALL);
		
		// SINGLE_TOP sends the intent to an existing TopActivity at the top of the stack instead
		// of starting another one.
		Intent intentToActivity = new Intent(context, TopActivity.class);
		intentToActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentToActivity.putExtra("from_self", true);
		intentToActivity.putExtra("notification_type", 2);
		intentToActivity.putExtra("seasons_event_id", seasonsEventId);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so a tap
		// always delivers the latest event id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0xca, intentToActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		
		builder.setAutoCancel(true);
		
		Notification notification = null;
		// build() exists from API 16; older releases fall back to the deprecated
		// getNotification().
		if (Build.VERSION.SDK_INT > 15) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		
		((NotificationManager)context.getSystemService("notification")).notify(0, notification);
	}
	
	@Override
	public void onDeletedMessages() {
		LogUtil.logWarn("gcm message delete.");
	}
}
