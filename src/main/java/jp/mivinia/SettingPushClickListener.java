/*
 * Dialog button handler that asks the server to change the push setting instead of saving it
 * directly. SettingPushCallback stores the value only after the request succeeds.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;

final class SettingPushClickListener implements DialogInterface.OnClickListener {
	final SettingFragment fragment;
	private final Activity activity;
	private final boolean enabled;

	SettingPushClickListener(SettingFragment fragment, Activity activity, boolean enabled) {
		this.fragment = fragment;
		this.activity = activity;
		this.enabled = enabled;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.logTrace();

		Context context = activity.getApplicationContext();
		// Only the push flag is passed as the last argument; the three settings arguments before
		// it are null.
		ApiRequests.updateUserSettings(
				activity,
				context,
				new SettingPushCallback(this, activity, enabled),
				null,
				null,
				null,
				Boolean.valueOf(enabled));
	}
}
