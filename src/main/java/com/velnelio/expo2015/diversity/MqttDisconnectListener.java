/*
 * After a successful disconnect, closes the client that was disconnected to free its resources; a
 * failed disconnect is ignored and leaves that client open.
 */
package com.velnelio.expo2015.diversity;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

final class MqttDisconnectListener implements IMqttActionListener {
    final MqttManager manager;

    MqttDisconnectListener(MqttManager mqttManager) {
        manager = mqttManager;
    }

    public final void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    }

    public final void onSuccess(IMqttToken asyncActionToken) {
        try {
            // Uses the token's client instead of manager.client, because disconnect has already
            // replaced manager.client with a new instance.
            asyncActionToken.getClient().close();
        } catch (MqttException e) {
            e.getMessage();
        }
    }
}
