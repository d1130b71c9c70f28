/*
 * Works only through BaseActivity2's titleBar, loading the drawable with ContextCompat from the
 * given resource id.
 */
package base

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.mvp.BaseActivity2

/**
 * Sets the icon on the right of a screen's title bar.
 */
object TitleBarHelper {
    @JvmStatic
    fun setRightIcon(activity: Activity, @DrawableRes iconRes: Int) {
        // Any other Activity, or a BaseActivity2 whose titleBar is null, makes the call return
        // without doing anything.
        val titleBar = (activity as? BaseActivity2)?.titleBar ?: return
        titleBar.setRightIcon(ContextCompat.getDrawable(activity, iconRes))
    }
}
