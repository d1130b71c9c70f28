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

    @JvmStatic
    fun isFastClick(view: View): Boolean {
        val now = android.os.SystemClock.uptimeMillis()
        val fast = view === lastView && now - lastTime < INTERVAL_MS
        lastView = view
        lastTime = now
        return fast
    }
}
