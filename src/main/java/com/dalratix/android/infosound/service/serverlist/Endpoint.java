/*
 * Immutable scheme and port pair that ServerConfig.buildUrl joins with the host name to form a
 * URL.
 */
package com.dalratix.android.infosound.service.serverlist;

final class Endpoint {

    public final String scheme;
    public final int port;

    public Endpoint(String scheme, int port) {
        this.scheme = scheme;
        this.port = port;
    }

}
