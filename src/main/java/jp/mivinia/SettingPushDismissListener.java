package jp.mivinia;

import android.content.DialogInterface;

import jp.co.fenrenix.library.core.Logger;

final class SettingPushDismissListener implements DialogInterface.OnDismissListener {
	final SettingFragment fragment;

	SettingPushDismissListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.debug();
		fragment.settingPushButton(fragment.isSelectedPushOn);
		fragment.isExecute = false;
	}
}
