/*
 * Drives the NFC reader session for a DiversityNfcReader4JBFragment and reads message.what as an
 * NfcReader4JBMessage ordinal. Tag detection stores the box id and tag UUID. Tag loss reports a
 * disconnect and queues either an immediate finish or a delayed timeout. A selection replaces the
 * fragment's content ids, and a network error shows a dialog. The fragment's isTaglost and
 * isSelectItemFinished fields carry state from one message to the next.
 */
package com.velnelio.expo2015;

import android.os.Bundle;
import android.os.Message;

import com.velnelio.expo2015.diversity.PausableHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class NfcReader4JBHandler extends PausableHandler
{
    private static int[] ordinalMap;
    final DiversityNfcReader4JBFragment fragment;

    NfcReader4JBHandler(final DiversityNfcReader4JBFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Maps message ordinals to the switch cases below.
    private static int[] getOrdinalMap() {
        int[] ordinalMap;
        // Created once and cached. Each constant maps to its ordinal plus one: TAG_LOST, ordinal
        // 2, goes to case 3, and an unmapped slot would stay 0 and hit the default.
        if ((ordinalMap = NfcReader4JBHandler.ordinalMap) == null) {
            ordinalMap = new int[NfcReader4JBMessage.values().length];
            try {
                ordinalMap[NfcReader4JBMessage.NETWORK_ERROR.ordinal()] = 6;
            }
            catch (NoSuchFieldError ignored) {}
            try {
                ordinalMap[NfcReader4JBMessage.SELECT_ITEM.ordinal()] = 5;
            }
            catch (NoSuchFieldError ignored) {}
            try {
                ordinalMap[NfcReader4JBMessage.TAG_DETECT.ordinal()] = 1;
            }
            catch (NoSuchFieldError ignored) {}
            try {
                ordinalMap[NfcReader4JBMessage.TAG_LOST.ordinal()] = 3;
            }
            catch (NoSuchFieldError ignored) {}
            try {
                ordinalMap[NfcReader4JBMessage.TAG_LOST_SELECT_ITEM_FINISHED.ordinal()] = 4;
            }
            catch (NoSuchFieldError ignored) {}
            try {
                ordinalMap[NfcReader4JBMessage.TAG_LOST_WITH_TIMEOUT.ordinal()] = 2;
            }
            catch (NoSuchFieldError ignored) {}
            NfcReader4JBHandler.ordinalMap = ordinalMap;
        }
        return ordinalMap;
    }

    @Override
    protected final void processMessage(final Message message) {
        // getData() creates an empty Bundle when none was attached, so the lookups below return
        // null instead of failing.
        final Bundle data = message.getData();
        NfcReader4JBMessage.values()[message.what].name();
        switch (getOrdinalMap()[NfcReader4JBMessage.values()[message.what].ordinal()]) {
            // When isTaglost is false, the ids are only stored and flipper child 1 is shown. A
            // detection that follows a loss also sends the connection request again for the new
            // box and UUID.
            case 1: {
                final String boxId = data.getString("boxID");
                final String tagUUID = data.getString("tagUUID");
                this.fragment.mViewFlipper.setDisplayedChild(1);
                this.fragment.mBoxId = boxId;
                this.fragment.mTagUUID = tagUUID;
                if (this.fragment.mBoxId != null && this.fragment.mTagUUID != null && this.fragment.isTaglost) {
                    this.fragment.mMqttManager.publishRequestConnection(this.fragment.mBoxId, tagUUID);
                }
                if (this.fragment.isTaglost) {
                    // Drops the queued TAG_LOST_WITH_TIMEOUT so that the earlier loss does not end
                    // the session of a tag that has come back.
                    this.fragment.mResumeMessageHandler.removeMessages(NfcReader4JBMessage.TAG_LOST_WITH_TIMEOUT.ordinal());
                }
                this.fragment.isTaglost = false;
                break;
            }
            case 2: {
                // Setting the flag before finishing makes a later TAG_LOST take the
                // immediate-finish branch instead of queuing another timeout.
                this.fragment.isSelectItemFinished = true;
            }
            // a timed-out tag loss finishes the session as well
            case 4: {
                this.fragment.finishDiversity();
                this.fragment.mViewFlipper.setDisplayedChild(2);
                break;
            }
            // If selection is already finished, the finish message is queued at once. Otherwise
            // the timeout waits getRetryDelay(): with 3000 ms, the tag has three seconds to return
            // before case 2 ends the session.
            case 3: {
                this.fragment.isTaglost = true;
                this.fragment.mMqttManager.publishSensorDisconnect(this.fragment.mBoxId);
                if (this.fragment.isSelectItemFinished) {
                    final Message finishedMessage = new Message();
                    finishedMessage.what = NfcReader4JBMessage.TAG_LOST_SELECT_ITEM_FINISHED.ordinal();
                    this.fragment.mResumeMessageHandler.sendMessage(finishedMessage);
                    break;
                }
                final Message timeoutMessage = new Message();
                timeoutMessage.what = NfcReader4JBMessage.TAG_LOST_WITH_TIMEOUT.ordinal();
                this.fragment.mResumeMessageHandler.sendMessageDelayed(timeoutMessage, this.fragment.mMqttManager.getRetryDelay());
                break;
            }
            case 5: {
                // The list must be present, because toArray on a null list throws
                // NullPointerException. The ids are replaced, not appended: after [a, b] and then
                // [c], only [c] remains, and the listener hears a, b, then c.
                final ArrayList contentIds = data.getStringArrayList("contentIds");
                final boolean isLast = data.getBoolean("isLast", false);
                final String logText = "selectItem " + Arrays.toString(contentIds.toArray());
                this.fragment.mContentIds.clear();
                this.fragment.mContentIds.addAll(contentIds);
                for (String contentId : (List<String>) this.fragment.mContentIds) {
                    this.fragment.mListener.onContentSelected(contentId);
                }
                // Only the last batch marks selection as finished, publishes it and ends the
                // session; the flipper is left unchanged.
                if (isLast) {
                    this.fragment.isSelectItemFinished = true;
                    this.fragment.mMqttManager.publishSelectItem();
                    this.fragment.finishDiversity();
                }
                break;
            }
            case 6: {
                new NetworkErrorDialogFragment().show(this.fragment.getFragmentManager(), "NetworkErrorDialogFragment");
                break;
            }
            default: {}
        }
    }
}
