/*
 * Toast style placing toasts at screen centre with no vertical shift.
 */
package r6

import android.view.Gravity
import toast.ToastUtils

/**
 * The app's toast look: centred on the screen.
 */
class ToastInitCallback : ToastUtils.IToastStyle {
    override fun getGravity(): Int = Gravity.CENTER

    override fun getYOffset(): Int = 0
}
