/*
 * Static entry points to the sound guide. Each one fetches the GuideManager from SoundGuideManager
 * for the given context, then starts, stops, halts playback of or mutes it. Only startGuide
 * consults the infosound setting.
 */
package jp.mivinia.guide;

import android.content.Context;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.dalratix.infosound.guide.GuideManager;
import jp.mivinia.common.ApplicationSettings;

/**
 * 音声ガイド再生停止用操作コントローラー.
 */
public final class GuideController {

    /**
     * ガイドを再生します.
     * @param context コンテキスト
     */
    public static void startGuide(final Context context) {

        LogUtil.logTrace();

        final GuideManager control = SoundGuideManager.getGuideManager(context);

        // With the setting enabled checkAudio is called; otherwise startGuide stops the guide, the
        // same as stopGuide.
        if (ApplicationSettings.isInfosoundSetting(context)) {

            control.checkAudio();

        } else {

            control.stop();
        }
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     */
    public static void stopGuide(final Context context) {

        LogUtil.logTrace();

        final GuideManager control = SoundGuideManager.getGuideManager(context);

        control.stop();
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     */
    public static void pauseGuide(final Context context) {

        LogUtil.logTrace();

        final GuideManager control = SoundGuideManager.getGuideManager(context);

        // stopPlayer is called only when isPlayerPlaying returns true.
        if (control.isPlayerPlaying()) {

            control.stopPlayer();
        }
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     * @param pause ポーズフラグ
     */
    public static void setGuideMuted(final Context context, final boolean pause) {

        LogUtil.logTrace();

        final GuideManager control = SoundGuideManager.getGuideManager(context);

        // The pause flag is passed through as the muted state.
        control.setMuted(pause);
    }
}
