/*
 * Resolves resources, colors, strings, drawables and system services through the one Context
 * returned by getContext, using ContextCompat for drawables, colors and services.
 */
package app.base

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

interface ResourceProvider {
    fun getResources(): Resources {
        return getContext().resources
    }

    fun getContext(): Context

    fun getDrawable(@DrawableRes resId: Int): Drawable? {
        return ContextCompat.getDrawable(getContext(), resId)
    }

    @ColorInt
    fun getColor(@ColorRes color: Int): Int {
        return ContextCompat.getColor(getContext(), color)
    }

    fun getString(@StringRes resId: Int): String? {
        return getContext().getString(resId)
    }

    fun <S> getService(serviceClass: Class<S>): S {
        // ContextCompat returns null when no service matches the class, and the non-null assertion
        // turns that into a NullPointerException.
        return ContextCompat.getSystemService(getContext(), serviceClass)!!
    }

    fun formatString(@StringRes resId: Int, vararg formatArgs: Any?): String? {
        // The varargs are spread into Resources.getString so each one fills a format placeholder
        // in order.
        return getResources().getString(resId, *formatArgs)
    }
}
