/*
 * Whenever the info-sound dialog closes, redraws the toggle from the fragment's stored choice and
 * clears isExecute so settings taps work again.
 */
package jp.mivinia;

import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;

final class SettingInfosoundDismissListener implements DialogInterface.OnDismissListener {
	final SettingFragment fragment;

	SettingInfosoundDismissListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.logTrace();
		fragment.settingInfosoundButton(fragment.isSelectedInfosoundOn);
		fragment.isExecute = false;
	}
}
