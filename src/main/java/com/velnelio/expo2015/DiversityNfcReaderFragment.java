/*
 * Runs the NFC reading screen: it shows waiting animations, reads tags through an NfcReader and
 * talks to a broker through an MqttManager whose messages reach mSelectItemHandler. Connections
 * open in onResume and close in onPause, and reconnect replays that pair. finishDiversity waits
 * until both isTaglost and isSelectItemFinished are true. It then requests disconnection for
 * mBoxId, disconnects and hands the collected content ids to the host activity.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Fragment;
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
import com.velnelio.expo2015.diversity.NfcReader;
import com.velnelio.expo2015.diversity.PausableHandler;
import com.velnelio.expo2015.diversity.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class DiversityNfcReaderFragment extends Fragment
        implements Reconnectable {
    private static final String TAG = "DiversityNfcReaderFragment";
    MqttManager mMqttManager;
    private TextView mMessage;
    ViewFlipper mViewFlipper;
    View mForeGround;
    String mTagUUID;
    String mBoxId;
    /**
     * Both flags gate finishDiversity; onCreateView resets them to tag lost and selection
     * unfinished.
     */
    boolean isTaglost;
    boolean isSelectItemFinished;
    DiversityListener mListener;
    private NfcReader mNfcReader;
    private Animation inAnim;
    private Animation outAnim;
    private Animation spinnerAnim;
    private Animation waitAnim;

    /**
     * Raw list of content ids; finishDiversity copies it before handing it on, so later edits here
     * do not reach the listener's list.
     */
    List mContentIds = new ArrayList();

    //MQTTのメッセージを受信
    private SelectionListener mSelectItemHandler = new NfcReaderSelectCallback(this);

    /**
     * Paused in onPause before the broker and reader shut down, and resumed in onResume only after
     * they restart.
     */
    PausableHandler mResumeMessageHandler = new NfcReaderHandler(this);

    final void finishDiversity() {
        // Returns without side effects until both conditions hold, so calling it after either
        // event alone does nothing.
        if (!isTaglost || !isSelectItemFinished) {
            String msg = "finishDiversity waiting tag:" + isTaglost + " selectItem:" + isSelectItemFinished;
            return;
        }

        mMqttManager.publishRequestDisconnection(mBoxId);
        mMqttManager.disconnect();

        ArrayList ids = new ArrayList(mContentIds);
        if (mListener != null) {
            mListener.onDiversityFinished(ids);
        }
    }

    private NfcEventListener mTagListener = new NfcReaderTagCallback(this);

    public static DiversityNfcReaderFragment newInstance() {
        DiversityNfcReaderFragment fragment = new DiversityNfcReaderFragment();
        return fragment;
    }

    public DiversityNfcReaderFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new MqttManager is built on each attach, from the activity's broker config and the
        // selection callback.
        mMqttManager = new MqttManager(new BrokerConfig(activity), mSelectItemHandler);

        try {
            // The host must implement DiversityListener; otherwise attaching fails with a rethrown
            // ClassCastException naming the activity.
            mListener = (DiversityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTaglost = true;
        isSelectItemFinished = false;
        View view = inflater.inflate(LayoutIds.fragment_diversity_nfc_reader, container, false);
        // The reader is rebuilt with each view; onResume starts it and onPause stops it.
        mNfcReader = new NfcReader(this.getActivity(), mTagListener);
        mForeGround = view.findViewById(DiversityIdResources.foreground);
        mMessage = (TextView) view.findViewById(DiversityIdResources.message);
        mViewFlipper = (ViewFlipper) view.findViewById(DiversityIdResources.diversity_nfc_container);
        waitAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_wait_sp);
        view.findViewById(DiversityIdResources.diversity_wait_sp).startAnimation(waitAnim);
        spinnerAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_wait_spinner);
        inAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_event_brink_on);
        outAnim = AnimationUtils.loadAnimation(getActivity(),
                DiversityAnimResources.diversity_event_brink_off);
        view.findViewById(DiversityIdResources.diversity_wait_spinner).startAnimation(spinnerAnim);
        inAnim.setAnimationListener(new NfcReaderAnimationStartListener(this));
        outAnim.setAnimationListener(new NfcReaderAnimationEndListener(this));
        mForeGround.startAnimation(inAnim);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so finishDiversity skips the result callback once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumeMessageHandler.pause();
        // The disconnection request is published before disconnect closes the connection.
        mMqttManager.publishRequestDisconnection(mBoxId);
        mNfcReader.stop(this.getActivity());
        mMqttManager.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects with an NfcReaderNetworkErrorCallback bound to this fragment, then starts the
        // reader and the handler.
        mMqttManager.connect(true, new NfcReaderNetworkErrorCallback(this));
        mNfcReader.start(this.getActivity());
        mResumeMessageHandler.resume();
    }

    @Override
    public void reconnect() {
        // Called through Reconnectable by NetworkErrorClickListener; runs the full pause sequence
        // and then the full resume sequence, including the superclass calls.
        onPause();
        onResume();
    }
}
