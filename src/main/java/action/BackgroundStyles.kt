/*
 * Holds the color resource that the app's dialogs use as their window background.
 */
package action

import cn.seltenix.caagrade.R

/**
 * Window backgrounds of the app's dialogs.
 */
object BackgroundStyles {
    val DIALOG_BACKGROUND = R.color.white
}
