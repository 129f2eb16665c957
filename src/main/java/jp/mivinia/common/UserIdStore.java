/*
 * Every method is static synchronized, so all the state here is guarded by the one class lock and
 * lives as long as the process.
 */
package jp.mivinia.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide store of the screen (view) code sent with every API request, the guide and
 * trigger ids already played in this visit, and the last trigger id the guide reported.
 */
public final class UserIdStore {
    private static String viewCode;
    private static String userId;
    private static final Set<String> played = new HashSet<String>();

    private UserIdStore() {
    }

    public static synchronized void setViewCode(String code) {
        viewCode = code;
    }

    public static synchronized String getViewCode() {
        return viewCode;
    }

    public static synchronized boolean isViewCode(String code) {
        // A null argument never matches, even when no code is stored.
        return code != null && code.equals(viewCode);
    }

    public static synchronized boolean isPlayed(String id) {
        // A caller that checks isPlayed and then calls addPlayed holds the lock only for each
        // call, so the pair is not atomic.
        return played.contains(id);
    }

    public static synchronized void addPlayed(String id) {
        played.add(id);
    }

    public static synchronized void clearPlayed() {
        played.clear();
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void clearUserId() {
        userId = null;
    }
}
