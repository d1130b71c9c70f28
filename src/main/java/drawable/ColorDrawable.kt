/*
 * Builds a ColorDrawable either from a Color object, which needs API 26, or from a packed ARGB
 * int.
 */
package drawable

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

/**
 * 将Color转换为ColorDrawable
 * @receiver Color
 */
@RequiresApi(Build.VERSION_CODES.O)
@SuppressLint("ClassVerificationFailure")
fun Color.toColorDrawable(): ColorDrawable {
    // toArgb converts the color to sRGB and packs it into one int.
    return ColorDrawable(this.toArgb())
}

/**
 * 根据颜色值创建ColorDrawable
 * @param color 颜色值
 * @return 带颜色的ColorDrawable
 */
fun createColorDrawable(@ColorInt color: Int): ColorDrawable {
    return ColorDrawable(color)
}
