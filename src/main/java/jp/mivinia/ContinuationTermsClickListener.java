/*
 * Handles the accept tap on the continuation-terms screen. It records acceptance and enables the
 * seasons badge in settings, shows a progress dialog, and then starts a thread running
 * ContinuationTermsFinishRunnable to finish up. The fragment's isExecute flag makes later taps do
 * nothing while a run is under way.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

final class ContinuationTermsClickListener implements View.OnClickListener {
	final ContinuationTermsUseFragment fragment;

	ContinuationTermsClickListener(ContinuationTermsUseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		LogUtil.logTrace();
		if (!fragment.isExecute) {
			fragment.isExecute = true;

			Activity activity = (Activity)fragment.getActivity();
			if (activity == null) {
				// Cleared only on this early exit, so a later tap is not ignored forever when the
				// activity was missing.
				fragment.isExecute = false;
				return;
			}
			Context context = activity.getApplicationContext();
			LogUtil.logTrace();
			LogUtil.logTrace();
			CommonUtils.putBoolean(context, "is_continuation_terms_use", true);
			ApplicationSettings.setSeasonsBadgeEnabled(context, true);

			fragment.pDialog = CommonUtils.showProgressDialog(activity, activity.getString(R.string.message_progress_dialog));
			fragment.pDialog.show();

			(new Thread(new ContinuationTermsFinishRunnable(this))).start();
		}
	}
}
