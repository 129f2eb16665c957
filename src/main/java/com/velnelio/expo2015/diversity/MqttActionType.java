/*
 * The kinds of MQTT operation that MqttManager queues while its client is offline.
 */
package com.velnelio.expo2015.diversity;

enum MqttActionType {
    PUBLISH,
    SUBSCRIBE
}
