/*
 * On click, dismisses the info-navigation dialog and then notifies its listener. The null check
 * lets the dialog close even when no listener is attached.
 */
package com.velnelio.expo2015;

import android.view.View;

final class InfoNavigationDismissClickListener implements View.OnClickListener {
    final DiversityInfoNavigationDialogFragment fragment;

    InfoNavigationDismissClickListener(DiversityInfoNavigationDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
        if (this.fragment.mListener != null) {
            this.fragment.mListener.onInfoNavigationDismissed();
        }
    }
}
