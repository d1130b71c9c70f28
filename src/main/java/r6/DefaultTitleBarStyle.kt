/*
 * Supplies the title bar library's style: a plain color drawable background and a title color,
 * both read from app color resources each time they are asked for.
 */
package r6

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import cn.seltenix.caagrade.R
import com.hjq.bar.ITitleBarStyle

/**
 * The app's title bar look: white bar, black text.
 */
class DefaultTitleBarStyle : ITitleBarStyle {
    override fun getBackground(context: Context): Drawable =
        ColorDrawable(ContextCompat.getColor(context, R.color.white))

    override fun getTitleColor(context: Context): Int = ContextCompat.getColor(context, R.color.black)
}
