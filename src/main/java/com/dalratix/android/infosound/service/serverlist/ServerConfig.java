package com.dalratix.android.infosound.service.serverlist;

import java.util.ArrayList;
import java.util.Iterator;

import com.dalratix.android.infosound.service.util.JsonUtils;

public final class ServerConfig {

    public final long expire;
    public final String name;
    public final boolean hasPath;
    public final String path;
    /**
     * Filled in constructor order, http before https, so buildUrl's first-match search prefers the
     * earlier entry if a scheme ever repeats.
     */
    public ArrayList endpoints;

    public ServerConfig(String subJsonString) {
        endpoints = new ArrayList();
        expire = JsonUtils.getLong(subJsonString, "expire");
        name = JsonUtils.getString(subJsonString, "name", null);

        if (JsonUtils.hasKey(subJsonString, "path")) {
            hasPath = true;
            path = JsonUtils.getString(subJsonString, "path", null);
            final String protocols = JsonUtils.getString(subJsonString,
                    "protocols", null);

            if (JsonUtils.hasKey(protocols, "http")) {
                // -1 is the default handed to getInt when reading the port, so a missing or
                // unreadable value can become an endpoint with port -1.
                addEndpoint("http",
                        JsonUtils.getInt(protocols, "http", -1));
            }

            if (JsonUtils.hasKey(protocols, "https")) {
                addEndpoint("https",
                        JsonUtils.getInt(protocols, "https", -1));
            }
        } else {
            hasPath = false;
            // Endpoints stay empty in this branch, so buildUrl always falls back to the standard
            // ports here.
            path = "/registry/getServiceDescription";
        }
    }

    private void addEndpoint(String protocol, int port) {
        endpoints.add(new Endpoint(protocol, port));
    }

    public static boolean isHttps(String url) {
        if (url != null && url.startsWith("https")) {
            return true;
        } else {
            return false;
        }
    }

    public final String buildUrl(boolean isHttps, boolean needPath) {
        String protocolName;
        Endpoint endpoint = null;
        Iterator localIterator;
        
        final ServerConfig serverData = this;
        final ServerConfig data = serverData;
        final boolean https = isHttps;
        if (https) {
            protocolName = "https";
        } else {
            protocolName = "http";
        }
        int port;
        if (https) {
            port = 443;
        } else {
            port = 80;
        }
        // The first endpoint whose scheme equals the requested protocol wins; the rest are
        // ignored.
        for (localIterator = data.endpoints.iterator(); localIterator.hasNext();) {
            final Endpoint candidate = (Endpoint) localIterator.next();
            if (protocolName.equals(candidate.scheme)) {
                endpoint = candidate;
                break;
            }
        }

        // 該当するプロトコルの定義が無ければ標準ポートを使う
        if (endpoint == null) {
            endpoint = new Endpoint(protocolName, port);
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(endpoint.scheme).append("://").append(data.name)
                .append(":").append(endpoint.port);

        if (needPath) {
            // The path is appended as-is, so it has to begin with "/" to produce a well-formed
            // URL, as the fixed default does.
            builder.append(data.path);
        }

        return builder.toString();
    }
}
