/*
 * Handles the response to the policy-links request for the continuation-terms screen. On success
 * it parses the links with SitePolicies, stores them in the application's cache map, and loads the
 * description string from CommonUtils into the fragment's web view as a URL. On an error, a failed
 * response or an empty description, it pops the fragment off the back stack instead.
 */
package jp.mivinia;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.SitePolicies;

final class ContinuationTermsCallback2 implements RequestCallback {
	final ContinuationTermsUseFragment fragment;

	ContinuationTermsCallback2(ContinuationTermsUseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		LogUtil.logTrace();
	}

	@Override
	public void onError(Exception e) {
		LogUtil.logTrace();
		fragment.popBackStackFragment();
	}

	@Override
	public void onSuccess(Response apiResult) {
		LogUtil.logTrace();
		HashMap links = SitePolicies.loadLinks(apiResult);
		Activity activity = (Activity)fragment.getActivity();
		// A detached fragment gives no activity, so the response is dropped without caching the
		// links or changing the screen.
		if (activity != null) {
			Application application = activity.getApplication();
			((MilanoExpoJapanApplication)application).setCacheMap(links);
			String description = CommonUtils.getDescription(activity);
			// With no description there is nothing to load, so the screen closes just as it does
			// on failure.
			if (CommonUtils.isEmpty(description)) {
				fragment.popBackStackFragment();
			} else {
				fragment.webview.loadUrl(description);
			}
		}
	}

	@Override
	public void onFailure(Response apiResult) {
		LogUtil.logTrace();
		fragment.popBackStackFragment();
	}
}
