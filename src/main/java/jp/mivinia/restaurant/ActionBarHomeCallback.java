package jp.mivinia.restaurant;

import jp.co.fenrenix.library.net.DebugLog;

final class ActionBarHomeCallback implements ActionBarCallback {

    final RestaurantMenuListFragment fragment;

    ActionBarHomeCallback(RestaurantMenuListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        DebugLog.trace();

        // The action bar is left unchanged when parentActivity is null.
        if (fragment.parentActivity != null) {
            fragment.parentActivity.getActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
