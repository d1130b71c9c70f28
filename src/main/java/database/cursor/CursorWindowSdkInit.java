/*
 * A volatile flag read outside the lock lets every call after the first skip synchronization; the
 * flag itself is set inside the class lock.
 */
package database.cursor;

/**
 * One-time set-up run before a sized CursorWindow is made: later calls return at once.
 */
public final class CursorWindowSdkInit {
    private static volatile boolean initialized;

    private CursorWindowSdkInit() {
    }

    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (CursorWindowSdkInit.class) {
            initialized = true;
        }
    }
}
