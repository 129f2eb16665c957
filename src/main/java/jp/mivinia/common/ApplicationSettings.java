/*
 * Wraps CommonUtil's string and boolean preferences with one named getter or setter per key, so
 * each key string is written once here. Every method is static and takes a Context, which
 * CommonUtil uses to reach the preferences. The language pair stores a code, and applyLanguage
 * pushes it into the process locale and the resources. The received_* flags are set one by one
 * during a visit and reset together through VISIT_FLAGS, and initializeState builds on
 * resetVisitState.
 */
package jp.mivinia.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import jp.co.fenrenix.library.network.CommonUtil;

/**
 * The app's settings and state flags, kept in the one preferences file that CommonUtil writes, so
 * that the keys read elsewhere through CommonUtils (is_finish_diversity, received_*, ...) are the
 * same values.
 */
public final class ApplicationSettings {
    /**
     * These are the keys written by the five set*Received methods, and resetVisitState clears
     * exactly these, so a new visit flag needs adding both here and as a setter.
     */
    private static final String[] VISIT_FLAGS = { "received_approach", "received_diversity",
            "received_innovation", "received_foyer", "received_theater" };

    private ApplicationSettings() {
    }

    /** The stored language, or the device's when it is one of ja, en and it, else en. */
    public static String getLanguageCode(Context context) {
        // A stored code is returned as is, with no check against ja, en and it. With nothing
        // stored and a device in de, the result is en; a device in it gives it.
        String code = CommonUtil.getString(context, "language");
        if (code == null || code.length() == 0) {
            code = Locale.getDefault().getLanguage();
            // The check sees only the language part, so en_US and en_GB devices both come out as
            // en.
            if (!"ja".equals(code) && !"it".equals(code)) {
                code = "en";
            }
        }
        return code;
    }

    public static void setLanguageCode(Context context, String code) {
        CommonUtil.putString(context, "language", code);
    }

    /** Sets the language code as the locale of the app's resources. */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context, String code) {
        // Locale(code) carries no country, so a stored ja becomes the plain ja locale.
        Locale locale = new Locale(code);
        // setDefault changes the locale of the whole process, so formatting everywhere is
        // affected, not only these resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copying the current configuration keeps every other setting, so only the locale differs
        // in the update.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        // updateConfiguration is deprecated, which is why the warning is suppressed. Text already
        // set on existing views is not changed by it.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isInfosoundSetting(Context context) {
        // The value is read from CommonUtil on each call and nothing is cached here, so a value
        // written through CommonUtils elsewhere is seen at once.
        return CommonUtil.getBoolean(context, "is_infosound_setting");
    }

    public static void setInfosoundSetting(Context context, boolean on) {
        CommonUtil.putBoolean(context, "is_infosound_setting", on);
    }

    public static boolean isPushSetting(Context context) {
        return CommonUtil.getBoolean(context, "is_push_setting");
    }

    public static void setPushSetting(Context context, boolean on) {
        CommonUtil.putBoolean(context, "is_push_setting", on);
    }

    public static boolean isContinuationTermsUse(Context context) {
        return CommonUtil.getBoolean(context, "is_continuation_terms_use");
    }

    public static void setContinuousUseAgreed(Context context) {
        // The key written here is is_setting_continuous_use_agreed_at_success, which is separate
        // from the is_continuation_terms_use key that isContinuationTermsUse reads.
        CommonUtil.putBoolean(context, "is_setting_continuous_use_agreed_at_success", true);
    }

    public static void setApproachReceived(Context context, boolean received) {
        CommonUtil.putBoolean(context, "received_approach", received);
    }

    public static void setDiversityReceived(Context context, boolean received) {
        CommonUtil.putBoolean(context, "received_diversity", received);
    }

    public static void setInnovationReceived(Context context, boolean received) {
        CommonUtil.putBoolean(context, "received_innovation", received);
    }

    public static void setFoyerReceived(Context context, boolean received) {
        CommonUtil.putBoolean(context, "received_foyer", received);
    }

    public static void setTheaterReceived(Context context, boolean received) {
        CommonUtil.putBoolean(context, "received_theater", received);
    }

    public static boolean isTheaterFinished(Context context) {
        return CommonUtil.getBoolean(context, "is_theater_finished");
    }

    public static void setTheaterFinished(Context context, boolean finished) {
        CommonUtil.putBoolean(context, "is_theater_finished", finished);
    }

    /** A finished theater show puts the badge on the archive's theater menu. */
    public static void notifyTheaterFinished(Context context) {
        // Only the badge key is written; is_theater_finished is left to setTheaterFinished.
        setTheaterMenuBadgeEnabled(context, true);
    }

    public static void setDisplayTheaterEnd(Context context, boolean display) {
        CommonUtil.putBoolean(context, "is_display_theater_end", display);
    }

    public static void setDiversityLaunching(Context context, boolean launching) {
        CommonUtil.putBoolean(context, "is_diversity_launching", launching);
    }

    public static boolean isNotFinishedDiversity(Context context) {
        return CommonUtil.getBoolean(context, "is_not_finished_diversity");
    }

    public static void setNotFinishedDiversity(Context context, boolean notFinished) {
        CommonUtil.putBoolean(context, "is_not_finished_diversity", notFinished);
    }

    public static boolean isDiversityFinished(Context context) {
        return CommonUtil.getBoolean(context, "is_finish_diversity");
    }

    public static boolean isRecipeFetched(Context context) {
        return CommonUtil.getBoolean(context, "is_get_recipe");
    }

    public static boolean isCcContentsFetched(Context context) {
        return CommonUtil.getBoolean(context, "is_get_cc_contents");
    }

    public static boolean isFavoriteBadgeEnabled(Context context) {
        return CommonUtil.getBoolean(context, "is_favorite_badge");
    }

    public static void setFavoriteBadgeEnabled(Context context, boolean enabled) {
        CommonUtil.putBoolean(context, "is_favorite_badge", enabled);
    }

    public static boolean isGalleryBadgeEnabled(Context context) {
        return CommonUtil.getBoolean(context, "is_gallery_badge");
    }

    public static void setGalleryBadgeEnabled(Context context, boolean enabled) {
        CommonUtil.putBoolean(context, "is_gallery_badge", enabled);
    }

    public static boolean isSeasonsBadgeEnabled(Context context) {
        return CommonUtil.getBoolean(context, "is_seasons_badge");
    }

    public static void setSeasonsBadgeEnabled(Context context, boolean enabled) {
        CommonUtil.putBoolean(context, "is_seasons_badge", enabled);
    }

    public static boolean isTheaterMenuBadgeEnabled(Context context) {
        return CommonUtil.getBoolean(context, "is_theater_menu_badge");
    }

    public static void setTheaterMenuBadgeEnabled(Context context, boolean enabled) {
        CommonUtil.putBoolean(context, "is_theater_menu_badge", enabled);
    }

    /** A new visit: each sound trigger may open its screen once more. */
    public static void resetVisitState(Context context) {
        // Each flag is written as false rather than removed.
        for (String key : VISIT_FLAGS) {
            CommonUtil.putBoolean(context, key, false);
        }
    }

    /** The after-visit alarm fired: the visit is over and the continued-use terms are due. */
    public static void initializeState(Context context) {
        // The received_* flags are cleared first, then is_museum_retreat is set. No method in this
        // class clears is_museum_retreat.
        resetVisitState(context);
        CommonUtil.putBoolean(context, "is_museum_retreat", true);
    }
}
