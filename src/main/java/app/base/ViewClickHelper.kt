/*
 * Static entry points for Java callers, passing views or ids straight to the host's own binding
 * methods.
 */
package app.base

import android.view.View

/**
 * Binds clicks on views (or view ids) to the host's onViewClickListener.
 */
object ViewClickHelper {
    @JvmStatic
    fun bindClickViews(host: ClickListenerHost, vararg views: View?) {
        host.setClickListeners(*views)
    }

    @JvmStatic
    fun bindClickIds(host: ClickListenerHost, vararg ids: Int) {
        host.setClickIds(*ids)
    }
}
