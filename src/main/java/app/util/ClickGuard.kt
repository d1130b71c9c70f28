/*
 * Remembers the last view tapped, when it was tapped and the verdict given, and judges each new
 * tap against them.
 */
package app.util

import android.view.View

/**
 * Tells repeated taps apart: a second tap on the same view within 500 ms is too fast.
 */
object ClickGuard {
    private const val INTERVAL_MS = 500L

    @JvmField
    val instance = this

    private var lastView: View? = null
    private var lastTime = 0L
    private var lastFast = false

    /**
     * A handler and its overrides may each ask about one tap: the same view at the same moment gets
     * the same answer.
     */
    @JvmStatic
    fun isFastClick(view: View): Boolean {
        val now = android.os.SystemClock.uptimeMillis()
        // Asking again about the same tap in the same millisecond returns the stored verdict
        // without moving the clock.
        if (view === lastView && now == lastTime) return lastFast
        // Taps on one view at 1000, 1300 and 1700 ms are all fast, because lastTime moves on every
        // tap; a tap on another view is never fast.
        lastFast = view === lastView && now - lastTime < INTERVAL_MS
        lastView = view
        lastTime = now
        return lastFast
    }
}
