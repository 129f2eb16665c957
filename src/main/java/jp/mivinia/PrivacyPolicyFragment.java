/*
 * Web-view menu fragment for the privacy policy: newInstance puts a display id and the localized
 * title into the arguments, and getUrl supplies the address from CommonUtils.getImageUrl.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

public class PrivacyPolicyFragment extends CommonMenuWebViewFragment {

	/**
	 * プライバシーフラグメントのインスタンスを返します。
	 * 
	 * @param context Context
	 * @return PrivacyPolicyFragment
	 */
	public static PrivacyPolicyFragment newInstance(Context context) {
		LogUtil.logLocation();

		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		Bundle args = new Bundle();
		args.putString("key_disp_id", "A36");
		args.putString("key_disp_title", context.getString(R.string.privacy_policy_title));

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	String getUrl() {
		LogUtil.logLocation();
		Activity activity = getActivity();
		// Yields null while the fragment has no activity, instead of calling CommonUtils.
		return activity == null ? null: CommonUtils.getImageUrl(activity);
	}
}
