/*
 * Final screen of the flow, whose arguments carry the chosen content ids. onCreateView fetches
 * each bitmap from the activity's cache and hands them to an AutoScrollImageView, or shows a plain
 * black frame when no ids were chosen. onStart then queues a dialog message on a PausableHandler:
 * delayed 7 seconds when there is content, immediate when there is none. The handler is paused and
 * resumed along with the fragment.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnelio.expo2015.diversity.PausableHandler;

import java.util.ArrayList;
import java.util.List;

public class DiversityFinishFragment extends Fragment {
    private static final String ARG_CONTENT_ID = "contentId";
    private static final String TAG = "DiversityFinishFragment";
    ArrayList mContentIds;
    private DiversityListener mListener;

    public static DiversityFinishFragment newInstance(ArrayList contentIds) {
        DiversityFinishFragment fragment = new DiversityFinishFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle, which the framework keeps when it recreates the
        // fragment.
        args.putStringArrayList(ARG_CONTENT_ID, contentIds);
        fragment.setArguments(args);
        return fragment;
    }

    public DiversityFinishFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DiversityListener) activity;
        } catch ( ClassCastException e ) {
            // Fails fast when the host activity does not implement DiversityListener.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            mContentIds = getArguments().getStringArrayList(ARG_CONTENT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        String debug = "content id count:" + mContentIds.size();

        // Ids whose bitmap is not cached are skipped, so 3 ids with only 1 finished download
        // scroll a single image.
        if ( mContentIds.size() > 0 ) {
            rootView = inflater.inflate(LayoutIds.fragment_diversity_finish, container, false);

            AutoScrollImageView scrollLayer = (AutoScrollImageView) rootView.findViewById(DiversityIdResources.diversity_images_layer);
            List list = new ArrayList<Bitmap>();
            for ( String id : (ArrayList<String>) mContentIds ) {
                Bitmap image = mListener.loadBitmap(id);
                if ( image != null ) {
                    list.add(image);
                }
            }

            scrollLayer.setImages(list);
        } else {
            FrameLayout frame;
            // Built in code with the container's context rather than inflated from a layout.
            rootView = frame = new FrameLayout(container.getContext());
            frame.setBackgroundColor(Color.BLACK);

        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Created with this fragment as a field initializer, so it exists before the first lifecycle
     * callback.
     */
    PausableHandler mResumeMessageHandler = new DiversityFinishHandler(this);

    @Override
    public void onPause() {
        super.onPause();
        mResumeMessageHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumeMessageHandler.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( mContentIds.size() > 0 ) {
            Message m = new Message();
            m.what = DiversityFinishMessage.DIALOG_SHOW.ordinal();
            // Earlier pending copies are removed first. Starting, stopping and starting again
            // within 7 seconds therefore leaves only one pending DIALOG_SHOW.
            mResumeMessageHandler.removeMessages(m.what);
            mResumeMessageHandler.sendMessageDelayed(m, 7000L);
        } else {
            Message m = new Message();
            m.what = DiversityFinishMessage.ERROR_DIALOG_SHOW.ordinal();
            // Sent at once, without removing earlier copies.
            mResumeMessageHandler.sendMessage(m);
        }
    }

}
