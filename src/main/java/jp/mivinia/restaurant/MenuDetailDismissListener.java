/*
 * Click handler for the menu detail dialog that turns the action bar's home icon back on and then
 * closes the dialog.
 */
package jp.mivinia.restaurant;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

final class MenuDetailDismissListener implements View.OnClickListener {

    final MenuDetailDialogFragment fragment;

    MenuDetailDismissListener(MenuDetailDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        LogUtil.logTrace();

        // The home icon is restored first and the dialog dismissed second; getActivity() and
        // getDialog() must both be non-null when the click arrives, as neither is checked.
        fragment.getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        fragment.getDialog().dismiss();
    }
}
