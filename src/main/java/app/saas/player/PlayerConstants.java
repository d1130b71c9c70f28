/*
 * Fixed build metadata and flags as compile-time constants, which get inlined into any class that
 * references them.
 */
package app.saas.player;

public final class PlayerConstants {
    public static final String BUILD_TYPE = "release";
    public static final String CORE_PLAYER_NAME = "corePlayer";
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean ENABLED_FLAG = true;
    public static final String PACKAGE_NAME = "com.aliyun.player";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
