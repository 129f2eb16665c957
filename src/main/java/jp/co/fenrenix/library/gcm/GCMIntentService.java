/*
 * Handles incoming GCM intents on the IntentService worker thread, one intent at a time, and calls
 * GCMReceiver.completeWakefulIntent in finally for every intent, null included. Intents without
 * extras stop there, whatever their type. Send-error and deleted-messages types go to the listener
 * held by GcmRegistration, if one is set. A normal message waits about 25 seconds, then goes to
 * that listener; without a listener it becomes a notification whose tap opens this app's launcher
 * activity, found by getLauncherActivity.
 */
package jp.co.fenrenix.library.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * GCMの受信インテントを処理するサービス
 */
public class GCMIntentService extends IntentService {

	/**
	 * コンストラクタ
	 */
	public GCMIntentService() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("GCMIntentService");
	}

	/**
	 * 自アプリケーションのランチャーアクティビティを取得する<br>
	 * 最初に見つかったランチャーアクティビティを返す
	 * @return ランチャーアクティビティのクラス名
	 */
	private String getLauncherActivity() {
		LogUtil.logTrace();
		PackageManager packageManager = getPackageManager();
		String in = null;
		ActivityInfo out[] = null;

		// 自アプリケーションのActivityリストを取得
		try {
			// Lists the activities declared by this package; a NameNotFoundException is only
			// printed.
			out = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// ランチャーのリストからホスト自身をとりだす
		if (out.length > 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Launcher activities are queried across all installed apps, and the first one whose
			// class name also appears among this package's activities is returned; with no match
			// the result is null.
			List<ResolveInfo> launcherList = packageManager.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
			for(ResolveInfo launchInfo : launcherList) {
				String launcherName = launchInfo.activityInfo.name;
				for (ActivityInfo app : out) {
					if (launcherName.equals(app.name)) {
						return app.name;
					}
				}
			}
		}
		return in;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		LogUtil.logTrace();
		try {
			// intentがnullなら何もしない
			if (intent == null) {
				LogUtil.logDebug("onHandleIntent intent is null.");
				// Returning inside try still runs the finally block, so the receiver is notified
				// even for a null intent.
				return;
			}

			// メッセージ種別の取得
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			LogUtil.logTrace();

			// ペイロードがないときは何もしない
			Bundle extras = intent.getExtras();
			// Extras are checked before the type is dispatched, so an error or deleted-messages
			// intent without extras never reaches the listener.
			if ((extras == null) || extras.isEmpty()) {
				return;
			}

			// GCMインテントの内容を出力
			LogUtil.logDebug("Received:" + extras.toString());

			// リスナー取得
			GcmListener listner = GcmRegistration.getListener();

			if ("send_error".equals(messageType)) {

				if (listner != null) {
					listner.onSendError();
				}

			} else if ("deleted_messages".equals(messageType)) {

				if (listner != null) {
					listner.onDeletedMessages();
				}

			} else if ("gcm".equals(messageType)) {

				// 5秒ずつ5回待機する
				for (int i = 0; i < 5; i++) {
					LogUtil.logDebug("Working..." + (i + 1)
							+ "/5 @ " + SystemClock.elapsedRealtime());
					// Five sleeps of 5000 ms, about 25 seconds in all; an interrupt only cuts the
					// current sleep short and the loop goes on.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}

				if (listner != null) {
					listner.onMessage(intent);
				} else {

					// リスナーがないときは通知を表示する
					LogUtil.logTrace();
					ApplicationInfo info = getApplicationInfo();

					NotificationCompat.Builder builder =
							new NotificationCompat.Builder(this);
					builder.setAutoCancel(true);
					// The icon and title come from the application's own icon and label resource.
					builder.setSmallIcon(info.icon);
					builder.setContentTitle(getString(info.labelRes));
					NotificationCompat.BigTextStyle bigTextStyle =
							new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText("通知を受信しました");
					builder.setStyle(bigTextStyle);
					builder.setContentText("通知を受信しました");


					// ノーティフィケーションタップ時にアプリケーションを立ち上げる
					String launcherActivity = getLauncherActivity();
					String packageName = getPackageName();
					// With no launcher activity found, the notification is still shown but has no
					// tap action.
					if ((launcherActivity != null) && (packageName != null)) {
						Intent activityIntent = new Intent();
						activityIntent.setClassName(packageName, launcherActivity);
						activityIntent.putExtra("start_from_notification", true);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
						// replaces its extras each time.
						PendingIntent pendingActivity = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						builder.setContentIntent(pendingActivity);
					}

					// 受信通知
					Notification notification = builder.build();
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					// The fixed id 0 makes each new message replace the previous notification
					// instead of adding another.
					notificationManager.notify(0, notification);
				}


			}
		} finally {
			// 受信処理の完了をレシーバーに通知する
			GCMReceiver.completeWakefulIntent(intent);
		}
	}
}
