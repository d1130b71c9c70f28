/*
 * Records consent and starts PageTracker only when consent is given; init with false starts
 * nothing and stops nothing.
 */
package app.analytics

import android.app.Application
import app.log.PageTracker

/**
 * App statistics, which may start only after the user agreed to the privacy policy.
 */
object AnalyticsHelper {
    var agreed = false
        private set

    @JvmStatic
    fun init(agreed: Boolean, application: Application) {
        this.agreed = agreed
        if (agreed) PageTracker.init(application)
    }
}
