/*
 * On completion, turns display of the home icon back on in the action bar of the owning restaurant
 * menu fragment's parent activity.
 */
package jp.mivinia.restaurant;

import jp.co.fenrenix.library.network.LogUtil;

final class ActionBarHomeCallback implements ActionBarCallback {

    final RestaurantMenuListFragment fragment;

    ActionBarHomeCallback(RestaurantMenuListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        LogUtil.logTrace();

        // When parentActivity is null the call does nothing.
        if (fragment.parentActivity != null) {
            fragment.parentActivity.getActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
