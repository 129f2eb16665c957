/*
 * Handles the response to the push-setting update sent by SettingPushClickListener. Only on
 * success is the new value saved locally and copied to the fragment; the settings screen is then
 * rebuilt by replacing it with a fresh SettingFragment. An error or a failed response only shows a
 * message, so the stored setting stays as it was.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

final class SettingPushCallback implements RequestCallback {
	final SettingPushClickListener pushListener;
	private final Activity activity;
	private final boolean enabled;

	SettingPushCallback(SettingPushClickListener pushListener, Activity activity, boolean enabled) {
		this.pushListener = pushListener;
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(Exception e) {
		LogUtil.logTrace();
		CommonUtils.showError(activity, e);
	}

	@Override
	public void onSuccess(Response apiResult) {
		LogUtil.logTrace();
		Context context = activity.getApplicationContext();
		ApplicationSettings.setPushSetting(context, enabled);
		// The fragment's isSelectedPushOn changes only here, so a canceled or failed request
		// leaves the old value for SettingPushDismissListener to redraw.
		pushListener.fragment.isSelectedPushOn = enabled;
		pushListener.fragment.isChangeLanguageRefreshFlag = true;
		pushListener.fragment.replaceFragmentAfterPopBackstackFromTop(SettingFragment.newInstance());
	}

	@Override
	public void onFailure(Response apiResult) {
		LogUtil.logTrace();
		CommonUtils.showApiError(activity, "mobile/users/%s.json", apiResult);
	}
}
