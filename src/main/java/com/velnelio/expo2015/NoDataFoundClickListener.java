/*
 * Handles the no-data dialog's button by asking the host activity to retry when a listener is
 * attached, and then dismissing the dialog.
 */
package com.velnelio.expo2015;

import android.view.View;

final class NoDataFoundClickListener implements View.OnClickListener {

    final NoDataFoundErrorDialogFragment fragment;


    NoDataFoundClickListener(NoDataFoundErrorDialogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.mListener != null) {
            fragment.mListener.onRetry();
        }
        fragment.dismiss();
    }

}
