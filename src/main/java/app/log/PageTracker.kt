/*
 * Records the current page name once init has run; before that, enter and leave calls are ignored.
 */
package app.log

import android.app.Application

/**
 * Page statistics: once started (after privacy consent), records which page is shown.
 */
object PageTracker {
    private var enabled = false

    /** The page shown now, or null. */
    var currentPage: String? = null
        private set

    fun init(application: Application) {
        // The application is not used; init only turns recording on.
        enabled = true
    }

    fun onPageEnter(pageName: String?) {
        if (enabled) currentPage = pageName
    }

    fun onPageLeave(pageName: String?) {
        // The page is cleared only if it matches the current one, so a late leave from an earlier
        // page does not wipe a newer one.
        if (enabled && currentPage == pageName) currentPage = null
    }

    /**
     * This clears the page whether or not tracking is on, and leaves tracking on.
     */
    fun reset() {
        currentPage = null
    }
}
