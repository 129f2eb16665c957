/*
 * Handles the alarm broadcast: it first initializes application state, then posts a notification
 * that opens TopActivity, but only while a stored boolean is false. That boolean is set to true
 * after the notification is posted, so repeated alarms do not post again once it has been saved.
 */
package jp.mivinia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

/**
 * 軍隊のアラートを受信するBroadcastReceiver
 *
 */
public class MuseumRetreatReceiver extends BroadcastReceiver {

	/**
	 * 起動メインメソッド(AlarmManagerにより起動される)
	 *
	 * @param context
	 *            Context
	 * @param intent
	 *            Intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logLocation();

		// 状態を初期化する
		ApplicationSettings.initializeState(context);

		LogUtil.logLocation();

		// 過去に呼ばれていない場合のみ
		if (!CommonUtils.getBoolean(context, "is_notify_continuation_terms_use")) {
			// 通知を行う
			Intent notificationIntent = new Intent(context, TopActivity.class);
			// SINGLE_TOP reuses a TopActivity already at the top of its task rather than stacking
			// a new instance on it.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("from_self", true);
			notificationIntent.putExtra("notification_type", 1);
			// Request code 201 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the
			// same intent and code and builds a fresh one carrying these extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 201, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = new Notification.Builder(context);
			ApplicationInfo appInfo = context.getApplicationInfo();
			Resources resources = context.getResources();
			// The title is the app's label resource and the small icon is the app icon, both read
			// from ApplicationInfo.
			builder.setContentTitle(resources.getString(appInfo.labelRes));
			builder.setSmallIcon(appInfo.icon);
			String message = resources.getString(R.string.message_default_notification);
			builder.setContentText(message);
			builder.setTicker(message);
			// Auto-cancel removes the notification when it is tapped; DEFAULT_ALL adds the default
			// sound, vibration and lights.
			builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setContentIntent(pendingIntent);
			Notification notification;
			// ICE_CREAM_SANDWICH_MR1 is API 15, so build() is used from API 16 upward and
			// getNotification on 15 and lower.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is fixed at 0, so a later post from this receiver replaces this notification
			// instead of adding another.
			notificationManager.notify(0, notification);
			LogUtil.logLocation();
			// 一度呼ばれたかのフラグを保存する
			CommonUtils.putBoolean(context, "is_notify_continuation_terms_use", true);
		}
	}
}
