package jp.mivinia.guide;

import android.content.Context;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.dalratix.infosound.guide.r;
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

        final r control = SoundGuideManager.getGuide(context);

        // When the Infosound setting is off, this makes the same call as stopGuide.
        if (ApplicationSettings.isInfosoundSetting(context)) {

            control.b();

        } else {

            control.c();
        }
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     */
    public static void stopGuide(final Context context) {

        LogUtil.logTrace();

        final r control = SoundGuideManager.getGuide(context);

        control.c();
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     */
    public static void pauseGuide(final Context context) {

        LogUtil.logTrace();

        final r control = SoundGuideManager.getGuide(context);

        // d is called only when f returns true.
        if (control.f()) {

            control.d();
        }
    }

    /**
     * ガイドを停止します.
     * @param context コンテキスト.
     * @param pause ポーズフラグ
     */
    public static void setGuideMuted(final Context context, final boolean pause) {

        LogUtil.logTrace();

        final r control = SoundGuideManager.getGuide(context);

        // The flag is passed through unchanged, with no state check, unlike pauseGuide.
        control.a(pause);
    }
}
