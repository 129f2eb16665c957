/*
 * Queues a NETWORK_ERROR message on the fragment's resume handler when the MQTT connection fails.
 * The dialog appears when the handler processes that message, not inside this callback.
 */
package com.velnelio.expo2015;

import android.os.Message;

import com.velnelio.expo2015.diversity.MqttConnectFailureListener;

final class NfcReaderNetworkErrorCallback implements MqttConnectFailureListener
{
    final DiversityNfcReaderFragment fragment;
    
    NfcReaderNetworkErrorCallback(final DiversityNfcReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onConnectFailed() {
        final Message message = new Message();
        message.what = NfcReaderMessage.NETWORK_ERROR.ordinal();
        this.fragment.mResumeMessageHandler.sendMessage(message);
    }
}
