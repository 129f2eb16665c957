/*
 * Keeps the GCM sender id and listener in static fields, checks Google Play services, and
 * registers the device, storing the registration id, sender id and app version code through
 * CommonUtil. needsRegistration and register both read senderId, which stays null until configure
 * sets it. GCMIntentService reads the listener through getListener. needsRegistration compares the
 * stored values with the configured sender id and the current version code. register writes all
 * three values together, and only when the returned id is not blank.
 */
package jp.co.fenrenix.library.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.fenrenix.library.network.CommonUtil;
import jp.co.fenrenix.library.network.LogUtil;

/**
 * Google Cloud Messaging(GCM)のデバイス登録を行う<br>
 * 登録IDとSenderID、登録時のアプリバージョンをローカルに保存し、
 * 内容が異なる場合は再登録が必要と判断する。
 *
 * @see GCMReceiver
 * @see GCMIntentService
 * @see GcmListener GCMの通知を受け取るインターフェース
 *
 */
public final class GcmRegistration {

	/**
	 * GCMサービス登録/解除/送信用に必要となる、Google CloudプラットフォームのサービスID
	 */
	private static String senderId = null;

	/**
	 * GCM通知を処理するリスナー
	 */
	private static GcmListener listener = null;

	/**
	 * 登録IDを保存する名前
	 */
	private static final String PR_REGISTRATION_ID = "registoration_id";
	/**
	 * SenderIDを保存する名前
	 */
	private static final String PR_SENDER_ID = "sender_id";
	/**
	 * アプリバージョンを保存する名前(GCMを登録したアプリバージョン)
	 */
	private static final String PR_APP_VERSION = "app_version";

	/**
	 * 保存済みの登録IDを取得する
	 *
	 * @param context コンテキスト
	 * @return 保存されている登録ID
	 */
	public static String getRegistrationId(Context context) {
		LogUtil.logTrace();
		return CommonUtil.getString(context, PR_REGISTRATION_ID);
	}

	/**
	 * GoogleCloudMessagingを受け取る前に行う、GooglePlayServiceの有効性をチェックする
	 *
	 * @param context コンテキスト
	 * @param activity エラーダイアログ表示用にアクティビティ
	 * @param requestCode エラーダイアログのリクエストコード
	 * @param onCancelListener エラーダイアログの「CANCEL」ボタン選択リスナー。不要のときはnull
	 * @param needDialog エラーダイアログ表示を行うときは、trueを指定する。
	 * @return この端末がGoogleCloudMessagingが使用可能か？
	 */
	private static PlayServicesStatus checkAvailability(final Context context, final Activity activity,
			final int requestCode, final DialogInterface.OnCancelListener onCancelListener, final boolean needDialog) {
		LogUtil.logTrace();
		// Starts as NOT_AVAILABLE, so any status that is neither success nor user-recoverable
		// keeps that value.
		PlayServicesStatus result = PlayServicesStatus.NOT_AVAILABLE;
		int googlePlayServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		LogUtil.logDebug("isGooglePlayServicesAvailable result code:" + googlePlayServiceStatus);
		if (googlePlayServiceStatus == ConnectionResult.SUCCESS) {
			LogUtil.logDebug("is available.");
			result = PlayServicesStatus.AVAILABLE;
		} else if(GooglePlayServicesUtil.isUserRecoverableError(googlePlayServiceStatus)) {
			LogUtil.logDebug("user recoverable error:" + GooglePlayServicesUtil.getErrorString(googlePlayServiceStatus));
			result = PlayServicesStatus.USER_RECOVERABLE_ERROR;

			// getAvailability passes needDialog false, so its null activity and Integer.MIN_VALUE
			// request code never reach getErrorDialog.
			if (needDialog) {
				Dialog d = GooglePlayServicesUtil.getErrorDialog(googlePlayServiceStatus, activity,
						requestCode, onCancelListener);
				d.show();
			}
		} else {
			// サポート外の端末
			LogUtil.logDebug("This device is not available.");
		}
		return result;
	}

	/**
	 * GoogleCloudMessagingを受け取る前に行う、GooglePlayServiceの有効性をチェックする<br>
	 * ユーザが回復可能なエラーのときはエラーダイアログを表示する
	 *
	 * @param context コンテキスト
	 * @param activity エラーダイアログ表示用にアクティビティ
	 * @param onCancelListener エラーダイアログの「CANCEL」ボタン選択リスナー。不要のときはnull
	 * @return この端末がGoogleCloudMessagingが使用可能か？
	 */
	public static PlayServicesStatus checkAvailabilityWithDialog(final Context context, final Activity activity,
			final DialogInterface.OnCancelListener onCancelListener) {
		LogUtil.logTrace();
		// The fixed request code 101 is what the activity receives when the error dialog's
		// resolution activity returns.
		return checkAvailability(context, activity, 101, onCancelListener, true);
	}

