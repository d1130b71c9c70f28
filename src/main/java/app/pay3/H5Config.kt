/*
 * Builds each home-screen page address as the current base host plus the hash-route prefix plus a
 * route name.
 */
package app.pay3

import app.debug.DebugConfig

/**
 * The H5 pages that the home screen opens, on the app server.
 */
object H5Config {
    object Urls {
        /**
         * For example, LOGIN reads as base + "h5/#/" + "login", and every other page swaps only
         * the last segment.
         */
        private val h5: String get() = DebugConfig.ApiHostConstants.baseUrl + "h5/#/"

        val LOGIN: String get() = h5 + "login"
        val MY_SIGN_UP: String get() = h5 + "mySignUp"
        val MY_EXAM: String get() = h5 + "myExam"
        val MY_PAY: String get() = h5 + "myPay"
        val MY_APPLY_LIST: String get() = h5 + "myApplyList"
    }
}
