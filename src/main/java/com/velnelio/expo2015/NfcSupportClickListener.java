/*
 * Dismisses the NFC support error dialog and starts the service described by
 * ErrorIntents.createErrorIntent(200). It then asks the host activity to retry if the dialog still
 * has a listener.
 */
package com.velnelio.expo2015;

import android.content.Intent;
import android.view.View;

import com.velnelio.expo2015.diversity.ErrorIntents;

final class NfcSupportClickListener implements View.OnClickListener {

    final NfcSupportErrorDialogFragment fragment;

    NfcSupportClickListener(NfcSupportErrorDialogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
        Intent intent = ErrorIntents.createErrorIntent(200);
        fragment.getActivity().startService(intent);
        if (fragment.mListener != null) {
            fragment.mListener.onRetry();
        }
    }
}
