/*
 * Floor map screen. newInstance puts screen code A38 and the map title into the arguments, and
 * getUrl takes the page address from CommonUtils.getAltText, returning null when the fragment has
 * no activity.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;

/**
 * フロアマップ。
 */
public class FloorMapFragment extends CommonMenuWebViewFragment {

	public static FloorMapFragment newInstance(Context context) {

		LogUtil.logLocation();

		FloorMapFragment fragment = new FloorMapFragment();

		Bundle args = new Bundle();
		args.putString(KEY_DISP_ID, "A38");
		args.putString(KEY_DISP_TITLE, context.getString(R.string.map_title));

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

		return CommonUtils.getAltText(activity);
	}
}
