/*
 * Credits screen. newInstance puts screen code A37 and the credits title into the arguments, and
 * getUrl takes the page address from CommonUtils.getLabel, returning null when the fragment has no
 * activity.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

/**
 * クレジット。
 */
public class CreditsFragment extends CommonMenuWebViewFragment {

	public static CreditsFragment newInstance(Context context) {

		LogUtil.logLocation();

		CreditsFragment fragment = new CreditsFragment();

		Bundle args = new Bundle();
		args.putString(KEY_DISP_ID, "A37");
		args.putString(KEY_DISP_TITLE,
				context.getString(R.string.credits_title));

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	String getUrl() {

		LogUtil.logLocation();

		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		return CommonUtils.getLabel(activity);
	}

}
