/*
 * Handles the network error dialog's button: if the fragment in diversity_container implements
 * Reconnectable, it asks that fragment to reconnect. It then dismisses the dialog either way.
 */
package com.velnelio.expo2015;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

final class NetworkErrorClickListener implements View.OnClickListener {

    final NetworkErrorDialogFragment fragment;

    NetworkErrorClickListener(NetworkErrorDialogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final void onClick(View view) {
        FragmentManager fm = fragment.getFragmentManager();
        Fragment fragment0 = fm.findFragmentById(DiversityIdResources.diversity_container);
        if (fragment0 instanceof Reconnectable) {
            Reconnectable fragment1 = (Reconnectable) fragment0;
            fragment1.reconnect();
        }
        fragment.dismiss();
    }

}
