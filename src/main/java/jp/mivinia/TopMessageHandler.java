/*
 * Routes the messages that the guide MessageHandler base class dispatches to TopActivity.
 * Area-trigger IDs arrive through onStringMessage, which is also reached from onTextMessage and
 * from completion codes 1, 2 and 6. Each such ID restarts the retreat alarm, records a known
 * trigger once in settings and stores it as the activity's pendingTrigger. Audio notices arrive
 * through onTextWithValue and store an audio ID and position. Both kinds then go to TopActivity's
 * handlers, except that under view codes B01-A01 and B01-Y an open diversity activity is finished
 * instead. Other numeric codes clear the user ID, set up or resume the static audio player, or go
 * to onUnknownMessage, which only logs.
 */
package jp.mivinia;

import android.content.Context;
import android.os.Message;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.MessageHandler;

/**
 * トップ画面のメッセージオブジェクト
 *
 */
final class TopMessageHandler extends MessageHandler {
    /**
     * トップ画面オブジェクト
     */
    final TopActivity activity;
    /**
     * コンストラクタ
     *
     * @param topActivity トップ画面オブジェクト
     */
    TopMessageHandler(final TopActivity topActivity) {
        activity = topActivity;
    }

    /*
     * 通知される種別に対する振り分け
     *
     * @param what 通知される種別
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onModeMessage(final int what, final Message msg) {
        LogUtil.logDebug("errorType=" + what);

        // Codes 0 and 1 are accepted with no action; every other code is logged as unknown.
        switch (what) {
        case 0:
        case 1:
            break;
        default:
            onUnknownMessage(msg);
        }
    }

    /*
     * 不明のメッセージの処理
     *
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onUnknownMessage(final Message msg) {
        LogUtil.logDebug("what=" + msg.what + " arg1=" + msg.arg1
            + " arg2=" + msg.arg2 + " obj=" + String.valueOf(msg.obj));
    }

    /*
     * 通知されるエリアトリガー対象のIDに対する振り分け
     *
     * @param what 通知されるエリアトリガー対象のID
     */
    @Override
    protected final void onStringMessage(final String what) {
        LogUtil.logDebug("contentsId=" + what);

        Context context = activity.getApplicationContext();

        MilanoExpoJapanApplication application
            = (MilanoExpoJapanApplication) activity.getApplication();
        // The retreat alarm is set 3 hours ahead before any early return, so every trigger ID
        // restarts it, even under view code A32.
        application.scheduleRetreatAlarm(context, 3);

        // Any ID other than TRIGGER0005 clears the theater-end display flag. This runs before the
        // A32 return, so it also happens under that view code.
        if (!"TRIGGER0005".equals(what)) {
            ApplicationSettings.setDisplayTheaterEnd(context, false);
        }

        // Under view code A32, triggers get only the alarm restart and the flag update above.
        if (UserIdStore.isViewCode("A32")) {
            return;
        }

        // Each known trigger is acted on only the first time it arrives. Its received_* flag is
        // checked and then set, and the ID becomes pendingTrigger. A repeat leaves pendingTrigger
        // untouched, and an unknown ID matches no branch.
        if ("TRIGGER0001".equals(what)) {
            LogUtil.logTrace();
            if (!CommonUtils.getBoolean(context, "received_approach")) {
                ApplicationSettings.setApproachReceived(context, true);
                activity.pendingTrigger = what;
            }
        } else if ("TRIGGER0002".equals(what)) {
            LogUtil.logTrace();
            if (!CommonUtils.getBoolean(context, "received_diversity")) {
                // For B01-A01 and B01-Y, TRIGGER0002 returns before the diversity flag is set. The
                // trigger therefore stays unreceived and is checked again on the next notice.
                if (UserIdStore.isViewCode("B01-A01")
                    || UserIdStore.isViewCode("B01-Y")) {
                    return;
                }
                ApplicationSettings.setDiversityReceived(context, true);
                activity.pendingTrigger = what;
            }
        } else if ("TRIGGER0003".equals(what)) {
            LogUtil.logTrace();
            if (!CommonUtils.getBoolean(context, "received_innovation")) {
                ApplicationSettings.setInnovationReceived(context, true);
                activity.pendingTrigger = what;
            }
        } else if ("TRIGGER0004".equals(what)) {
            LogUtil.logTrace();
            if (!CommonUtils.getBoolean(context, "received_foyer")) {
                ApplicationSettings.setFoyerReceived(context, true);
                activity.pendingTrigger = what;
            }
        } else if ("TRIGGER0005".equals(what)) {
            LogUtil.logTrace();
            if (!CommonUtils.getBoolean(context, "received_theater")) {
                ApplicationSettings.setTheaterReceived(context, true);
                activity.pendingTrigger = what;
            }
        }

        // pendingTrigger is not reset here, so a value left from an earlier call also reaches this
        // step even when this call set nothing.
        if (!CommonUtils.isEmpty(activity.pendingTrigger)) {
            if (UserIdStore.isViewCode("B01-A01")
                || UserIdStore.isViewCode("B01-Y")) {
                // Under these view codes the trigger is not handled here. With an open diversity
                // activity, the not-finished flag is saved and that activity is finished;
                // otherwise nothing happens.
                if (activity.diversityActivity != null) {
                    ApplicationSettings.setNotFinishedDiversity(context, true);
                    activity.diversityActivity.finish();
                }
            } else {
                activity.handlePendingTrigger();
            }
        }
    }

