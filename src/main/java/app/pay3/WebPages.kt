/*
 * Derives each settings and about page from the login page address by swapping its route name.
 */
package app.pay3

/**
 * The H5 pages that the settings and about screens open.
 */
object WebPages {
    object Pages {
        /**
         * For example, ".../h5/#/login" becomes ".../h5/#/privacy"; the logged-out page is the
         * login page itself.
         */
        val privacyUrl: String get() = H5Config.Urls.LOGIN.replace("login", "privacy")
        val thirdPartyListUrl: String get() = H5Config.Urls.LOGIN.replace("login", "sdkList")
        val loggedInUrl: String get() = H5Config.Urls.LOGIN.replace("login", "account")
        val loggedOutUrl: String get() = H5Config.Urls.LOGIN
    }
}
