package jp.mivinia.restaurant;

import android.view.View;

import jp.co.fenrenix.library.net.DebugLog;

final class MenuDetailDismissListener implements View.OnClickListener {

    final MenuDetailDialogFragment fragment;

    MenuDetailDismissListener(MenuDetailDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.trace();

        // Re-enables the action bar home icon first, then dismisses the dialog that this fragment
        // owns.
        fragment.getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        fragment.getDialog().dismiss();
    }
}
