/*
 * Fixed release settings held as compile-time constants: host, build type, a 1000 ms timeout and
 * the version; verbose logging follows isDebug, and the class cannot be instantiated.
 */
package app.config;

/**
 * 应用环境配置。
 */
public final class AppConfig {

    public static final boolean isDebug        = false;

    /** 服务主机名 */
    public static final String serverHost = "exam-server.example";

    public static final String buildType = "release";

    public static final int timeoutMillis = 1000;

    /** 版本号 */
    public static final String versionName = "1.0.00";

    public static final boolean verboseLogging = isDebug;

    private AppConfig() {
    }
}
