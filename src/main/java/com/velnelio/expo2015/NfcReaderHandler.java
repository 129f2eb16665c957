/*
 * Runs the NFC reader session for a DiversityNfcReaderFragment, with message.what as an
 * NfcReaderMessage ordinal. It updates the fragment's box id, tag UUID and content ids, publishes
 * through its MQTT manager and switches the view flipper. A lost tag either ends the session at
 * once or arms a delayed timeout that a new detection cancels.
 */
package com.velnelio.expo2015;

import android.os.Bundle;
import android.os.Message;

import com.velnelio.expo2015.diversity.PausableHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class NfcReaderHandler extends PausableHandler {
    final DiversityNfcReaderFragment fragment;
    private static int[] ordinalMap;

    NfcReaderHandler(DiversityNfcReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Maps message ordinals to the switch cases below.
    private static int[] getOrdinalMap() {
        // Cached after the first call. Mapping is ordinal plus one, so SELECT_ITEM, ordinal 4,
        // lands in case 5; a zero entry would fall to the default.
        int[] map = ordinalMap;
        if (map == null) {
            map = new int[NfcReaderMessage.values().length];

            try {
                map[NfcReaderMessage.NETWORK_ERROR.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[NfcReaderMessage.SELECT_ITEM.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[NfcReaderMessage.TAG_DETECT.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[NfcReaderMessage.TAG_LOST.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[NfcReaderMessage.TAG_LOST_SELECT_ITEM_FINISHED.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[NfcReaderMessage.TAG_LOST_WITH_TIMEOUT.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            ordinalMap = map;
        }
        return map;
    }

    @Override
    protected final void processMessage(Message message) {
        // The Bundle is created empty if the message had none, so missing keys read as null.
        Bundle data = message.getData();
        NfcReaderMessage.values()[message.what].name();
        switch (getOrdinalMap()[NfcReaderMessage.values()[message.what].ordinal()]) {
            // A first detection, with isTaglost false, just stores the ids and shows flipper child
            // 1. A detection after a loss also sends the connection request again and cancels the
            // pending timeout.
            case 1:
                String boxId = data.getString("boxID");
                String tagUUID = data.getString("tagUUID");
                this.fragment.mViewFlipper.setDisplayedChild(1);
                this.fragment.mBoxId = boxId;
                this.fragment.mTagUUID = tagUUID;
                if (this.fragment.mBoxId != null && this.fragment.mTagUUID != null && this.fragment.isTaglost) {
                    this.fragment.mMqttManager.publishRequestConnection(this.fragment.mBoxId, tagUUID);
                }

                if (this.fragment.isTaglost) {
                    // Removing the delayed TAG_LOST_WITH_TIMEOUT stops the earlier loss from
                    // ending the returned tag's session.
                    this.fragment.mResumeMessageHandler.removeMessages(NfcReaderMessage.TAG_LOST_WITH_TIMEOUT.ordinal());
                }

                this.fragment.isTaglost = false;
                break;
            case 2:
                // With the flag set, a later tag loss sends an immediate finish message instead of
                // another delayed timeout.
                this.fragment.isSelectItemFinished = true;
                // a timed-out tag loss finishes the session as well
            case 4:
                this.fragment.finishDiversity();
                this.fragment.mViewFlipper.setDisplayedChild(2);
                break;
            case 3:
                // Records the loss and reports a disconnect for the stored box id. A finished
                // selection queues the finish at once; otherwise the timeout is delayed by
                // getRetryDelay(), so a 3000 ms delay gives the tag three seconds to come back.
                this.fragment.isTaglost = true;
                this.fragment.mMqttManager.publishSensorDisconnect(this.fragment.mBoxId);
                if (this.fragment.isSelectItemFinished) {
                    Message finishedMessage = new Message();
                    finishedMessage.what = NfcReaderMessage.TAG_LOST_SELECT_ITEM_FINISHED.ordinal();
                    this.fragment.mResumeMessageHandler.sendMessage(finishedMessage);
                } else {
                    Message timeoutMessage = new Message();
                    timeoutMessage.what = NfcReaderMessage.TAG_LOST_WITH_TIMEOUT.ordinal();
                    this.fragment.mResumeMessageHandler.sendMessageDelayed(timeoutMessage, this.fragment.mMqttManager.getRetryDelay());
                }
                break;
            case 5:
                // contentIds must not be null, or toArray throws NullPointerException. Each
                // message replaces the stored ids, so [a, b] followed by [c] leaves only [c], and
                // the listener is told a, b, then c.
                ArrayList contentIds = data.getStringArrayList("contentIds");
                boolean isLast = data.getBoolean("isLast", false);
                String logText = "selectItem " + Arrays.toString(contentIds.toArray());
                this.fragment.mContentIds.clear();
                this.fragment.mContentIds.addAll(contentIds);

                for (String contentId : (List<String>) this.fragment.mContentIds) {
                    this.fragment.mListener.onContentSelected(contentId);
                }

                // Only a last batch finishes selection, publishes it and ends the session; the
                // flipper does not change.
                if (isLast) {
                    this.fragment.isSelectItemFinished = true;
                    this.fragment.mMqttManager.publishSelectItem();
                    this.fragment.finishDiversity();
                    return;
                }
                break;
            case 6:
                new NetworkErrorDialogFragment().show(this.fragment.getFragmentManager(), "NetworkErrorDialogFragment");
                return;
            default:
                return;
        }
    }
}
