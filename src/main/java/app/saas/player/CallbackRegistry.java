/*
 * Holds one process-wide listener that receives events and byte-loading requests keyed by URL.
 * Loading the class first calls LibraryLoader.load(), and the single instance is made lazily on
 * first access. The static entry points read the listener at call time, so setCallback can be
 * called at any point. Calls made while no listener is set do nothing.
 */
package app.saas.player;

import loader.LibraryLoader;

public class CallbackRegistry {
    public static CallbackRegistry instance;
    public CallbackListener callback = null;

    public interface CallbackListener {
        void onEvent(String url, int value);

        byte[] loadBytes(String url);
    }

    static {
        LibraryLoader.load();
        instance = null;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, so at most one
     * instance is created even when threads race.
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    public void setCallback(CallbackListener cb) {
        this.callback = cb;
    }

    public static void prepare() {
    }

    /**
     * Copies the listener into a local before testing it, so a concurrent setCallback(null) cannot
     * null it between the check and the call; returns null when no listener is registered.
     */
    public static byte[] fetchBytes(String url) {
        CallbackListener callback;
        CallbackRegistry self = getInstance();
        if ((callback = self.callback) == null) {
            return null;
        }
        return callback.loadBytes(url);
    }

    /**
     * Silently drops the event when no listener is registered.
     */
    public static void dispatchEvent(String url, int sum) {
        CallbackListener callback;
        CallbackRegistry self = getInstance();
        if ((callback = self.callback) != null) {
            callback.onEvent(url, sum);
        }
    }
}
