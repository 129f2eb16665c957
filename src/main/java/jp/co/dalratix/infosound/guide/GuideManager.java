/*
 * Loads a JSON catalog of guide audio from assets, then creates a GuidePlayer and an
 * InfoSoundClient that work with it. Outcomes reach the app as message 1 on its Handler, with arg1
 * the event code and arg2 the module code. init must run first with a non-null handler: it fills
 * the catalog, creates the player and the client, and hands the client a GuideHandler that later
 * sets initialized. play, checkAudio, stop and stopPlayer first require isReady() and report event
 * 7 when it is false. release tears down the client, the handler, the catalog and the player,
 * after which sendEvent delivers nothing.
 */
package jp.co.dalratix.infosound.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dalratix.infosound.client.InfoSoundClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Infosound ガイドライブラリとのAPI通信を管理します。
 */
public final class GuideManager {
    private Context context = null;
    private InfoSoundClient audioService = null;
    /**
     * Package-visible so GuideHandler can resolve recognized content. It is null before init and
     * after release.
     */
    GuideSession contentCatalog = null;
    private GuidePlayer player = null;
    /**
     * The app handler given to init. sendEvent and GuideHandler post to it only when it is
     * non-null.
     */
    Handler handler = null;
    /**
     * A two-letter language code that play uses to pick a translation. It comes from the device
     * locale in the constructor or from setLocale.
     */
    private String locale = "en";
    /**
     * The key of the content GuideHandler last reported. GuideHandler synchronizes on it, and
     * stop() resets it to empty.
     */
    String currentContentKey = "";
    /**
     * Set to true by GuideHandler.
     */
    boolean initialized = false;
    /**
     * catalogLoaded is set once the asset JSON parses. handlerBound is set once init receives a
     * non-null handler.
     */
    private boolean catalogLoaded = false;
    private boolean handlerBound = false;

    /**
     * コンストラクタ
     *
     * @param context このクラスを利用するActivityのcontext
     */
    public GuideManager(final Context context) {
        this.context = context;
        //端末の言語設定を読み込もうとする。
        try {
            // Takes the first two characters of the locale string, so ja_JP gives ja. A locale
            // string shorter than two characters throws, and the code falls back to en.
            locale = this.context.getResources().getConfiguration().locale
                    .toString().substring(0, 2);
        } catch (final IndexOutOfBoundsException e) {
            // デフォルトロケール（en）を利用
            locale = "en";
        }

    }

    /**
     * ガイドライブラリの解放を行います。
     */
    public final void release() {

        // InfoSound
        if (audioService != null) {
            // The client is released first and then unregistered from its remote service when one
            // is connected. A RemoteException during unregister does not stop the unbind that
            // follows.
            audioService.release();
            final InfoSoundClient client = audioService;
            boolean logEnabled = client.debugEnabled;
            if (client.service != null) {
                try {
                    client.service.unregister();
                } catch (final RemoteException e) {
                    // サービス側の切断は無視する
                }
            }
            client.context.unbindService(client.connection);
            client.connection = null;
            logEnabled = client.debugEnabled;
            audioService = null;
        }

        // ハンドラ
        handler = null;

        // コンテンツカタログ
        contentCatalog = null;

        // ガイド再生プレイヤー
        if (player != null) {
            // The player is stopped before its service is unbound, and bound guards against
            // unbinding twice.
            player.stop();
            if (player.bound) {
                player.context.unbindService(player.connection);
                player.bound = false;
            }
            player = null;
        }
    }

    /**
     * 外部のモジュールにイベントを送出します。
     *
     * @param what
     *            送出するイベント。
     * @param module
     *            ことの起こったモジュール。
     */
    final void sendEvent(final int what, final int module) {
        // When no handler is set, as before init or after release, the event is dropped. Otherwise
        // a failed catalog load, for example, posts what 1, arg1 3, arg2 1.
        if (handler != null) {
            handler.obtainMessage(1, what, module).sendToTarget();
        }
    }

