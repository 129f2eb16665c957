/*
 * Handles the reply to the user-settings update that LanguageConfirmListener sends. On success it
 * stores and applies the chosen language code, records it on the setting screen, flags a language
 * refresh and replaces the screen with a new SettingFragment. On error or failure it only shows an
 * error for the activity. The setting screen is reached through the confirm listener's
 * settingFragment field, so the listener and this callback must belong to the same screen.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

/**
 * （言語）ユーザ属性更新処理のコールバック実装クラスです。
 *
 */
final class LanguageChangeCallback implements RequestCallback {
    
    final LanguageConfirmListener confirmListener;
    
    private final Activity activity;
    private final String languageCode;
    
    /**
     * コンストラクタ
     * 
     * @param listener 言語切り替え確認リスナー。
     * @param activity アクティビティ。
     * @param languageCode 言語区分。
     */
    LanguageChangeCallback(LanguageConfirmListener listener, Activity activity, String languageCode) {
        this.confirmListener = listener;
        this.activity = activity;
        this.languageCode = languageCode;
    }
    
    @Override
    public final void onStart() {
    }

    @Override
    public final void onError(Exception err) {
    
        LogUtil.logLocation();
        
        CommonUtils.showError(activity, err);
    }

    @Override
    public final void onSuccess(Response res) {
    
        LogUtil.logLocation();

        Context appContext = activity.getApplicationContext();
        
        // The code is saved and then applied to the application context before the new
        // SettingFragment is created below, so the new fragment is built with the new language
        // already in effect.
        ApplicationSettings.setLanguageCode(appContext, languageCode);
        ApplicationSettings.applyLanguage(appContext, languageCode);
        
        confirmListener.settingFragment.selectedLanguageCode = languageCode;
        confirmListener.settingFragment.isChangeLanguageRefreshFlag = true;
        SettingFragment next = SettingFragment.newInstance();
        confirmListener.settingFragment.replaceFragmentAfterPopBackstackFromTop(next);
    }

    @Override
    public final void onFailure(Response res) {
    
        LogUtil.logLocation();
        
        // The path pattern passed here is used by showApiError when it reports a failed response.
        CommonUtils.showApiError(activity, "mobile/users/%s.json", res);
    }
}
