/*
 * Shared mutable audio settings in one eagerly created instance, read and changed directly through
 * public fields.
 */
package app.sdk;

import androidx.annotation.NonNull;

public class AudioConfig {
    @NonNull
    public static final AudioConfig INSTANCE = new AudioConfig();

    public boolean enabled;
    public long timeoutMillis = 10;
    public int mode = 2;
    public int bitRate = 9600;
    public int level = 2;
    public int frameSize = 20;

    public int retryCount = 3;
    public boolean muted = false;
    public boolean debug = false;

    /**
     * Sets a preset that differs from the initializers: mode 3, level 1 and a 16000 ms timeout
     * instead of 2, 2 and 10.
     */
    public void resetDefaults(){
        mode = 3;
        bitRate = 9600;
        level = 1;
        retryCount = 3;
        frameSize = 20;
        timeoutMillis = 16 * 1000L;
        muted = false;
        enabled = false;
    }
    @NonNull
    public static AudioConfig getInstance() {
        return INSTANCE;
    }
}
