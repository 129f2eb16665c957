/*
 * A record of one operation to replay after connecting: its type, its topic, and a message that is
 * null for a subscribe.
 */
package com.velnelio.expo2015.diversity;

import org.eclipse.paho.client.mqttv3.MqttMessage;

final class MqttQueuedAction {
    public final MqttActionType type;
    public final MqttMessage message;
    public final String topic;

    public MqttQueuedAction(MqttActionType type, String topic, MqttMessage message) {
        this.type = type;
        this.topic = topic;
        this.message = message;
    }
}
