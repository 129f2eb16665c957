/*
 * Application object that sets up logging and GCM at start, holds one cache map shared by the
 * whole app, schedules a one-shot broadcast to MuseumRetreatReceiver a given number of hours
 * ahead, and re-applies the stored app language when the system configuration changes. The alarm
 * intent, its PendingIntent and the AlarmManager are created on the first scheduleRetreatAlarm
 * call and kept in fields, so later calls reuse the same PendingIntent.
 */
package jp.mivinia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Calendar;
import java.util.HashMap;

import jp.co.fenrenix.library.gcm.GcmRegistration;
import jp.co.fenrenix.library.network.CommonUtil;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;

/**
 * アプリケーション
 */
public class MilanoExpoJapanApplication extends Application {

	// アラームマネージャ
	private AlarmManager alarmManager;

	// 軍隊アラーム用のPendingIntent
	private PendingIntent retreatPendingIntent;
	// 軍隊アラーム用のインテント
	private Intent retreatIntent;

	// キャッシュマップ
	private HashMap cacheMap;

	/**
	 * GCM(Googleのプッシュライブラリ)を登録します。<br>
	 * 
	 */
	protected final void registerGcm() {

		LogUtil.logLocation();

		GcmNotificationListener listener = new GcmNotificationListener(this);

		final String projectNumber = "YOUR_GCM_SENDER_ID";

		LogUtil.logLocation();

		// onCreate calls this only while GcmRegistration reports that it is not configured, so the
		// listener and sender id are handed to the library once per configuration.
		GcmRegistration.configure(listener, projectNumber);
	}
	
	/**
	 * 指定時間後の軍隊アラームを設定します。
	 * 
	 * @param context
	 *            Context
	 * @param hour
	 * 			  何時間後にアラームを設定するか
	 */
	public final void scheduleRetreatAlarm(Context context, int hour) {
		LogUtil.logLocation();

		final long alarmNow = System.currentTimeMillis();
		LogUtil.logLocation();

		LogUtil.logLocation();
		if (context != null) {
			SharedPreferences openPrefs = CommonUtil.getPreferences(context);
			SharedPreferences.Editor prefsPrivate = openPrefs.edit();
			// The scheduling time is saved under this key before the alarm is set; with a null
			// context the save is skipped but the alarm is still scheduled.
			prefsPrivate.putLong("receive_sound_recent_time", alarmNow);
			prefsPrivate.commit();
		}

		if (retreatIntent == null) {
			retreatIntent = new Intent("jp.mivinia.ACTION_MUSEUM_RETREAT_RECEIVE", null, this, MuseumRetreatReceiver.class);
		}
		// The PendingIntent is built only on the first call, from the application itself, and then
		// reused. FLAG_CANCEL_CURRENT only matters at that creation.
		if (retreatPendingIntent == null) {
			retreatPendingIntent = PendingIntent.getBroadcast(this, 0, retreatIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		Calendar alarmCalendar = Calendar.getInstance();
		alarmCalendar.setTimeInMillis(alarmNow);
		// Example: hour 3 with the clock at 22:30 gives 01:30 the next day, because Calendar rolls
		// the date forward past midnight.
		alarmCalendar.add(Calendar.HOUR_OF_DAY, hour);
		// RTC does not wake a sleeping device, so the broadcast goes out when it next wakes.
		// Because the same PendingIntent is passed each time, a new call replaces the earlier
		// pending alarm instead of adding a second one.
		alarmManager.set(AlarmManager.RTC, alarmCalendar.getTimeInMillis(), retreatPendingIntent);
	}

	/**
	 * キャッシュするマップを設定します。
	 */
	public final void setCacheMap(HashMap cacheMap) {
		LogUtil.logLocation();
		this.cacheMap = cacheMap;
	}

	/**
	 * キャッシュマップを返します。
	 * 
	 * @return キャッシュマップ
	 */
	public final HashMap getCacheMap() {
		LogUtil.logLocation();

		return cacheMap;
	}

	/**
	 * キャッシュマップをクリアします。
	 */
	public final void clearCache() {
		LogUtil.logLocation();
		if (cacheMap != null) {
			// clear empties the map object itself, so a caller still holding the reference from
			// getCacheMap also sees it empty; the field is then nulled, and getCacheMap returns
			// null until setCacheMap is called again.
			cacheMap.clear();
			cacheMap = null;
		}
	}

	/**
	 * コンフィギュレーションが変更された時の処理を行います。
	 * 表示言語を元に戻します。
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Context context = getApplicationContext();
		String languageCode = ApplicationSettings.getLanguageCode(context);
		// The stored language is re-applied only when the new configuration reports a different
		// one: stored "it" with the system switching to "en" puts "it" back, while an equal
		// language is left alone.
		if (!languageCode.equals(newConfig.locale.getLanguage())) {
			ApplicationSettings.applyLanguage(context, languageCode);
		}
	}

	/**
	 * 実行処理を行います。
	 * 
	 */
	@Override
	public void onCreate() {

		// Logging is disabled and tagged before super.onCreate, ahead of every other logging call
		// in this class.
		LogUtil.disable();
		LogUtil.setTag("milano");

		LogUtil.logLocation();
		super.onCreate();
		LogUtil.logLocation();

		if (!GcmRegistration.isConfigured()) {
			registerGcm();
		}
	}
}
