/*
 * Sets FLAG_SECURE on an Activity's window so its content stays out of screenshots.
 */
package app.screen

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps a screen's content out of screenshots and screen recordings (FLAG_SECURE on its window).
 */
object ScreenShotGuard {

    @JvmStatic
    fun disableScreenShot(activity: Activity?) {
        // A null activity or window does nothing.
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
