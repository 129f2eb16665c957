/*
 * Forwards a click on its view to the fragment's listener as an action-button event, without
 * looking at the clicked view.
 */
package com.velnelio.expo2015;

import android.view.View;

final class DiversityActionClickListener implements View.OnClickListener {
    final DiversityFragment fragment;

    DiversityActionClickListener(DiversityFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.mListener.onActionButtonClicked();
    }
}
