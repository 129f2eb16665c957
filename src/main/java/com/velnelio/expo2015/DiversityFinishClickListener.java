/*
 * Passes any click on its view straight to the fragment's onFinishButtonPressed, ignoring which
 * view fired it.
 */
package com.velnelio.expo2015;

import android.view.View;

final class DiversityFinishClickListener implements View.OnClickListener {
    final DiversityFragment fragment;

    DiversityFinishClickListener(DiversityFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onFinishButtonPressed();
    }
}
