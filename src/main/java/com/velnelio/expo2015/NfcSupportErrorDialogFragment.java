/*
 * Shows the non-cancelable, title-less dialog that TutorialFragment opens when the device has no
 * NFC adapter. onAttach captures the host activity as a DiversityListener and onDetach releases
 * it. NfcSupportClickListener uses that listener to request a retry once the button is pressed.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class NfcSupportErrorDialogFragment extends DialogFragment {

    /**
     * Null outside the attach-detach window; NfcSupportClickListener checks for null before
     * calling onRetry.
     */
    DiversityListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Window size comes from the shared dialog dimensions, applied once the dialog built in
        // onCreateDialog exists.
        params.width = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_width);
        params.height = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_height);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails attachment with a ClassCastException when the host does not implement
            // DiversityListener.
            mListener = (DiversityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(
                LayoutIds.dialog_diversity_nfc_support_error, null);
        layout.findViewById(DiversityIdResources.diversity_btn_positive).setOnClickListener(new NfcSupportClickListener(this));
        // Must come before setContentView, as requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Non-cancelable at both levels, so neither the back key nor an outside touch can close it
        // without the button.
        this.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
