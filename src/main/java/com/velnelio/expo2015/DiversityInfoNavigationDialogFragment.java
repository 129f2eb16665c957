/*
 * Information dialog built around a ViewSwitcher. The next button advances it through
 * InfoNavigationNextClickListener, and the positive button goes through
 * InfoNavigationDismissClickListener. The content ids travel in the arguments. onCreateDialog
 * builds an untitled, transparent, non-cancelable dialog, and onActivityCreated, called by the
 * framework afterwards, sizes its window.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

public class DiversityInfoNavigationDialogFragment extends DialogFragment {
    private ArrayList mContentIds;
    DiversityListener mListener;

    public static DiversityInfoNavigationDialogFragment newInstance(ArrayList contentIDs) {
        Bundle args = new Bundle();
        // The key "contentIDs" must match the one read back in onCreateDialog.
        args.putStringArrayList("contentIDs", contentIDs);
        DiversityInfoNavigationDialogFragment fragment = new DiversityInfoNavigationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DiversityInfoNavigationDialogFragment() {
        // Empty constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog already exists here, because onCreateDialog runs before onActivityCreated.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width and height come from dimension resources, in pixels, and replace the window's
        // default size.
        lp.width = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_width);
        lp.height = getResources().getDimensionPixelSize(DiversityDimenResources.diversity_dialog_navi_info_height);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DiversityListener) activity;
        } catch ( ClassCastException e ) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentIds = getArguments().getStringArrayList("contentIDs");
        Dialog infoNaviDialog = new Dialog(getActivity());
        // Inflated without a parent; the dialog window becomes its parent in setContentView.
        ViewGroup contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(LayoutIds.dialog_diversity_info, null);
        ViewSwitcher switcher = (ViewSwitcher) contentView.findViewById(DiversityIdResources.diversity_info_viewswitcher);
        contentView.findViewById(DiversityIdResources.diversity_btn_next).setOnClickListener(new InfoNavigationNextClickListener(this, switcher));
        contentView.findViewById(DiversityIdResources.diversity_btn_positive).setOnClickListener(new InfoNavigationDismissClickListener(this));
        // Window features must be requested before setContentView below, or Android throws.
        infoNaviDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        infoNaviDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // The window background is transparent, so only the inflated layout shows.
        infoNaviDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        infoNaviDialog.setContentView(contentView);
        // Cancellation is turned off on the dialog, for outside touches, and on the
        // DialogFragment, so neither back presses nor taps outside close it.
        infoNaviDialog.setCanceledOnTouchOutside(false);
        infoNaviDialog.setCancelable(false);
        this.setCancelable(false);
        return infoNaviDialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    


}
