/*
 * On click, records the tapped view's text as a selected content id, reports it to the fragment's
 * listener and shows a short confirmation toast.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class DiversityItemClickListener implements View.OnClickListener {
    final DiversityFragment fragment;

    DiversityItemClickListener(DiversityFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view must be a TextView; any other view type throws ClassCastException
        // before anything is recorded.
        this.fragment.mContentIds.add(((TextView) view).getText().toString());
        this.fragment.mListener.onContentSelected(((TextView) view).getText().toString());
        Toast toast = Toast.makeText(this.fragment.getActivity(), "content:" + ((TextView) view).getText() + " selected", Toast.LENGTH_SHORT);
        toast.show();
    }
}
