/*
 * Stand-in for the exhibit's side of Diversity: the system that runs the exhibits and talks to the
 * visitor's phone over MQTT, which can't be had here. It is a client of the broker that the tests
 * start (on the address stubs/hosts gives mqtt-*.broker.example, port 80). When the app asks for a
 * session at an exhibit of its data file data/exhibit.json (requestconnection "2,<box>,<item>,
 * <client id>", the box and item read from the exhibit's NFC tag), it grants it: it answers on
 * completeconnection/<client id> with the exhibit's time in seconds. Each select() then publishes
 * the visitor's next choice at that exhibit on selectitem/<client id>: a choice still in progress
 * as "f_" + content ids, the last one as "e_" + content ids (comma-separated). Choices are
 * retained, so one made before the app listens still reaches it; the app clears them itself. It
 * keeps what the app sent, for the tests.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExhibitPeer implements MqttCallback {
    /** Prefix of a choice still in progress; the app takes any other two characters as the last. */
    static final String IN_PROGRESS = "f_";
    static final String LAST = "e_";

    private final JSONArray exhibits;
    private final MqttAsyncClient client;
    /** What the app sent, as "topic payload", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Granted sessions by the app's client id: the exhibit, and the choices made so far. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private static final class Session {
        final JSONObject exhibit;
        int choices;

        Session(JSONObject exhibit) {
            this.exhibit = exhibit;
        }
    }

    private ExhibitPeer(String server) throws Exception {
        exhibits = ApiServer.load("exhibit.json").getJSONArray("exhibits");
        client = new MqttAsyncClient(server, "exhibit-peer", new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options).waitForCompletion(5000);
        client.subscribe(new String[] {"requestconnection", "sensordisconnect", "requestdisconnection"},
                new int[] {1, 1, 1}).waitForCompletion(5000);
    }

    /** Connects to the broker at the URI (e.g. tcp://mqtt-1.broker.example:80). */
    public static ExhibitPeer connect(String server) throws Exception {
        return new ExhibitPeer(server);
    }

    /** Forgets the sessions and messages of an earlier run. */
    public void reset() {
        sessions.clear();
        received.clear();
    }

    /** True once a session for this client id was granted and is not yet ended. */
    public boolean granted(String clientId) {
        return sessions.containsKey(clientId);
    }

    /**
     * The visitor's next choice at the exhibit of this client's session: publishes it and answers
     * the payload sent.
     */
    public String select(String clientId) throws MqttException, JSONException {
        Session session = sessions.get(clientId);
        if (session == null) {
            throw new IllegalStateException("no session for " + clientId);
        }
        JSONArray choices = session.exhibit.getJSONArray("choices");
        String payload;
        if (session.choices < choices.length()) {
            payload = IN_PROGRESS + join(choices.getJSONArray(session.choices));
        } else {
            payload = LAST + join(session.exhibit.getJSONArray("final"));
        }
        session.choices++;
        MqttMessage message = new MqttMessage(payload.getBytes());
        message.setQos(1);
        message.setRetained(true);
        client.publish("selectitem/" + clientId, message).waitForCompletion(5000);
        return payload;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload());
        received.add(topic + " " + payload);
        String[] fields = payload.split(",");
        if ("requestconnection".equals(topic) && fields.length == 4 && "2".equals(fields[0])) {
            JSONObject exhibit = find(fields[1], fields[2]);
            if (exhibit != null) {
                sessions.put(fields[3], new Session(exhibit));
                MqttMessage grant = new MqttMessage(String.valueOf(exhibit.getInt("grant_seconds")).getBytes());
                grant.setQos(1);
                client.publish("completeconnection/" + fields[3], grant);
            }
        } else if ("requestdisconnection".equals(topic) && fields.length == 3) {
            sessions.remove(fields[2]);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private JSONObject find(String box, String item) throws JSONException {
        for (int i = 0; i < exhibits.length(); i++) {
            JSONObject exhibit = exhibits.getJSONObject(i);
            if (exhibit.getString("box").equals(box) && exhibit.getString("item").equals(item)) {
                return exhibit;
            }
        }
        return null;
    }

    private static String join(JSONArray ids) throws JSONException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            out.append(i == 0 ? "" : ",").append(ids.getString(i));
        }
        return out.toString();
    }
}
