/*
 * Immutable server name and port, printed by ServiceStateWithInfo.toString.
 */
package com.dalratix.android.infosound.service;

public final class ServerInfo {
    final String name;

    ServerInfo(String name, int port)
    {
      this.name = name;
      this.port = port;
    }

    final int port;
}
