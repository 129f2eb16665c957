/*
 * Handles a tap on an item the same way as a click: its text is added to the fragment's content
 * ids, passed to the listener and echoed in a toast.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class DiversityItemTapListener implements View.OnClickListener {
    final DiversityFragment fragment;

    DiversityItemTapListener(DiversityFragment diversityFragment) {
        super();
        this.fragment = diversityFragment;
    }

    @Override
    public final void onClick(View view) {
        // Works only on TextView items; the cast fails for other views, so nothing is added or
        // reported.
        this.fragment.mContentIds.add(((TextView) view).getText().toString());
        this.fragment.mListener.onContentSelected(((TextView) view).getText().toString());
        Toast toast = Toast.makeText(this.fragment.getActivity(), "content:" + ((TextView) view).getText() + " selected", Toast.LENGTH_SHORT);
        toast.show();
    }
}
