/*
 * Part of the stand-ins (test scope): one listener per port in this JVM. Robolectric loads the
 * stand-ins once per sandbox (a class loader each, e.g. one per graphics mode), so a stand-in
 * started in one sandbox takes its ports over from the copy that another sandbox started.
 */
package stubs;

final class Takeover {
    private Takeover() {
    }

    /** True while this owner (one class loader's copy of a stand-in) holds the key's ports. */
    static boolean holds(String key, Object owner) {
        return System.getProperties().get(key + ".owner") == owner;
    }

    /** Stops the listeners that another copy registered under the key. */
    static void release(String key) throws Exception {
        Object stop = System.getProperties().remove(key + ".stop");
        System.getProperties().remove(key + ".owner");
        if (stop != null) {
            ((AutoCloseable) stop).close();
        }
    }

    /** Registers this owner's listeners under the key, with what stops them. */
    static void register(String key, Object owner, AutoCloseable stop) {
        System.getProperties().put(key + ".stop", stop);
        System.getProperties().put(key + ".owner", owner);
    }
}
