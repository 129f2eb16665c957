/*
 * Service state with code 3 that carries a ServerInfo; toString appends the server's name and
 * port.
 */
package com.dalratix.android.infosound.service;

public final class ServiceStateWithInfo extends ServiceState {
    ServerInfo info;

    private ServiceStateWithInfo()
    {
      super(3);
    }

    public ServiceStateWithInfo(ServerInfo serverInfo)
    {
      // Delegates to the private constructor, so code 3 is set in one place.
      this();
      info = serverInfo;
    }

    @Override
    public final String toString()
    {
      return super.toString() + "{" + info.name + " / " + info.port + "}";
    }
  }