    /**
     * GuideManager初期化。
     *
     * @param eventHandler
     *            エラーやイベントを通知してもらうハンドラを設定します。
     *            これを渡さないと初期化に失敗します。
     * @param contentFile
     *            ガイド音声のインデックスファイル（assets内のパス）。Json形式。
     */
    public final void init(final Handler eventHandler, final String contentFile) {
        // 必須パラメータチェック
        if (eventHandler == null) {
            sendEvent(3, 1);
            return;
        }
        handler = eventHandler;
        // The handler is stored before the catalog loads so that load failures below can be
        // reported through sendEvent.
        handlerBound = true;

        // カタログ初期化
        contentCatalog = new GuideSession(context);

        // ファイル読み込み、カタログ設定
        try {
            final GuideSession catalog = contentCatalog;

            // インデックスファイルのあるディレクトリを音声ファイルの基準パスにする
            final Matcher matcher = Pattern.compile("^(.*/).*$").matcher(contentFile);
            // The directory part of the asset path, with its trailing slash, becomes the base for
            // audio file paths. guide/index.json gives guide/, and a bare index.json gives an
            // empty base.
            catalog.basePath = matcher.find() ? matcher.group(1) : "";

            final InputStream stream = catalog.context.getResources().getAssets().open(contentFile);
            // The buffer is sized by available(), and its bytes are decoded with the platform
            // default charset.
            final byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();

            // The asset must be an object with a ContentsList array whose items have ContentsType,
            // ContentsID and AudioFileList, and timecode items also need OffsetTime and
            // IntervalTime. Any missing key throws JSONException and ends init.
            final JSONArray contentsList = new JSONObject(new String(buffer)).getJSONArray("ContentsList");
            for (int i = 0; i < contentsList.length(); i++) {
                final JSONObject item = contentsList.getJSONObject(i);
                // Items with any other ContentsType are skipped, so TextContent never enters the
                // cache and GuideHandler takes it straight from the factory.
                switch (item.getString("ContentsType")) {
                case "AudioContents_TimeCode": {
                    final TimeCodeContent timeCodeContent = new TimeCodeContent(item.getString("ContentsID"));
                    timeCodeContent.loadTranslations(item.getJSONArray("AudioFileList"), catalog.basePath);
                    timeCodeContent.offsetTime = item.getInt("OffsetTime");
                    timeCodeContent.intervalTime = item.getInt("IntervalTime");
                    catalog.cache.put(item.getString("ContentsID"), timeCodeContent);
                    break;
                }
                case "AudioContents_OneShot": {
                    final OneShotGuide oneShotGuide = new OneShotGuide(item.getString("ContentsID"));
                    oneShotGuide.loadTranslations(item.getJSONArray("AudioFileList"), catalog.basePath);
                    catalog.cache.put(item.getString("ContentsID"), oneShotGuide);
                    break;
                }
                default:
                    break;
                }
            }
            // This is set only when every item parsed. On an IO or JSON error it stays false,
            // event 3 is reported for module 1, and the player and client are not created, while
            // contentCatalog keeps whatever entries were already added.
            catalogLoaded = true;
        } catch (IOException | JSONException e) {
            sendEvent(3, 1);
            return;
        }

        // ガイド再生プレイヤー初期化
        player = new GuidePlayer(context);
        // Player callbacks go through ServiceListener, which turns most of them into events for
        // module 4.
        player.listener = new ServiceListener(this);

        // InfoSound初期化
        audioService = new InfoSoundClient(context, internalHandler);
        final InfoSoundClient client = audioService;
        client.mode = "InfosoundGuideManager";
        client.apiVersion = "1.0";
        client.buildDate = "20140509";
        // Authenticates only when the client already has a service, and a RemoteException is
        // ignored.
        if (client.service != null) {
            try {
                client.service.authenticate("InfosoundGuideManager", "1.0", "20140509");
            } catch (final RemoteException e) {
                // サービス側の切断は無視する
            }
        }
    }

    /**
     * This field is created while the manager is constructed, so the handler is bound to the
     * Looper of the constructing thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler internalHandler = new GuideHandler(this);

    /**
     * ガイド音声の言語を設定します。
     *
     * @param locale
     *            言語コード（例: en）。
     */
    public final void setLocale(final String locale) {
        this.locale = locale;
    }

