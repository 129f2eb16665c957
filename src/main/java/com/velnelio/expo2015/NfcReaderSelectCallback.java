/*
 * Wraps a selection in a SELECT_ITEM message with a Bundle holding isLast and the list of content
 * ids, and queues it on the fragment's resume handler. These key names must match the ones
 * NfcReaderHandler reads back.
 */
package com.velnelio.expo2015;

import android.os.Bundle;
import android.os.Message;

import com.velnelio.expo2015.diversity.SelectionListener;

import java.util.ArrayList;

final class NfcReaderSelectCallback implements SelectionListener {
    final DiversityNfcReaderFragment fragment;

    NfcReaderSelectCallback(DiversityNfcReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onItemsSelected(boolean isLast, ArrayList contentIds) {
        Message message = new Message();
        message.what = NfcReaderMessage.SELECT_ITEM.ordinal();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLast", isLast);
        bundle.putStringArrayList("contentIds", contentIds);
        message.setData(bundle);
        this.fragment.mResumeMessageHandler.sendMessage(message);
    }
}
