/*
 * Builds each API address by appending a fixed path to the debug-configured base host, which is
 * read on every access, so a changed host applies to later calls.
 */
package app.pay3

import app.debug.DebugConfig

/**
 * The app server's API addresses.
 */
object ApiAddress {
    private val base: String get() = DebugConfig.ApiHostConstants.baseUrl

    object Account {
        /** Feedback and role requests. */
        val addAdress1: String get() = base + "app/account/feedback"
    }

    object Pay {
        val addOrder: String get() = base + "app/pay/add_order"
    }

    object App {
        /** The latest app version (AppUpdateInfo). */
        val latestVersion: String get() = base + "app/version/latest"
    }
}
