/*
 * Process-wide static slots for cached lists and a timestamp; clear() puts back the unset markers,
 * null and -1.
 */
package com.dalratix.android.infosound.service.serverlist;

import java.util.List;

public final class ServerListCache {

    public static List cachedServers = null;
    public static List cachedClients = null;
    public static List cachedModels = null;
    public static int cachedTimestamp = -1;

    public static void clear() {
        cachedServers = null;
        cachedClients = null;
        cachedModels = null;
        cachedTimestamp = -1;
    }
}