    /*
     * 通知されるエリアトリガー対象のIDと再生位置に対する振り分け
     *
     * @param what 通知されるエリアトリガー対象のID
     * @param id 再生位置
     */
    @Override
    protected final void onTextWithValue(final String what, final int id) {
        LogUtil.logDebug("contentsId=" + what);

        Context context = activity.getApplicationContext();
        MilanoExpoJapanApplication application = (MilanoExpoJapanApplication) activity
                .getApplication();
        application.scheduleRetreatAlarm(context, 3);

        if (UserIdStore.isViewCode("A32")) {
            return;
        }

        // When the language code is "it", the audio notice is dropped after the alarm restart, and
        // the pending audio fields keep their old values.
        String locale = ApplicationSettings.getLanguageCode(activity.getApplicationContext());
        if ("it".equals(locale)) {
            return;
        }

        // The ID and position are stored before the view-code check, so TopActivity keeps them
        // even when only the diversity activity is finished.
        activity.pendingAudioId = what;
        activity.pendingPosition = id;

        if (UserIdStore.isViewCode("B01-A01")
            || UserIdStore.isViewCode("B01-Y")) {
            if (activity.diversityActivity != null) {
                ApplicationSettings.setNotFinishedDiversity(context, true);
                activity.diversityActivity.finish();
            }
        } else {
            activity.handlePendingAudio();
        }
    }

    /*
     * 通知されるリクエスト結果に対する振り分け
     *
     * @param start リクエスト結果
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onRequestMessage(final int start, final Message msg) {
        LogUtil.logDebug("responseCode=" + start);

        // Code 0 gives the audio player the current language, clears the user ID and then resyncs
        // playback. Codes 3, 8 and 9 are ignored.
        switch (start) {
        case 0:
        {
            String locale = ApplicationSettings.getLanguageCode(activity
                    .getApplicationContext());
            TopActivity.audioPlayer.setLocale(locale);
            UserIdStore.clearUserId();
            activity.syncAudioPlayback();
        }
        break;
        case 3:
        case 8:
        case 9:
            break;
        default:
            onUnknownMessage(msg);
        }
    }

    /*
     * 通知されるコンテンツIDに対する振り分け
     *
     * @param what 通知されるコンテンツID
     */
    @Override
    protected final void onTextMessage(final String what) {
        LogUtil.logDebug("contentsId=" + what);
        // Text messages go through the same trigger handling as onStringMessage.
        onStringMessage(what);
    }

    /*
     * 通知されるレスポンス結果に対する振り分け
     *
     * @param start レスポンス結果
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onResponseMessage(final int start, final Message msg) {
        LogUtil.logDebug("responseCode=" + start);

        // Code 7 initialises the static audio player with the activity's audioListener and the
        // infosound/AudioContents.json path. Codes 0, 4 and 11 are ignored.
        switch (start) {
        case 0:
        case 4:
        case 11:
            break;
        case 7:
            TopActivity.audioPlayer.init(activity.audioListener,
                    "infosound/AudioContents.json");
            break;
        default:
            onUnknownMessage(msg);
        }
    }

    /*
     * 通知される進行状況に対する振り分け
     *
     * @param start 進行状況
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onProgressMessage(final int start, final Message msg) {
        LogUtil.logDebug("responseCode=" + start);

        switch (start) {
        case 0:
            // Code 0 resumes the player only when it is paused, so a player that is already
            // playing is left alone.
            if (TopActivity.audioPlayer.isPaused()) {
                TopActivity.audioPlayer.resume();
            }
            break;
        case 7:
        case 10:
            break;
        default:
            onUnknownMessage(msg);
        }
    }

    /*
     * 通知される処理結果に対する振り分け
     *
     * @param complete 処理結果
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onCompleteMessage(final int complete, final Message msg) {
        LogUtil.logDebug("responseCode=" + complete);

        // Codes 1, 2 and 6 pass the stored user ID to onStringMessage as if it were a trigger ID.
        // Code 7 initialises the audio player in the same way as onResponseMessage.
        switch (complete) {
        case 0:
            break;
        case 1:
        case 2:
        case 6:
            onStringMessage(UserIdStore.getUserId());
            break;
        case 7:
            TopActivity.audioPlayer.init(activity.audioListener,
                    "infosound/AudioContents.json");
            break;
        default:
            onUnknownMessage(msg);
        }
    }

    /*
     * 通知されるエラー結果に対する振り分け
     *
     * @param error エラー結果
     * @param msg メッセージオブジェクト
     */
    @Override
    protected final void onErrorMessage(final int error, final Message msg) {
        LogUtil.logDebug("responseCode=" + error);

        // Codes 0, 7 and 10 are ignored; any other code is logged as unknown.
        switch (error) {
        case 0:
        case 7:
        case 10:
            break;
        default:
            onUnknownMessage(msg);
        }
    }
}
