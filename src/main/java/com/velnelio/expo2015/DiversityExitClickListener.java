/*
 * On click, starts a service with the error intent built for code 0x64, then finishes the
 * fragment's activity. The intent goes out before finish() ends that activity.
 */
package com.velnelio.expo2015;

import android.content.Intent;
import android.view.View;

import com.velnelio.expo2015.diversity.ErrorIntents;

final class DiversityExitClickListener implements View.OnClickListener {
    final DiversityFragment fragment;

    DiversityExitClickListener(DiversityFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = ErrorIntents.createErrorIntent(0x64);
        this.fragment.getActivity().startService(intent);
        this.fragment.getActivity().finish();
    }
}
