/*
 * Packs a selection event into a SELECT_ITEM message whose Bundle holds the isLast flag and the
 * list of content ids, then queues it on the fragment's resume handler. The keys must match the
 * ones the reader handler reads.
 */
package com.velnelio.expo2015;

import android.os.Bundle;
import android.os.Message;

import com.velnelio.expo2015.diversity.SelectionListener;

import java.util.ArrayList;

final class NfcReader4JBSelectCallback implements SelectionListener {
    final DiversityNfcReader4JBFragment fragment;

    NfcReader4JBSelectCallback(DiversityNfcReader4JBFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onItemsSelected(boolean isLast, ArrayList contentIds) {
        Message message = new Message();
        message.what = NfcReader4JBMessage.SELECT_ITEM.ordinal();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLast", isLast);
        bundle.putStringArrayList("contentIds", contentIds);
        message.setData(bundle);
        this.fragment.mResumeMessageHandler.sendMessage(message);
    }
}
