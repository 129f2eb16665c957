/*
 * Click handler that, when no setting action is running, sets the setting screen's isExecute flag
 * and starts a language update. The code passed is always the fixed "ja", whichever view was
 * tapped.
 */
package jp.mivinia;

import android.view.View;

final class LanguageClickListener implements android.view.View.OnClickListener {
    
    final SettingFragment settingFragment;
    
    /**
     * コンストラクタ
     * 
     * @param settingFragment 設定画面
     */
    LanguageClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        if(!this.settingFragment.isExecute){
            this.settingFragment.isExecute = true;
            this.settingFragment.updateLanguage("ja");
        }
    }
}
