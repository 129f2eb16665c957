/*
 * Receives MQTT client events for MqttManager, and retries a lost connection after a three-second
 * pause. Incoming messages drive a two-step handshake. The reply on completeconnection/<uuid> sets
 * the session timeout and start time used by getRetryDelay, drops that subscription and subscribes
 * to selectitem/<uuid>. Messages on selectitem/<uuid> are parsed into item lists for the
 * SelectionListener.
 */
package com.velnelio.expo2015.diversity;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

final class MqttCallbackHandler implements MqttCallback {
    final MqttManager manager;

    MqttCallbackHandler(MqttManager owner) {
        this.manager = owner;
    }

    @Override
    public final void connectionLost(Throwable cause) {
        new StringBuilder("connectionLost....:").append(cause.getMessage());
        try {
            // Sleeps on the client's callback thread, which delays the reconnect; an interrupt
            // only cuts the wait short.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.getMessage();
        }
        // Reconnects with cleanSession false, so under MQTT the broker keeps the existing session
        // and its subscriptions.
        manager.connect(false, null);
    }

    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public final void messageArrived(String topic, MqttMessage message) {
        // The outer catch swallows any exception, including one from unsubscribe or from the
        // listener, so none propagates back to the client.
        try {
            if (topic.equals("completeconnection/" + manager.config.uuid)) {
                String text = new String(message.getPayload());
                try {
                    // The payload is the timeout in seconds as decimal text, such as "90";
                    // anything that fails to parse falls back to 60.
                    manager.timeoutSeconds = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {

                    manager.timeoutSeconds = 60;
                }

                // Marks the start of the timeout window that MqttManager.getRetryDelay measures
                // against.
                manager.connectTime = System.currentTimeMillis();
                MqttManager mqttManager = manager;
                String topic1 = "completeconnection/" + manager.config.uuid;
                // Removing the topic from subscriptions under the lock keeps MqttConnectListener
                // from resubscribing this one-shot reply topic after a reconnect.
                synchronized (mqttManager.lock) {
                    mqttManager.subscriptions.remove(topic1);
                    mqttManager.client.unsubscribe(topic1);
                }
                manager.subscribeIfNeeded("selectitem/" + manager.config.uuid);
                new StringBuilder("subscrive :selectitem/").append(manager.config.uuid);
            } else if (topic.equals("selectitem/" + manager.config.uuid)) {
                boolean isFinish;
                String text = new String(message.getPayload());
                // A payload starting with "f_" gives isFinish false; any other payload gives true.
                if (text.startsWith("f_")) {
                    isFinish = false;
                } else {
                    isFinish = true;
                }
                if (text.length() >= 2) {
                    // The first two characters are dropped whatever they are: "f_a,b" yields items
                    // [a, b] with isFinish false.
                    String[] parts = text.substring(2, text.length()).split(",");
                    new StringBuilder("selectitem handled payload:").append(text).append(" isFinish:").append(isFinish);
                    ArrayList selectedItems = new ArrayList();
                    // A two-character payload such as "f_" reports an empty list instead of the
                    // single empty string that split would give.
                    if (text.length() == 2) {
                        manager.listener.onItemsSelected(isFinish, selectedItems);
                    } else {
                        Collections.addAll(selectedItems, parts);
                        manager.listener.onItemsSelected(isFinish, selectedItems);
                    }
                } else {
                    new StringBuilder("bad server response...:").append(text);
                }
            } else {
                new StringBuilder("not handle topic:").append(topic);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