	/**
	 * リスナーとGCMのSenderIDを指定し、GCM登録に必要なリスナー/SenderIDの設定を行う<br>
	 *
	 * @param listener このライブラリでGCMを使うときに必要なリスナー
	 * @param googleCloudPlatformSenderId GoogleCloudPlatformのサービスID
	 */
	public static void configure(final GcmListener listener, final String googleCloudPlatformSenderId) {
		LogUtil.logTrace();
		GcmRegistration.listener = listener;
		GcmRegistration.senderId = googleCloudPlatformSenderId;
	}

	/**
	 * このライブラリの設定が完了しているか？<br>
	 * configure()が呼び出された後、trueを返す<br>
	 *
	 * @return 設定が完了したか？
	 */
	public static boolean isConfigured() {
		LogUtil.logTrace();
		// Both fields must be non-null; configure(null, id) or configure(listener, null) leaves
		// this false.
		return ((listener != null) && (senderId != null));
	}

	/**
	 * GoogleCloudMessagingを受け取る前に行う、GooglePlayServiceの有効性をチェックする<br>
	 * エラーダイアログは表示しない
	 *
	 * @param context コンテキスト
	 * @return この端末がGoogleCloudMessagingが使用可能か？
	 */
	public static PlayServicesStatus getAvailability(final Context context) {
		LogUtil.logTrace();
		return checkAvailability(context, null, Integer.MIN_VALUE, null, false);
	}

	/**
	 * リスナーを返す
	 *
	 * @return リスナー
	 */
	public static GcmListener getListener() {
		LogUtil.logTrace();
		return listener;
	}

	/**
	 * Gcm登録を行うか？<br>
	 * 保存済みの登録情報と現在のSenderID/アプリバージョンを比較する<br>
	 *
	 * @param context コンテキスト
	 * @return Gcm登録を行うか？
	 */
	public static boolean needsRegistration(final Context context) {
		LogUtil.logTrace();
		boolean result = false;

		// 以前の保存するSenderID/アプリバージョン/Registration Idを取得する
		LogUtil.logTrace();
		String localSenderId = CommonUtil.getString(context, PR_SENDER_ID);
		String localRegId = getRegistrationId(context);
		LogUtil.logTrace();
		// The check below treats Integer.MIN_VALUE as no stored version code.
		int localApp = CommonUtil.getInt(context, PR_APP_VERSION);
		LogUtil.logDebug("local data [sender id:" + localSenderId + "][registration id:"
				+ localRegId + "][app version code:" + localApp + "]");

		// 未登録か、SenderIDやアプリバージョンが変わったか？
		if (CommonUtil.isBlank(localSenderId) || CommonUtil.isBlank(localRegId)
				|| (localApp == Integer.MIN_VALUE)) {
			// A blank sender id, a blank registration id or a missing version code each force
			// registration.
			LogUtil.logDebug("no data of registration.");
			result = true;
		} else if (!localSenderId.equals(senderId)
				|| (localApp != CommonUtil.getVersionCode(context))) {
			// Registration is also forced when the stored sender id differs from the configured
			// one or the version code changed, e.g. stored 3 and current 4; with senderId still
			// null, equals returns false, so this branch is taken.
			LogUtil.logDebug("need registered.");
			result = true;
		} else {
			LogUtil.logDebug("no need to register.");
			result = false;
		}
		return result;
	}

	/**
	 * GCMサーバに登録を行う<br>
	 *
	 * @param context コンテキスト
	 * @return 取得したRegistration ID
	 */
	public static String register(final Context context) {
		LogUtil.logTrace();
		String regid = null;

		try {
			// 登録指令
			regid = GoogleCloudMessaging.getInstance(context).register(senderId);
			LogUtil.logDebug("registration id:" + regid);

			// Registration IDが空でない場合、これを保存
			if (!CommonUtil.isBlank(regid)) {
				LogUtil.logTrace();
				CommonUtil.putString(context, PR_SENDER_ID, senderId);
				CommonUtil.putString(context, PR_REGISTRATION_ID, regid);
				CommonUtil.putInt(context, PR_APP_VERSION, CommonUtil.getVersionCode(context));
			}
		} catch (IOException ex) {
			// On IOException the error is logged, null is returned and the stored values stay as
			// they were.
			LogUtil.logError("registerGCM IOExcetpion", ex);
		}

		return regid;
	}
}
