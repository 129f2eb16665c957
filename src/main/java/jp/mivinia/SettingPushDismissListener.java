/*
 * When the push dialog closes, redraws the toggle from isSelectedPushOn, which keeps its old value
 * until a server update succeeds, and clears isExecute.
 */
package jp.mivinia;

import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;

final class SettingPushDismissListener implements DialogInterface.OnDismissListener {
	final SettingFragment fragment;

	SettingPushDismissListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.logTrace();
		fragment.settingPushButton(fragment.isSelectedPushOn);
		fragment.isExecute = false;
	}
}
