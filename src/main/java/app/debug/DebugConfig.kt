/*
 * Compile-time switches and the server address used across the app; with enabled false,
 * isProxyDisabled and shouldBlock both return true.
 */
package app.debug

import app.util.Log2

/**
 * Build switches and the app server's address.
 */
object DebugConfig {
    /** Debug switch: off in this (release) build, so debug-only dialogs and logs stay hidden. */
    @JvmField
    val enabled = false

    @JvmField
    val instance = this

    /** Set once a page URL has been overridden. */
    @JvmField
    var debugMode = false

    /** Records in short segments, for trying the exam flow quickly; off in release. */
    @JvmField
    val shortSegmentMode = false

    @JvmStatic
    fun getDbVersion(): Int = 1

    @JvmStatic
    fun isCacheEnabled(): Boolean = true

    @JvmStatic
    fun isProxyDisabled(): Boolean = !enabled

    @JvmStatic
    fun shouldBlock(): Boolean = !enabled

    /**
     * The app server (API and H5 pages). One setting, the system property `caagrade.server`,
     * points it at this machine; its default is http://localhost:8080/.
     */
    object ApiHostConstants {
        @JvmStatic
        val baseUrl: String
            get() = System.getProperty("caagrade.server", "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" }

        @JvmStatic
        val examUrl: String
            get() = baseUrl

        /** 1 = production. */
        @JvmField
        val appEnvironment = 1

        /** Below 2 is a test environment. */
        @JvmField
        val envLevel = 2

        /**
         * Every URL check below is this same prefix test, and a null URL never matches.
         */
        @JvmStatic
        fun isApiHost(url: String?): Boolean = url != null && url.startsWith(baseUrl)

        @JvmStatic
        fun isAllowed(url: String): Boolean = isApiHost(url)

        @JvmStatic
        fun isAppUrl(url: String?): Boolean = isApiHost(url)

        @JvmStatic
        fun isTestUrl(url: String?): Boolean = isApiHost(url)

        @JvmStatic
        fun needsTimestamp(url: String?): Boolean = isApiHost(url)

        /**
         * With envLevel fixed at 2, this is always true.
         */
        @JvmStatic
        fun isReleaseEnv(): Boolean = envLevel >= 2

        @JvmStatic
        fun logUrl(url: String?) {
            Log2.logDebug("url: $url")
        }
    }
}
