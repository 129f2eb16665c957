package jp.co.fenrenix.library.gcm;

import android.content.Intent;

/**
 * GCM通知を受け取るリスナー
 */
public interface GcmListener {
	/**
	 * GCMから送信エラーが返っている
	 */
	void onSendError();

	/**
	 * GCMプッシュ通知を受け取った!!
	 * @param intent GCMプッシュ通知の受信内容
	 */
	void onMessage(Intent intent);

	/**
	 * GCMサーバでメッセージが削除された
	 */
	void onDeletedMessages();
}
