/*
 * Owns the Paho async MQTT client and the app's request protocol. Publishes and subscribes go
 * straight to the client when it is connected; otherwise they queue in pendingActions, which
 * MqttConnectListener replays once connect succeeds. lock guards client swaps and most client
 * calls. The usual order is connect, then publishRequestConnection, which subscribes to the reply
 * topic before publishing. MqttCallbackHandler then moves to the selection topic and records the
 * timeout that getRetryDelay reads. disconnect swaps in a fresh client so a later connect starts
 * anew.
 */
package com.velnelio.expo2015.diversity;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class MqttManager {
    /**
     * Set by MqttConnectListener on success and cleared by disconnect; within this class only
     * disconnect reads it.
     */
    boolean connected;
    /**
     * Wall-clock milliseconds at which the completeconnection reply arrived; getRetryDelay reads
     * it together with timeoutSeconds.
     */
    long connectTime;
    private MqttConnectOptions options;
    MemoryPersistence persistence = new MemoryPersistence();
    /**
     * Holds the topics subscribed while connected; MqttConnectListener subscribes them again on
     * each successful connect.
     */
    Set subscriptions = new HashSet();
    /**
     * A concurrent queue, because producers hold lock but MqttConnectListener drains it without
     * the lock.
     */
    ConcurrentLinkedQueue pendingActions = new ConcurrentLinkedQueue();
    SelectionListener listener;
    MqttAsyncClient client;
    BrokerConfig config;
    /**
     * Session timeout in seconds from the server reply; it stays -1 until a reply arrives, which
     * makes getRetryDelay return 60000.
     */
    int timeoutSeconds = -1;

    final Object lock = new Object();
    private MqttCallback callback = new MqttCallbackHandler(this);


    public MqttManager(BrokerConfig config, SelectionListener listener) {
        this.config = config;
        this.listener = listener;

        try {
            this.client = new MqttAsyncClient(config.defaultServer, config.uuid, persistence);
        } catch (MqttException e) {
            e.getMessage();
        }


        client.setCallback(callback);

        options = new MqttConnectOptions();
        // Persistent session by default; connect overrides this on each call.
        options.setCleanSession(false);
        options.setKeepAliveInterval(10);
        options.setConnectionTimeout(5);
        // When server URIs are set, Paho tries these and ignores the URI given to the client
        // constructor.
        options.setServerURIs(config.servers);
    }

    public final void disconnect() {
        if (connected) {
            try {
                synchronized (lock) {
                    // Allows up to 300 ms for in-flight work; on success MqttDisconnectListener
                    // closes that client, so a later connect takes a fresh one.
                    client.disconnect(300, null, new MqttDisconnectListener(this));
                    // The replacement keeps the same client id but starts with empty in-memory
                    // persistence; the subscriptions set and pendingActions are left as they were.
                    client = new MqttAsyncClient(config.defaultServer, config.uuid, new MemoryPersistence());
                    client.setCallback(callback);
                }
            } catch (MqttException e) {
                e.getMessage();
            }
        }
        // Cleared even if disconnect threw, so a later disconnect call does nothing until a
        // connect succeeds again.
        connected = false;

    }

    public final void connect(boolean cleanSession, MqttConnectFailureListener failureListener) {
        try {
            synchronized (lock) {
                new StringBuilder(config.defaultServer).append(" uuid:").append(config.uuid);
                options.setCleanSession(cleanSession);
                // connect returns at once and the result arrives on MqttConnectListener; a
                // synchronous MqttException is swallowed here.
                client.connect(options, null, new MqttConnectListener(this, failureListener));
            }
        } catch (MqttException e) {
            e.getMessage();
        }
    }

    public final void publishRequestConnection(String doorCode, String itemCode) {
        new StringBuilder("requestconnection ").append(doorCode).append(" ").append(itemCode);
        try {
            // Subscribing before publishing the request means someone is already listening when
            // the reply arrives. When offline, the subscribe and both publishes queue in this same
            // order.
            subscribeIfNeeded(new StringBuilder("completeconnection/").append(config.uuid).toString());
        } catch (MqttException e) {
            e.getMessage();
        }
        // Clears any retained selection on this client's selectitem topic before a new request is
        // sent.
        publishSelectItem();
        // For door "D1" and item "I9" this gives "2,D1,I9,<uuid>"; the leading 2 is sent as is.
        String payload = String.format("2,%s,%s,%s", doorCode, itemCode, config.uuid);
        MqttMessage message = new MqttMessage(payload.getBytes());
        message.setQos(1);
        message.setRetained(false);
        try {
            publishOrQueue("requestconnection", message);
        } catch (MqttException e) {
            e.getMessage();
        }
    }

    public final void publishRequestDisconnection(String doorCode) {
        new StringBuilder("requestdisconnection ").append(doorCode);
        // Same shape as the connection request without the item: "2,D1,<uuid>".
        String payload = String.format("2,%s,%s", new Object[]{doorCode, config.uuid});
        MqttMessage message = new MqttMessage(payload.getBytes());
        message.setQos(1);
        message.setRetained(false);
        try {
            publishOrQueue("requestdisconnection", message);
        } catch (MqttException e) {
            e.getMessage();
        }
    }

    public final void publishSensorDisconnect(String doorCode) {
        new StringBuilder("sensordisconnect ").append(doorCode);
        String payload = String.format("2,%s,%s", doorCode, config.uuid);
        MqttMessage message = new MqttMessage(payload.getBytes());
        message.setQos(1);
        message.setRetained(false);
        try {
            publishOrQueue("sensordisconnect", message);
        } catch (MqttException e) {
            e.getMessage();
        }
    }

    public final void publishSelectItem() {
        // An empty payload with retained set: under MQTT this deletes the retained message on the
        // topic instead of storing an empty one.
        MqttMessage msg = new MqttMessage();
        msg.setQos(1);
        msg.setRetained(true);
        try {
            publishOrQueue("selectitem/" + config.uuid, msg);
            new StringBuilder("sendFinishSelectItem selectitem/").append(config.uuid);
        } catch (MqttException e) {
            e.getMessage();
        }
    }

    final void subscribeIfNeeded(String topic) throws MqttException {
        synchronized (lock) {
            // The set holds only topics actually subscribed, so each call made while offline
            // queues another subscribe until a connect succeeds.
            if (!subscriptions.contains(topic)) {
                if (client.isConnected()) {
                    client.subscribe(topic, 1);
                    subscriptions.add(topic);
                } else {
                    pendingActions.add(new MqttQueuedAction(MqttActionType.SUBSCRIBE, topic, null));
                }
            }
        }
    }

    private void publishOrQueue(String topic, MqttMessage message) throws MqttException {
        synchronized (lock) {
            // Checking isConnected under lock keeps disconnect's client swap from happening
            // between the check and the publish.
            if (client.isConnected()) {
                client.publish(topic, message);
            } else {
                pendingActions.add(new MqttQueuedAction(MqttActionType.PUBLISH, topic, message));
            }
        }
    }

    public final long getRetryDelay() {
        // Returns milliseconds: 100 past the end of the server's timeout window, 100 once that
        // window has passed, or 60000 when no timeout has arrived yet.
        long base = 100L;
        if (timeoutSeconds > 0) {
            long margin = (System.currentTimeMillis() - connectTime);
            // With timeoutSeconds 60 and a reply 20 s ago: 60000 − 20000 = 40000, so 40100 is
            // returned.
            long delay = timeoutSeconds * 1000 - margin;
            new StringBuilder("timeout:").append(delay);
            if (delay > 0) {
                base = 100 + delay;
            }
        } else {
            base = 60000L;
        }
        return base;
    }
}
