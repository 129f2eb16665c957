/*
 * Forwards any click on its view to the tutorial fragment's onNextButtonClick, ignoring which view
 * fired it.
 */
package com.velnelio.expo2015;

import android.view.View;

final class TutorialNextClickListener implements View.OnClickListener {
    final TutorialFragment fragment;

    TutorialNextClickListener(final TutorialFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.onNextButtonClick();
    }
}
