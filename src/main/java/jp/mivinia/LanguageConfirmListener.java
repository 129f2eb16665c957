/*
 * Dialog button handler that sends the chosen language code to the server through
 * ApiRequests.updateUserSettings, with a LanguageChangeCallback handling the reply. It keeps the
 * setting screen in a package-visible field so that the callback can reach the screen through this
 * listener.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;

/**
 * 言語切り替え処理です。
 */
final class LanguageConfirmListener implements DialogInterface.OnClickListener {
    
    final SettingFragment settingFragment;
    private final Activity activity;
    private final String languageCode;
    
    /**
     * コンストラクタ
     * 
     * @param settingFragment 設定画面。
     * @param activity アクティビティ。
     * @param languageCode 言語区分。
     */
    LanguageConfirmListener(SettingFragment settingFragment, Activity activity, String languageCode) {
        this.settingFragment = settingFragment;
        this.activity = activity;
        this.languageCode = languageCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        LogUtil.logLocation();
        
        ApiRequests api = new ApiRequests();
        // The which argument is not checked, so any dialog button wired to this listener starts
        // the update. Only the language slot gets a value; the other setting arguments are passed
        // as null.
        api.updateUserSettings(activity, activity.getApplicationContext(), new LanguageChangeCallback(this, activity, languageCode), null, languageCode, null, null);
        
    }

}
