/*
 * Holds the MQTT broker addresses and a client id that lasts for the whole install. The id is read
 * from the private "diversity" preferences; on first use a random UUID is generated and stored
 * there, so later instances reuse it as the client id and topic suffix.
 */
package com.velnelio.expo2015.diversity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class BrokerConfig {
    public final String uuid;
    public final String defaultServer = "tcp://mqtt-3.broker.example:80";
    public final String[] servers = new String[]{"tcp://mqtt-2.broker.example:80", "tcp://mqtt-3.broker.example:80", "tcp://mqtt-1.broker.example:80"};

    public BrokerConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("diversity", 0);
        String uuid = sp.getString("uuid", null);
        if (uuid != null) {
            this.uuid = uuid;
        } else {
            this.uuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already return
            // the new id to the next reader.
            sp.edit().putString("uuid", this.uuid).apply();
        }
    }
}
