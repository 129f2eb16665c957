/*
 * Shows the non-cancelable, title-less dialog that TutorialFragment opens when an NFC adapter
 * exists but is disabled. Its button goes through NfcSettingClickListener to system settings.
 */
package com.velnelio.expo2015;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class NfcSettingErrorDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // Sized here rather than in onCreateDialog, once the dialog exists, using the shared
        // dialog width and height dimensions.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_width);
        params.height = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_height);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(
                LayoutIds.dialog_diversity_nfc_setting_error, null);
        layout.findViewById(DiversityIdResources.diversity_btn_positive).setOnClickListener(new NfcSettingClickListener(this));
        // Title removal comes before setContentView, as requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        // Both the dialog and the fragment are made non-cancelable, so only the button closes it.
        dialog.setCancelable(false);
        this.setCancelable(false);
        return dialog;
    }
}
