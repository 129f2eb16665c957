/*
 * Runs whenever the language dialog closes, by any means. It redraws the language buttons from the
 * screen's selectedLanguageCode and then clears isExecute.
 */
package jp.mivinia;

import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 言語切り替えダイアログに対するアクション処理を実装します。
 */
final class SettingDismissListener implements DialogInterface.OnDismissListener {

    final SettingFragment settingFragment;

    /**
     * コンストラクタ
     * 
     * @param settingFragment
     *            設定画面
     */
    SettingDismissListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        LogUtil.logLocation();

        // 現在の言語設定をボタンに反映
        settingFragment.settingLangageButton(this.settingFragment.selectedLanguageCode);
        // Clearing the flag here is what lets the setting click listeners that check isExecute
        // respond again after the dialog is gone.
        this.settingFragment.isExecute = false;

    }
}
