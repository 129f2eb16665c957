/*
 * Web-view menu fragment for the rules screen, built the same way as PrivacyPolicyFragment: the
 * arguments hold a display id and the localized title, and getUrl returns CommonUtils.getCode for
 * the attached activity.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

public class RulesFragment extends CommonMenuWebViewFragment {

	/**
	 * 規約フラグメントのインスタンスを返します。
	 * 
	 * @param context Context
	 * @return RulesFragment
	 */
	public static RulesFragment newInstance(Context context) {
		LogUtil.logLocation();

		RulesFragment fragment = new RulesFragment();
		Bundle args = new Bundle();
		args.putString("key_disp_id", "A39");
		args.putString("key_disp_title", context.getString(R.string.rules_title));

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	String getUrl() {
		LogUtil.logLocation();
		Activity activity = getActivity();
		// Yields null when the fragment is not attached to an activity.
		return activity == null ? null: CommonUtils.getCode(activity);
	}
}
