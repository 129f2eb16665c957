/*
 * Click handler for the info-sound "off" button: only when the setting screen's shared isExecute
 * flag is clear, it sets that flag and asks the screen to turn the info sound off.
 */
package jp.mivinia;

import android.view.View;

final class InfoSoundOffListener implements
        android.view.View.OnClickListener {

    final SettingFragment settingFragment;

    /**
     * コンストラクタ
     * 
     * @param settingFragment
     *            設定画面。
     */
    InfoSoundOffListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public final void onClick(View v) {
        
        // The flag is set before the update starts, so further taps on any listener that checks it
        // are ignored until the flag is cleared.
        if(!this.settingFragment.isExecute){
            this.settingFragment.isExecute = true;
            this.settingFragment.updateInfosoundSetting(false);
        }
    }
}
