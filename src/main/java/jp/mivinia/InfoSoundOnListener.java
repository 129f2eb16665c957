/*
 * Click handler for the info-sound "on" button: if no setting action is running, it marks one as
 * running through isExecute and switches the info sound on.
 */
package jp.mivinia;

import android.view.View;

final class InfoSoundOnListener implements
        android.view.View.OnClickListener {

  final SettingFragment settingFragment;

  /**
   * コンストラクタ
   * 
   * @param settingFragment
   *            設定画面。
   */
  InfoSoundOnListener(SettingFragment settingFragment) {
    this.settingFragment = settingFragment;
  }

  @Override
  public final void onClick(View v) {
    
    // The same isExecute check as the other setting buttons, so only one of them can start an
    // update at a time.
    if(!this.settingFragment.isExecute){
        this.settingFragment.isExecute = true;
        this.settingFragment.updateInfosoundSetting(true);
    }
  }
}
