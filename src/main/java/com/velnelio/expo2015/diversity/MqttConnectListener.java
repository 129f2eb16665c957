/*
 * Completion listener for MqttManager.connect. On success it marks the manager connected and
 * re-subscribes every topic in the subscriptions set at QoS 1 in one call. It then drains
 * pendingActions in queue order, publishing or subscribing each entry as it was recorded while
 * offline. On failure it notifies the optional failure listener.
 */
package com.velnelio.expo2015.diversity;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

final class MqttConnectListener implements IMqttActionListener {
    final MqttManager manager;
    private final MqttConnectFailureListener failureListener;

    MqttConnectListener(MqttManager mqttManager, MqttConnectFailureListener connectFailureListener) {
        manager = mqttManager;
        failureListener = connectFailureListener;
    }

    public final void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        new StringBuilder("connection failed:").append(exception.getMessage());
        // reconnects after a lost connection pass no listener
        if (failureListener != null) {
            failureListener.onConnectFailed();
        }
    }

    public final void onSuccess(IMqttToken asyncActionToken) {
        // connected is what MqttManager.disconnect checks before it disconnects the client.
        manager.connected = true;
        if (!manager.subscriptions.isEmpty()) {
            try {
                // The topic array and the QoS array must be the same length; every topic gets QoS
                // 1.
                int[] qos = new int[manager.subscriptions.size()];
                Arrays.fill(qos, 1);
                manager.client.subscribe((String[]) manager.subscriptions.toArray(new String[manager.subscriptions.size()]), qos);
            } catch (MqttException e) {
                e.getMessage();
            }
        }
        // The loop runs until the queue is empty, so entries added while it drains are handled
        // too; a failed publish or subscribe is dropped, not requeued.
        while (!manager.pendingActions.isEmpty()) {
            MqttQueuedAction pending = (MqttQueuedAction) manager.pendingActions.poll();
            switch (pending.type) {
                case PUBLISH:
                    try {
                        manager.client.publish(pending.topic, pending.message);
                        break;
                    } catch (MqttException e2) {
                        e2.getMessage();
                        break;
                    }
                case SUBSCRIBE:
                    try {
                        // A subscribe replayed from the queue is not added to subscriptions, so it
                        // is not repeated on later reconnects.
                        manager.client.subscribe(pending.topic, 1);
                        break;
                    } catch (MqttException e3) {
                        e3.getMessage();
                        break;
                    }
            }
        }
    }
}
