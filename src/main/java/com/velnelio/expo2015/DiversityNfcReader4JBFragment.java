/*
 * NFC reader screen used on releases before KitKat. Tags reach it through a PendingIntent to
 * DiversityActivity, whose onNewIntent calls startWatchTag; that passes the tag to
 * NfcReaderLegacy, which reports to mTagListener. An MqttManager, built on each attach with the
 * selection callback, connects on resume and disconnects on stop. finishDiversity ends the session
 * only once the tag is lost and item selection is finished, then hands a copy of the ids to the
 * host.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnelio.expo2015.diversity.BrokerConfig;
import com.velnelio.expo2015.diversity.MqttManager;
import com.velnelio.expo2015.diversity.NfcEventListener;
import com.velnelio.expo2015.diversity.NfcReaderLegacy;
import com.velnelio.expo2015.diversity.PausableHandler;
import com.velnelio.expo2015.diversity.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class DiversityNfcReader4JBFragment extends Fragment implements Reconnectable {

    private static final String TAG = "DiversityNfcReader4JBFragment";
    DiversityListener mListener;

    private NfcReaderLegacy mNfcReader;
    List mContentIds = new ArrayList<String>();

    boolean isTaglost = true;
    boolean isSelectItemFinished;
    String mBoxId;
    String mTagUUID;
    MqttManager mMqttManager;

    private Animation waitAnim, spinnerAnim, inAnim, outAnim;

    private TextView mMessage;
    ViewFlipper mViewFlipper;
    View mForeGround;

    public static DiversityNfcReader4JBFragment newInstance() {
        DiversityNfcReader4JBFragment fragment = new DiversityNfcReader4JBFragment();
        // Retained across activity recreation, so mContentIds, mBoxId and the flags survive, while
        // onAttach still runs again.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new MqttManager is created on each attach. mSelectItemHandler is already set, because
        // field initializers run when the fragment is constructed.
        mMqttManager = new MqttManager(new BrokerConfig(activity), mSelectItemHandler);
        try {
            mListener = (DiversityListener) activity;
        } catch ( ClassCastException e ) {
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
        // Reset on every view creation: the tag counts as lost and selection as unfinished, so
        // finishDiversity waits for a selection.
        this.isTaglost = true;
        this.isSelectItemFinished = false;
        View rootView = inflater.inflate(LayoutIds.fragment_diversity_nfc_reader,
                container, false);
        // The reader is rebuilt with the current activity each time the view is created.
        this.mNfcReader = new NfcReaderLegacy(getActivity(), mTagListener);
        mForeGround = rootView.findViewById(DiversityIdResources.foreground);
        mMessage = (TextView) rootView.findViewById(DiversityIdResources.message);

        mViewFlipper = (ViewFlipper) rootView.findViewById(DiversityIdResources.diversity_nfc_container);

        waitAnim = AnimationUtils.loadAnimation(getActivity(), DiversityAnimResources.diversity_wait_sp);
        rootView.findViewById(DiversityIdResources.diversity_wait_sp).startAnimation(waitAnim);

        spinnerAnim = AnimationUtils.loadAnimation(getActivity(), DiversityAnimResources.diversity_wait_spinner);

        inAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_event_brink_on);

        outAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_event_brink_off);
        rootView.findViewById(DiversityIdResources.diversity_wait_spinner).startAnimation(spinnerAnim);

        // inAnim gets the start listener and outAnim the end listener; only inAnim is started
        // here, on the foreground view.
        inAnim.setAnimationListener(new NfcReader4JBAnimationStartListener(this));
        outAnim.setAnimationListener(new NfcReader4JBAnimationEndListener(this));

        mForeGround.startAnimation(inAnim);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is paused before the reader stops. onResume reverses the order: it connects
        // MQTT and starts the reader before resuming the handler.
        mResumeMessageHandler.pause();
        this.mNfcReader.stop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMqttManager.connect(true, new NfcReader4JBNetworkErrorCallback(this));
        this.mNfcReader.start(getActivity(), this.createPendingIntent());
        mResumeMessageHandler.resume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting here rather than in onPause means reconnect only stops and restarts the
        // reader and calls connect again, without disconnecting first.
        this.mMqttManager.disconnect();
    }

    private PendingIntent createPendingIntent() {
        Intent i = new Intent(this.getActivity(), DiversityActivity.class);
        // SINGLE_TOP delivers the tag intent to the running DiversityActivity's onNewIntent
        // instead of a new instance. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(getActivity(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void reconnect() {
        this.onPause();
        this.onResume();
    }

    final void finishDiversity() {

        // Both flags must be true. With the tag lost but selection unfinished, only a debug string
        // is built.
        if ( this.isTaglost && this.isSelectItemFinished ) {
            this.mMqttManager.publishRequestDisconnection(this.mBoxId);
            this.mMqttManager.disconnect();
            // A copy, so later changes to mContentIds do not reach the list given to the host.
            ArrayList list = new ArrayList(this.mContentIds);
            // After onDetach the listener is null and the ids are not delivered, though the
            // disconnection request was already published.
            if ( mListener != null ) {
                mListener.onDiversityFinished(list);
            }
        } else {
            String debug = "finishDiversity waiting tag:" + this.isTaglost + " selectItem:" + this.isSelectItemFinished;
        }
    }

    /**
     * This initializer and the two callback fields below receive the fragment before its
     * constructor body runs.
     */
    PausableHandler mResumeMessageHandler = new NfcReader4JBHandler(this);
    

    private SelectionListener mSelectItemHandler = new NfcReader4JBSelectCallback(this);

    public void startWatchTag(Tag tag) {
        this.mNfcReader.handleTag(tag);
    }

    private NfcEventListener mTagListener = new NfcReader4JBTagCallback(this);

}
