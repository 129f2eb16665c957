/*
 * Shows one tutorial page per instance, picking its layout from tutorials by an index passed
 * through the arguments Bundle. The next button swaps in a new instance for the following index
 * with slide animations. Past the last page it checks the device's NFC adapter, then opens a
 * support or settings error dialog or tells the host activity NFC is ready.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialFragment extends Fragment {
    private static final String TAG = "TutorialFragment";

    private static final String ARG_LAYOUT_PAGE_NUM = "layout_page_num";
    private int pageNumber = 0;
    private DiversityListener mListener;
    /**
     * Index-to-layout table; only one page is defined, so 0 is the only valid page number and
     * larger values throw when onCreateView indexes it.
     */
    private static int[] tutorials = {
            LayoutIds.fragment_diversity_tutorial0
    };

    public static TutorialFragment newInstance(int layout) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // Stored in arguments so the index survives the framework recreating the fragment.
        args.putInt(ARG_LAYOUT_PAGE_NUM, layout);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (DiversityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageNumber = getArguments().getInt(ARG_LAYOUT_PAGE_NUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(tutorials[pageNumber], container, false);
        view.findViewById(DiversityIdResources.diversity_tutorial_btn_next).setOnClickListener(new TutorialNextClickListener(this));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onNextButtonClick() {
        int next = pageNumber + 1;
        // With the single page, pageNumber 0 gives next 1, which is not below tutorials.length 1,
        // so an attached listener leads to the NFC checks below.
        if (next < tutorials.length || mListener == null) {
            String msg = "next click next:" + next + " id:" + this.getId();
            // Swaps in the next page inside this fragment's own container id, with the four
            // tutorial slide animations.
            getActivity().getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(DiversityAnimResources.diversity_tutorial_enter_from_right,
                            DiversityAnimResources.diversity_tutorial_exit_to_left,
                            DiversityAnimResources.diversity_tutorial_enter_from_left,
                            DiversityAnimResources.diversity_tutorial_exit_to_right)
                    .replace(this.getId(), TutorialFragment.newInstance(next))
                    .commit();

        } else {
            NfcAdapter nfc = NfcAdapter.getDefaultAdapter(getActivity());
            // A null adapter means the device has no NFC, so the support error dialog is shown; an
            // adapter that is turned off gets the settings dialog instead.
            if (nfc == null) {
                DialogFragment dialog = new NfcSupportErrorDialogFragment();
                dialog.show(getFragmentManager(), "NfcSupportErrorDialogFragment");
            } else {
                if (nfc.isEnabled()) {
                    mListener.onNfcReady();
                } else {
                    DialogFragment dialog = new NfcSettingErrorDialogFragment();
                    dialog.show(getFragmentManager(), "NfcSettingErrorDialogFragment");
                }
            }
        }
    }
}
