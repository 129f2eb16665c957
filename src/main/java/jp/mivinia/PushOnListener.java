/*
 * Switches push notifications on when the setting screen is idle. It sets isExecute before calling
 * updatePushSetting(true), so further taps on any setting button that checks this flag are ignored
 * while it stays set.
 */
package jp.mivinia;

import android.view.View;

/**
 * プッシュ通知設定の「ON」ボタン押下時の処理を行うリスナークラスです。
 *
 */
final class PushOnListener implements android.view.View.OnClickListener {
    
    final SettingFragment settingFragment;
    
    /**
     * コンストラクタ
     * 
     * @param settingFragment 設定画面
     */
    PushOnListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }
    
    @Override
    public final void onClick(View v) {
      
    	if(!this.settingFragment.isExecute){
    	    this.settingFragment.isExecute = true;
    	    this.settingFragment.updatePushSetting(true);
    	}
    }

}