    /**
     * contentIdに対応するガイド音声を再生します。
     *
     * @param contentId
     *            ガイド音声に対応するコンテントID。
     * @param delay
     *            再生開始タイミング。
     */
    public final void play(final String contentId, final int delay) {
        // プレイヤーとカタログの初期化が終わっていなかったら失敗。
        if (!isReady() || (player == null) || (contentCatalog == null)) {
            // Events for module 4: 7 means not ready; 2 covers unknown ids, content that is not
            // audio, a missing translation, and argument or IO errors from the player; 1 covers an
            // illegal player state.
            sendEvent(7, 4);
            return;
        }

        // 再生するパスを求める。
        final Guide c = contentCatalog.cache.get(contentId);
        // An unknown id gives null, which fails the instanceof test and reports event 2.
        if (c instanceof OneShotGuide) {
            // ローカライズ
            final String path = ((OneShotGuide) c).localize(locale);

            // 存在しない言語だったので失敗。
            if (path == null) {
                // localize returned no path for the current locale.
                sendEvent(2, 4);
                return;
            }

            // 再生
            try {
                player.play(path, delay, contentId, false);
            } catch (final IllegalStateException e) {
                sendEvent(1, 4);
            } catch (final IllegalArgumentException | IOException e) {
                sendEvent(2, 4);
            }
        } else {
            // OneShotGuide以外のタイプのコンテントはGuideManagerを通して再生できない。
            sendEvent(2, 4);
        }
    }

    /**
     * ガイド音声のミュート状態を設定します。
     */
    public final void setMuted(final boolean mute) {
        if (player != null) {
            player.setMuted(mute);
        }
    }

    /**
     * InfoSoundの状態を確認し、結果をイベントで通知します。
     */
    public final void checkAudio() {
        // The checks run in order: not ready gives event 7, already running gives 11, a client
        // that is not ready gives 4, and otherwise the result is 0, all for module 2.
        if (!isReady() || (audioService == null)) {
            sendEvent(7, 2);
            return;
        }

        // 現在リスニング動作中であれば即座にコールバックを返す。
        if (audioService.isRunning()) {
            sendEvent(11, 2);
            return;
        }

        // InfoSoundがreadyでなければチェックに失敗
        if (!audioService.isReady()) {
            sendEvent(4, 2);
            return;
        }

        // 初期化完了
        sendEvent(0, 2);
    }

    /**
     * ガイドライブラリに録音停止要求をします。
     */
    public final void stop() {
        if (!isReady() || (audioService == null)) {
            sendEvent(7, 3);
            return;
        }

        // Clearing the key lets the next recognition of the same content be reported again by
        // GuideHandler.
        currentContentKey = "";

        // 動作中だったかどうかで返すイベントを変える。
        if (audioService.isRunning()) {
            // Both branches release the client. Only the event differs: 0 when it was running and
            // 10 when it was not, for module 3.
            audioService.release();
            sendEvent(0, 3);
        } else {
            audioService.release();
            sendEvent(10, 3);
        }
    }

    /**
     * ガイドライブラリに再生停止要求をします。
     */
    public final void stopPlayer() {
        if (!isReady() || (player == null)) {
            sendEvent(7, 5);
            return;
        }

        // 再生中だったかどうかで返すイベントを変える。
        if (player.isPlaying()) {
            // The player is stopped either way, and module 5 receives 0 if it was playing or 10 if
            // not.
            player.stop();
            sendEvent(0, 5);
        } else {
            player.stop();
            sendEvent(10, 5);
        }
    }

    /**
     * ガイドライブラリにリスニング動作中かを問い合わせする。
     *
     * @return trueならリスニング動作中、falseならリスニングしていない。
     */
    public final boolean isAudioPlaying() {
        if (audioService == null) {
            return false;
        }
        return audioService.isRunning();
    }

    /**
     * 再生中かに答える。
     *
     * @return Playerが今再生しているかを問い合わせる。
     */
    public final boolean isPlayerPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * 再生中のガイドが一時停止しているかに答える。
     *
     * @return Playerがガイドを保持したまま（stopで解除されていない）再生していなければtrue。
     */
    public final boolean isPaused() {
        // The player counts as paused when it still holds a currentPath but is not playing.
        return (player != null) && (player.currentPath != null) && !player.isPlaying();
    }

    /**
     * 一時停止しているガイドを現在の再生位置から再生し直す（イヤホン抜き差し時と同じ処理）。
     */
    public final void resume() {
        if (player != null) {
            // There is no ready check here; this needs only a player. It posts message 0 to the
            // player's own handler.
            player.handler.obtainMessage(0).sendToTarget();
        }
    }

    /**
     * カタログの読み込みが完了し、GuideManagerが使用可能な状態かを答える。
     *
     * @return ハンドラがバインドされていて、初期化（カタログのロードとInfoSoundの準備）が完了したらtrue。
     */
    public final boolean isReady() {
        // All three flags must be set before the guarded methods run.
        return (initialized && catalogLoaded && handlerBound);
    }
}
