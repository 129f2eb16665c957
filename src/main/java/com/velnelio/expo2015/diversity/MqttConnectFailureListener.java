/*
 * Called by MqttConnectListener when a connect attempt that was given this listener fails.
 */
package com.velnelio.expo2015.diversity;

public interface MqttConnectFailureListener {
    void onConnectFailed();
}
