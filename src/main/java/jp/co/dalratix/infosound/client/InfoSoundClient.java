/*
 * Binds to a remote sound service and reports results to the caller's Handler as Messages. The
 * constructor picks the service package, binds through ClientVerifier and posts what=3 if binding
 * fails. The constructor leaves service null, and release, isReady, registerCallback and isRunning
 * do nothing or return false while it is. ServiceCallbackHandler, built here with a back
 * reference, calls requestResolution and posts its results to the same handler. requestResolution
 * sends one id at a time, and only isReady clears the pending id.
 */
package jp.co.dalratix.infosound.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.api.ServiceClient;
import com.dalratix.android.infosound.service.api.ServiceIntentFactory;

/**
 * InfoSoundサービスを利用するクライアント。
 * 結果はハンドラーにメッセージで通知する。
 *
 */
public final class InfoSoundClient {

    /** デバッグ用スイッチ */
    public boolean debugEnabled = false;

    /** API本体のバージョン情報 */
    public String apiVersion = "1.0"; //NO-I18N

    /** API本体のビルドの日付 */
    public String buildDate = "20140509"; //NO-I18N

    /** API動作モード */
    public String mode = "default"; //NO-I18N

    /** 結果のメッセージを送るハンドラー */
    Handler handler;

    /** サービス接続コネクション */
    public ServiceConnection connection;

    /** サービス接続コンテキスト */
    public Context context;

    /** サービス本体 */
    public ServiceClient service;

    /** サービス本体のコールバックを受け付けるリスナー */
    final ClientListener callback;

    /** 要求中のリゾリューションID（未要求時は-1） */
    private int resolutionId;

    /**
     * コンストラクタ。
     * サービスへのバインドを開始する。
     *
     * @param context コンテキスト
     * @param handler 結果を受け取るハンドラ
     */
    public InfoSoundClient(final Context context, final Handler handler) {
        this.handler = null;
        connection = null;
        this.context = null;
        resolutionId = -1;

        // The listener keeps this instance and reads its handler field whenever a callback
        // arrives, so handler must be set before the service can call back.
        callback = new ServiceCallbackHandler(InfoSoundClient.this);
        // フィールドの初期化
        this.context = context;
        this.handler = handler;
        resolutionId = -1;
        // サービスに接続
        connection = null;
        service = null;
        Context ctx = this.context;
        // 自パッケージにサービスがあればそれを使い、なければInfoSoundサービスに接続する
        Intent intent = ServiceIntentFactory.createIntent(ctx.getPackageName());
        // If a service in the app's own package resolves for the intent built from that package
        // name, that package is used; otherwise the intent targets the fixed fallback package.
        Intent serviceIntent = ServiceIntentFactory.createIntent(ctx.getPackageManager().resolveService(intent, 0) != null
                ? ctx.getPackageName() : "com.dalratix.android.infosound.service");
        if (connection == null) {
            connection = new ClientVerifier(this, this.context);
        }
        // A false return from bindService is reported only as a message (what=3, obj 1); the
        // constructor itself does not throw on that failure.
        if (!this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            // バインド失敗を通知
            this.handler.obtainMessage(3, Integer.valueOf(1)).sendToTarget();
        }
    }

    /**
     * リソース開放
     *
     */
    public final void release() {
        // Stops only when the service is both authorized and playing; a RemoteException is
        // swallowed, so release never throws out of a dead service.
        if (service != null) {
            try {
                if (service.isAuthorized() && service.isPlaying()) {
                    service.stop();
                }
            } catch (RemoteException re) {
                // サービスは停止済み
            }
        }
    }

    /**
     * リゾリューションを要求する
     *
     * @param id リゾリューションID
     */
    final synchronized void requestResolution(final int id) {
        String log = "requestResolutionService:id=" + id;
        // Every call stops current playback first, whatever the id and whether or not a request is
        // already pending.
        release();
        // A negative id posts what=2 with obj 0 and leaves the pending id unchanged.
        if (id < 0) {
            handler.obtainMessage(2, Integer.valueOf(0)).sendToTarget();
        } else if (resolutionId == -1) {
            resolutionId = id;
            try {
                // resolutionId is set before the call, so it stays set even when sendValue throws,
                // and later ids remain blocked until isReady.
                service.sendValue(id);
            } catch (RemoteException e) {
                // 要求できなかったときは何もしない
            }
        }
    }

    /**
     * サービスを開始し、準備完了を確認する
     *
     * @return 準備完了ステータス
     */
    public final boolean isReady() {
        boolean result = false;
        if (service != null) {
            try {
                // 認証されていないか、すでに再生中なら開始しない
                if (!service.isAuthorized() || service.isPlaying()) {
                    return result;
                }
                // start runs before the enabled check and the pending id is cleared right after
                // it, so a false result can still leave the service started and the id reset.
                service.start();
                resolutionId = -1;
                if (!service.isEnabled()) {
                    return result;
                }
            } catch (RemoteException re) {
                return result;
            }
            result = true;
        }
        return result;
    }

    /**
     * コールバックを登録する
     *
     * @param cl 登録するリスナー
     * @return 登録結果
     */
    final boolean registerCallback(final ClientListener cl) {
        boolean result = false;
        if (service != null) {
            try {
                // Returns the service's own answer, or false when service is null or the remote
                // call throws.
                result = service.registerCallback(cl);
            } catch (RemoteException re) {
                // 登録できなかったときはfalseを返す
            }
        }
        return result;
    }

    /**
     * サービスが稼働しているか確認
     *
     * @return サービスの稼働結果
     */
    public final boolean isRunning() {
        boolean result = false;
        if (service != null) {
            try {
                // A RemoteException prints its stack trace and the method reports false.
                result = service.isPlaying();
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
        return result;
    }

}
