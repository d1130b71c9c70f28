/*
 * Keeps the start compound drawable aligned with the first text line by moving its bounds after
 * every layout pass.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.min

class CenteredDrawableTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {

    // Shifts the start drawable up so it lines up with the first line of text
    fun centerCompoundDrawable() {
        val drawable = compoundDrawables[0] ?: return
        val halfLine = 1f / min(lineCount, maxLines)
        val offset = (bottom - top - compoundPaddingBottom - compoundPaddingTop) * (1f - halfLine)
        // Example: three visible lines in 90px of content give halfLine 1/3, offset 60 and
        // translationY -30, which moves the drawable up by one line height.
        val translationY = (-offset / 2f).toInt()
        drawable.setBounds(0, translationY, drawable.intrinsicWidth, drawable.intrinsicHeight + translationY)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        centerCompoundDrawable()
    }
}
