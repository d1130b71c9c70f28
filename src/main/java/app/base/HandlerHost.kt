/*
 * Schedules runnables on one main-thread Handler held in the companion object, tagging each post
 * with the host as token so a host can cancel its own posts without touching those of other hosts.
 */
package app.base

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

interface HandlerHost {
    fun getHandler(): Handler {
        return mainHandler
    }

    fun createHandler(callback: Handler.Callback): Handler {
        return Handler(Looper.getMainLooper(), callback)
    }

    fun removeCallback(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    // Runnables are posted with this host as token, so only they are removed here.
    fun removeAllCallbacks() {
        mainHandler.removeCallbacksAndMessages(this)
    }

    fun postAtUptime(runnable: Runnable, uptimeMillis: Long): Boolean {
        return mainHandler.postAtTime(runnable, this, uptimeMillis)
    }

    fun post(runnable: Runnable): Boolean {
        return postDelayed(runnable, 0L)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        // Negative delays are clamped, so postDelayed(r, -50) at uptime 1000 posts for uptime 1000
        // and runs as soon as the main thread is free.
        val actualDelay = if (delayMillis < 0) 0L else delayMillis
        return postAtUptime(runnable, SystemClock.uptimeMillis() + actualDelay)
    }

    companion object {
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }
}
