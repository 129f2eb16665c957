/*
 * Shows the agree and disagree buttons on the user policy screen only while the policy page has no
 * error, and hides both when an error is reported.
 */
package jp.mivinia;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.PageErrorListener;

final class UserPolicyCheckListener implements PageErrorListener {
    final UserPolicyActivity activity;

    UserPolicyCheckListener(final UserPolicyActivity activ) {
        activity = activ;
    }

    @Override
    public final void onErrorChanged(final boolean hasError) {
        LogUtil.logTrace();
        activity.setAgreeButtonVisible(!hasError);
        activity.setDisagreeButtonVisible(!hasError);
    }
}
