/*
 * A Runnable that sends the user-settings update for the continuation terms screen, with
 * ContinuationTermsResultCallback handling the reply. It does nothing when the fragment has no
 * activity.
 */
package jp.mivinia;

import android.app.Activity;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;

final class ContinuationTermsRunnable implements Runnable {
    final ContinuationTermsUseFragment fragment;

    ContinuationTermsRunnable(final ContinuationTermsUseFragment current) {
        fragment = current;
    }

    @Override
    public final void run() {
        LogUtil.logTrace();

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // Of the optional arguments, only the boolean is set to true; the others are passed as
        // null.
        ApiRequests.updateUserSettings(activity, activity.getApplicationContext(),
                new ContinuationTermsResultCallback(this), null, null, true, null);
    }

}
