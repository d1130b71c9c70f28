/*
 * The Builder collects settings and a content view, and build() creates the dialog with the chosen
 * theme and applies them. Subclasses override onViewClickListener to receive the clicks wired by
 * setButtons and bindClickIds, and can override build to add steps. Every setter returns B, the
 * subclass type, so a chain keeps the subclass's own methods. The content view must be set before
 * bindClickIds or findViewById, because both search inside it. After build, dialog holds the
 * instance so dismiss can reach it.
 */
package cn.seltenix.baselibrary.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import cn.seltenix.caagrade.R

/**
 * A dialog put together by a Builder: a content layout, a theme, a gravity and a background, with
 * the given views' and ids' clicks going to the builder's onViewClickListener.
 */
open class BaseDialog(context: Context, @StyleRes themeResId: Int) : AppCompatDialog(context, themeResId) {

    /**
     * Called from the dialog's show listener with the built dialog, each time it is shown.
     */
    interface DialogListener {
        fun onShow(dialog: BaseDialog?)
    }

    /**
     * The casts of this to B hold only when each subclass names itself as B, e.g. class MyBuilder
     * : Builder<MyBuilder>.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B : Builder<B>>(private val context: Context) {
        /** The dialog once built. */
        var dialog: BaseDialog? = null
            private set
        private var contentView: View? = null
        /**
         * Theme used when setTheme is never called.
         */
        private var themeId = R.style.Dialog
        private var gravity = Gravity.CENTER
        /**
         * 0 keeps the theme's window background; build applies only a non-zero id.
         */
        private var backgroundRes = 0
        private var cancelable = true
        private var canceledOnTouchOutside = true
        /**
         * Kept in the order added; every one runs on each show.
         */
        private val dialogListeners = ArrayList<DialogListener>()

        fun getContext(): Context = context

        fun setContentView(@LayoutRes layoutId: Int): B {
            // Inflating against a throwaway FrameLayout with attachToRoot false lets the layout's
            // root params be read without adding the view anywhere.
            contentView = LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)
            return this as B
        }

        fun setTheme(@StyleRes id: Int): B {
            themeId = id
            return this as B
        }

        fun setGravity(gravity: Int): B {
            this.gravity = gravity
            return this as B
        }

        fun setBackgroundRes(@DrawableRes id: Int): B {
            backgroundRes = id
            return this as B
        }

        open fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            return this as B
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): B {
            canceledOnTouchOutside = cancel
            return this as B
        }

        /** Taps on these views go to onViewClickListener. */
        fun setButtons(vararg views: View?): B {
            // Null entries are skipped, so results of findViewById can be passed straight in even
            // when the layout lacks a view.
            for (view in views) view?.setOnClickListener { onViewClickListener(it) }
            return this as B
        }

        fun bindClickIds(@IdRes vararg ids: Int): B {
            // Ids are looked up in the content view; an id that isn't found, or a missing content
            // view, is ignored.
            for (id in ids) findViewById<View>(id)?.setOnClickListener { onViewClickListener(it) }
            return this as B
        }

        fun setDialogListener(listener: DialogListener): B {
            dialogListeners.add(listener)
            return this as B
        }

        /**
         * Unchecked cast: V must match the view's real type, or the ClassCastException surfaces
         * where the result is used.
         */
        fun <V : View?> findViewById(@IdRes id: Int): V? = contentView?.findViewById<View>(id) as V?

        fun getText(@StringRes id: Int): CharSequence = context.getText(id)

        fun readString(@StringRes id: Int): String = context.getString(id)

        fun postDelayed(action: () -> Unit, delayMillis: Long) {
            // Posts through the content view, so it does nothing before setContentView.
            contentView?.postDelayed(action, delayMillis)
        }

        /**
         * A null view is ignored; focus is requested first because the input method shows only for
         * a focused view.
         */
        fun showKeyboard(view: View?) {
            view ?: return
            view.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        /**
         * Empty by default; it receives every click wired by setButtons and bindClickIds.
         */
        open fun onViewClickListener(view: View) {
        }

        /**
         * Each call makes a fresh dialog and points dialog at it.
         */
        open fun build(): BaseDialog {
            val built = BaseDialog(context, themeId)
            contentView?.let { built.setContentView(it) }
            built.window?.setGravity(gravity)
            if (backgroundRes != 0) built.window?.setBackgroundDrawableResource(backgroundRes)
            built.setCancelable(cancelable)
            built.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // The listener list is read at show time, so listeners added after build are still
            // called.
            built.setOnShowListener { dialogListeners.forEach { it.onShow(built) } }
            dialog = built
            return built
        }
    }
}
