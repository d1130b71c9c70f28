/*
 * Provides a general dialog builder on top of BaseDialog.Builder. It sets the content to
 * R.layout.dialog_ui with a default theme and centre gravity, then exposes the title, cancel,
 * divider, confirm and container views of that layout. Each view is looked up lazily and cached on
 * first access, including a null result. The setters write straight into those views and return
 * the builder typed as B, so subclasses keep chaining with their own type.
 */
package cn.seltenix.baselibrary.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import base.BaseDialogDefaults
import cn.seltenix.caagrade.R

class CommonDialog {

    /**
     * B stands for the concrete subclass; every `this as B` cast depends on subclasses declaring
     * themselves as B.
     */
    open class Builder<B : Builder<B>> : BaseDialog.Builder<B> {
        /**
         * Read only by dismissIfCancelable; setCancelable stores the flag here rather than passing
         * it to the base builder.
         */
        private var cancelable = true
        /** 内容容器  */
        private val containerLazy = lazy { findViewById<ViewGroup?>(R.id.ll_ui_container) }
        /** 标题栏  */
        private val titleViewLazy = lazy { findViewById<TextView?>(R.id.tv_ui_title) }
        /** 取消按钮  */
        private val cancelViewLazy = lazy { findViewById<TextView?>(R.id.tv_ui_cancel) }
        /** 分割线  */
        private val dividerViewLazy = lazy { findViewById<View?>(R.id.v_ui_line) }
        /** 确认按钮  */
        private val confirmViewLazy = lazy { findViewById<TextView?>(R.id.tv_ui_confirm) }

        constructor(context: Context) : super(context) {
            // setContentView has to run first, because the lazy lookups resolve against this
            // layout and setButtons forces the cancel and confirm lookups right away.
            setContentView(R.layout.dialog_ui)
            // 设置默认主题
            setTheme(BaseDialogDefaults.Theme.DEFAULT)
            // 设置默认重力
            setGravity(Gravity.CENTER)
            // 设置确认和取消监听
            setButtons(getCancelView(), getConfirmView())
        }

        /**
         * 设置当前 Dialog 是否可以被取消
         */
        override fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            return this as B
        }

        /**
         * 当 Dialog 可以被取消时尝试取消
         */
        fun dismissIfCancelable() {
            // With cancelable set to false, this call does nothing.
            if (cancelable) {
                dismiss()
            }
        }

        /**
         * 获取取消 View
         */
        fun getCancelView(): TextView? {
            return cancelViewLazy.value
        }

        /**
         * 获取确认 View
         */
        fun getConfirmView(): TextView? {
            return confirmViewLazy.value
        }

        /**
         * 获取内容容器 View
         */
        fun getContainerView(): ViewGroup? {
            return containerLazy.value
        }

        private val dividerView: View?
            get() = dividerViewLazy.value

        private val titleView: TextView?
            get() = titleViewLazy.value

        fun setTitle(text: CharSequence?): B {
            val titleView: TextView? = this.titleView
            if (titleView != null) {
                titleView.text = text
            }
            return this as B
        }

        fun setTitle(@StringRes textId: Int): B {
            return setTitle(getText(textId))
        }

        fun setConfirmText(@StringRes textId: Int): B {
            return setConfirmText(getText(textId))
        }

        fun setConfirmText(text: CharSequence?): B {
            val confirmView: TextView? = getConfirmView()
            if (confirmView != null) {
                confirmView.text = text
            }
            return this as B
        }

        fun setCancelText(@StringRes textId: Int): B {
            return setCancelText(getText(textId))
        }

        fun setCancelText(text: CharSequence?): B {
            val cancelView: TextView? = getCancelView()
            if (cancelView != null) {
                cancelView.text = text
            }

            val dividerView: View? = this.dividerView
            if (dividerView != null) {
                // The divider shows only with a non-empty cancel text, so clearing the text with
                // null or an empty string hides it.
                dividerView.visibility = if (text == null || text.toString() == "") View.GONE else View.VISIBLE
            }
            return this as B
        }

        fun addContentView(@LayoutRes layoutResId: Int): B {
            // Inflated against the container to get its layout params but not attached;
            // addContentView(View) does the adding.
            return addContentView(LayoutInflater.from(getContext()).inflate(layoutResId, getContainerView(), false))
        }

        fun addContentView(view: View?): B {
            val containerView: ViewGroup? = getContainerView()
            if (containerView != null) {
                // Index 1 places the view after the container's first child, so the container must
                // already hold at least one child or addView throws.
                containerView.addView(view, 1)
            }
            return this as B
        }
    }
}
