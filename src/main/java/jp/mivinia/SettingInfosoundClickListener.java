/*
 * Dialog button handler that saves the chosen info-sound setting and copies it to the fragment.
 * Each button gets its own instance with a fixed enabled value. SettingInfosoundDismissListener
 * later reads isSelectedInfosoundOn to redraw the toggle.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;

final class SettingInfosoundClickListener implements DialogInterface.OnClickListener {
	final SettingFragment fragment;
	private final Activity activity;
	private final boolean enabled;

	SettingInfosoundClickListener(SettingFragment fragment, Activity activity, boolean enabled) {
		this.fragment = fragment;
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.logTrace();
		Context context = activity.getApplicationContext();
		ApplicationSettings.setInfosoundSetting(context, enabled);
		fragment.isSelectedInfosoundOn = enabled;
	}
}
