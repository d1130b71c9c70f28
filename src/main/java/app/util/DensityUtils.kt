/*
 * Turns dp and sp into whole pixels by multiplying by the display density and adding 0.5 before
 * truncating. A null context falls back to the system resources.
 */
package app.util

import android.content.Context
import android.content.res.Resources

/**
 * Converts dp and sp to pixels.
 */
object DensityUtils {
    @JvmField
    val instance = this

    /** Rounds to the nearest pixel: 14 dp at density 2.75 gives 39. */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int =
        (dp * getDensity(context) + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context?, sp: Float): Int {
        // sp uses scaledDensity, which follows the font size setting: 12 sp at 3.0 gives 36.
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return (sp * metrics.scaledDensity + 0.5f).toInt()
    }

    @JvmStatic
    fun getDensity(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.density

    @JvmStatic
    fun getDensityDpi(): Int = Resources.getSystem().displayMetrics.densityDpi
}
