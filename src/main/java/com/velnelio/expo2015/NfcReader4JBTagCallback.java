/*
 * Converts NFC tag events into handler messages for the fragment. A removal becomes TAG_LOST with
 * no data. A connection request becomes TAG_DETECT, carrying the box id under boxID and the UUID
 * under tagUUID.
 */
package com.velnelio.expo2015;

import android.os.Bundle;
import android.os.Message;

import com.velnelio.expo2015.diversity.NfcEventListener;

final class NfcReader4JBTagCallback implements NfcEventListener {
    final DiversityNfcReader4JBFragment fragment;

    NfcReader4JBTagCallback(DiversityNfcReader4JBFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onTagRemoved() {
        Message message = new Message();
        message.what = NfcReader4JBMessage.TAG_LOST.ordinal();
        this.fragment.mResumeMessageHandler.sendMessage(message);
    }

    @Override
    public final void onRequestConnection(String box, String tagUUID) {
        // A request with a null box or UUID is dropped, so every TAG_DETECT sent from here carries
        // both ids.
        if (box != null && tagUUID != null) {
            String.format("box:%s uuid:%s", box, tagUUID);
            Message message = new Message();
            message.what = NfcReader4JBMessage.TAG_DETECT.ordinal();
            Bundle bundle = new Bundle();
            bundle.putString("boxID", box);
            bundle.putString("tagUUID", tagUUID);
            message.setData(bundle);
            this.fragment.mResumeMessageHandler.sendMessage(message);
        }
    }
}
