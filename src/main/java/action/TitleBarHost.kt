/*
 * Lets a screen part find the TitleBar inside its own layout and receive that bar's taps through
 * OnTitleBarListener.
 */
package action

import android.view.View
import android.view.ViewGroup
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * A screen part with a title bar in its layout, whose taps it handles.
 */
interface TitleBarHost : OnTitleBarListener {
    val titleBar: TitleBar?

    /** The first TitleBar in the view group, searched depth-first. */
    fun createTitleBar(group: ViewGroup): TitleBar? {
        for (i in 0 until group.childCount) {
            val child: View = group.getChildAt(i)
            if (child is TitleBar) return child
            // A nested group is searched before the later siblings, so a TitleBar deep inside the
            // first child wins over one placed directly in the group further on.
            if (child is ViewGroup) createTitleBar(child)?.let { return it }
        }
        return null
    }
}
