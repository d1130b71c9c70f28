/*
 * Holds two shared on/off switches, debug mode and logging, both false at start. The accessors on
 * INSTANCE read and write the static fields, so static access and INSTANCE see the same value.
 */
package app.webactivity;

import androidx.annotation.NonNull;

public final class AppFlags {
    @NonNull
    public static final AppFlags INSTANCE = new AppFlags();

    public static boolean debugMode = false;

    public static boolean loggingEnabled = false;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
