/*
 * Names the style resource that the app's dialogs use by default.
 */
package base

import cn.seltenix.caagrade.R

/**
 * Defaults of the app's dialogs.
 */
object BaseDialogDefaults {
    object Theme {
        val DEFAULT = R.style.Dialog
    }
}
