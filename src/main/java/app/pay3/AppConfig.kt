/*
 * Gives one shared instance that exposes the privacy policy page, plus a static upload address
 * built from the current base host on each read.
 */
package app.pay3

import app.debug.DebugConfig

/**
 * Addresses the app reads from its configuration: the privacy policy page and the file upload API.
 */
class AppConfig private constructor() {
    val policyUrl: String get() = WebPages.Pages.privacyUrl

    companion object {
        /**
         * Created eagerly with the companion, so getConfig always returns the same object.
         */
        private val config = AppConfig()

        @JvmStatic
        fun getConfig(): AppConfig = config

        val urlMobileFileUpload: String get() = DebugConfig.ApiHostConstants.baseUrl + "app/file/upload"
    }
}
