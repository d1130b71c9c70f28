/*
 * Routes clicks from the given views, or from views looked up by id, to the single
 * onViewClickListener callback, skipping any null view or any id that finds no view.
 */
package app.base

import android.view.View
import androidx.annotation.IdRes

interface ClickListenerHost {
    fun <V : View> findViewById(@IdRes id: Int): V?

    fun onViewClickListener(view: View)

    fun setClickListeners(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                view.setOnClickListener { onViewClickListener(view) }
            }
        }
    }

    fun setClickIds(@IdRes vararg ids: Int) {
        for (id in ids) {
            val view = findViewById<View>(id)
            if (view != null) {
                view.setOnClickListener { v -> onViewClickListener(v) }
            }
        }
    }
}
