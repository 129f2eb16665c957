/*
 * Selection screen. The children of two content layouts get item click listeners, and the finish,
 * error and MQTT test buttons get their own listeners, each created with this fragment. Pressing
 * finish hands mContentIds to the host activity through DiversityListener.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DiversityFragment extends Fragment {

    DiversityListener mListener;
    /**
     * Starts empty and is never null, so a finish press with no selections passes an empty list.
     */
    ArrayList<String> mContentIds = new ArrayList<String>();

    public DiversityFragment() {
    }

    public static DiversityFragment newInstance() {
        DiversityFragment fragment = new DiversityFragment();
        return fragment;
    }

    @Override

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DiversityListener) activity;
        } catch ( ClassCastException e ) {
            // Fails fast if the host does not implement DiversityListener.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_diversity,
                container, false);
        ViewGroup contentGroup1 = (ViewGroup) rootView.findViewById(DiversityIdResources.diversity_content_layout);
        ViewGroup contentGroup2 = (ViewGroup) rootView.findViewById(DiversityIdResources.diversity_content_layout2);
        // Every child of the first layout gets a DiversityItemClickListener and every child of the
        // second gets a DiversityItemTapListener, one new instance per child.
        for ( int i = 0; i < contentGroup1.getChildCount(); i++ ) {
            contentGroup1.getChildAt(i).setOnClickListener(new DiversityItemClickListener(this));
        }
        for ( int i = 0; i < contentGroup2.getChildCount(); i++ ) {
            contentGroup2.getChildAt(i).setOnClickListener(new DiversityItemTapListener(this));
        }

        rootView.findViewById(DiversityIdResources.diversity_finish).setOnClickListener(new DiversityFinishClickListener(this));

        rootView.findViewById(DiversityIdResources.diversity_error).setOnClickListener(new DiversityExitClickListener(this));

        rootView.findViewById(DiversityIdResources.diversity_mqtttest).setOnClickListener(new DiversityActionClickListener(this));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onFinishButtonPressed() {
        // The listener is null after onDetach, so a press at that point does nothing.
        if ( mListener != null ) {
            // Passes this fragment's own list object, not a copy.
            mListener.onDiversityFinished(mContentIds);
        }
    }
}
