/*
 * Builds and shows themed confirmation dialogs. Builder collects a title, a message, button texts
 * and listeners, or a custom view, and create() turns them into a BMDialog. It either inflates
 * R.layout.dialog and fills its title, message and footer, or sets a custom view as the whole
 * content. Button clicks go through the builder's private handlers, which read the listeners when
 * the click happens and pass the dialog with BUTTON_POSITIVE or BUTTON_NEGATIVE. BMDialog adds two
 * hooks: a focus-loss callback fired from onWindowFocusChanged, and dismissIfActivity, which
 * dismisses only a dialog tied to the given activity. Long messages get their height limited after
 * layout, through a post or a one-shot global layout listener.
 */
package cn.seltenix.baselibrary.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.seltenix.caagrade.R
import app.util.AppContextHelper
import app.util.DensityUtils

class BMDialog : Dialog {
    /**
     * Set only by Builder.create from dismissListener, and called each time the window loses
     * focus, not when the dialog is dismissed.
     */
    private var focusLostListener: OnFocusLostListener? = null

    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context) : super(context)

    /**
     * Compared by identity with the activity under the dialog's theme wrapper, so only the activity the
     * dialog was built on dismisses it. A null activity is ignored.
     */
    fun dismissIfActivity(act: Activity?) {
        if (act == null) return
        val wrapper = context
        // Only one level of wrapping is looked through: if the activity sits under two or more
        // wrappers, it is not matched and the dialog stays open.
        if (act === wrapper || (wrapper !is Activity && wrapper is ContextWrapper && act === wrapper.baseContext)) {
            dismiss()
        }
    }

    /**
     * Only focus loss is reported; gaining focus does nothing here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            focusLostListener?.onFocusLost()
        }
    }

    interface OnConfirmCancelListener {
        /**
         * 确认按钮点击
         */
        fun onConfirm()

        /**
         * 取消按钮点击
         */
        fun onCancel()
    }

    interface OnFocusLostListener {
        fun onFocusLost()
    }

    /**
     * Every setter returns the builder for chaining except setLayoutType and setHideFooter, which
     * return nothing. State is read only when create or createFullScreen runs, apart from the
     * button listeners, which are read again on each click.
     */
    class Builder {
        private val context: Context
        var title: CharSequence? = null
        var message: CharSequence? = null
        /**
         * In create, spannedMessage takes priority over message, which takes priority over
         * customView; only the first of these that is set fills the content area.
         */
        private var spannedMessage: Spanned? = null
        var positiveText: CharSequence? = null
        var negativeText: CharSequence? = null
        private var customView: View? = null
        /**
         * Set by whichever of setView or setFullScreenView was called last; both write customView,
         * so the later call also replaces the view.
         */
        private var isFullScreenView = false
        var titleIconEnabled = false
        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeListener: DialogInterface.OnClickListener? = null
        private var hideFooter = false
        var dismissListener: OnFocusLostListener? = null
        private var layoutType: Int = MODE_DOUBLE

        constructor(ctx: Context) {
            context = ctx
        }

        /**
         * 创建
         */
        fun create(): BMDialog {
            // The dialog is built on the builder's context with R.style.Dialog, so its context is
            // a theme wrapper around that context, which is why dismissIfActivity looks through
            // one wrapper.
            val dialog = BMDialog(context, R.style.Dialog)
            if (dismissListener != null) {
                dialog.focusLostListener = dismissListener
            }
            // Full-screen mode skips the inflated layout entirely: title, message, buttons and
            // hideFooter are ignored, and with no custom view the dialog gets no content at all.
            if (isFullScreenView) {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                if (customView != null) {
                    dialog.setContentView(customView!!, params)
                }
            } else {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout = inflater.inflate(R.layout.dialog, null)
                // The final setContentView call replaces the content with this same layout, so
                // this attachment is what remains when the early return for a missing message view
                // skips that call.
                dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

                val titleLayout = layout.findViewById<View>(R.id.titleLayout)
                // A null or empty title hides the whole title row, and a hidden title also changes
                // how a plain message is laid out further down.
                if (TextUtils.isEmpty(title)) {
                    titleLayout.visibility = View.GONE
                } else {
                    titleLayout.visibility = View.VISIBLE
                    val t1 = titleLayout.findViewById<TextView>(R.id.title)
                    t1.text = title
                    if (titleIconEnabled) {
                        // The icon goes to the left of the title text with 5dp padding, and it
                        // applies only when a title is shown.
                        t1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_red_tip), null, null, null)
                        t1.compoundDrawablePadding = DensityUtils.dpToPx(context, 5f)
                    }
                }

                // dialog底部的分割线
                val footSepLine = layout.findViewById<View>(R.id.sepLine)
                // A null text hides this button and the footer separator; a non-null text with a
                // null listener shows a button with no click handler.
                if (positiveText != null) {
                    (layout.findViewById<View?>(R.id.positiveButton) as TextView).text = positiveText
                    if (positiveListener != null) {
                        layout.findViewById<View>(R.id.positiveButton).setOnClickListener { v ->
                            onPositiveClick(
                                dialog,
                                v
                            )
                        }
                    }
                } else {
                    footSepLine?.visibility = View.GONE
                    layout.findViewById<View>(R.id.positiveButton).visibility = View.GONE
                }

                // A missing button on either side hides the separator, so the separator is visible
                // only when both button texts are set.
                if (negativeText != null) {
                    (layout.findViewById<View?>(R.id.negativeButton) as TextView).text = negativeText
                    if (negativeListener != null) {
                        layout.findViewById<View>(R.id.negativeButton).setOnClickListener { v ->
                            onNegativeClick(
                                dialog,
                                v
                            )
                        }
                    }
                } else {
                    footSepLine?.visibility = View.GONE
                    layout.findViewById<View>(R.id.negativeButton).visibility = View.GONE
                }

                if (spannedMessage != null) {
                    // With no message view in the layout, the dialog is returned here with the
                    // layout already attached by addContentView, and hideFooter and the final
                    // setContentView are skipped.
                    val messageView = layout.findViewById<TextView>(R.id.message) ?: return dialog
                    messageView.text = spannedMessage
                    // Only messages over 80 characters are measured; post defers the check until
                    // after the view has been laid out, when lineCount reflects the wrapped text.
                    if (spannedMessage!!.length > 80) {
                        messageView.post {
                            limitMessageHeight(layout, messageView)
                        }
                    }
                } else if (message != null) {
                    val sv = layout.findViewById<ViewGroup>(R.id.content)
                    val messageView = sv.findViewById<TextView>(R.id.message)
                    // Without a title, the message is centred and given a minimum height of 120dp,
                    // using the current activity for the dp conversion.
                    if (titleLayout.visibility == View.GONE) messageView.gravity = Gravity.CENTER
                    if (titleLayout.visibility == View.GONE) {
                        messageView.minHeight = DensityUtils.dpToPx(AppContextHelper.currentActivity, 120f)
                    }
                    // The text is set during the layout pass, then the content area's height is
                    // capped once; the listener removes itself in both branches, so it runs a
                    // single time.
                    messageView.viewTreeObserver
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                messageView.text = message
                                // The estimated text height is line height times line count. For
                                // example, 40px lines times 35 lines gives 1400px; against a
                                // second screen-size value of 2400 the limit is 1200, so the
                                // content area is set to 1200px.
                                val height = messageView.lineHeight * messageView.lineCount
                                val size = AppContextHelper.getScreenSize()
                                if (height > size[1] / 2) {
                                    val mp = sv.layoutParams as ViewGroup.MarginLayoutParams
                                    mp.height = size[1] / 2
                                    sv.layoutParams = mp
                                    removeLayoutListener(messageView.viewTreeObserver, this)
                                } else {
                                    removeLayoutListener(messageView.viewTreeObserver, this)
                                }
                            }
                        })
                } else if (customView != null) {
                    // A custom view in the normal layout hides the title and replaces everything
                    // in the content area, while the footer buttons stay.
                    titleLayout.visibility = View.GONE
                    val customParent = layout.findViewById<ViewGroup>(R.id.content)
                    customParent.removeAllViews()
                    var ll = customView!!.layoutParams
                    // A view without layout params gets full width and half of the second
                    // screen-size value as height, e.g. 1200px for 2400.
                    if (ll == null) {
                        val h = AppContextHelper.getScreenSize()[1] / 2
                        ll = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)
                    }
                    customParent.addView(customView, ll)
                }

                // Removing the footer's children and hiding the footer drops both buttons,
                // whatever texts or listeners were set.
                if (hideFooter) {
                    val llBtns = layout.findViewById<LinearLayout>(R.id.foot)
                    llBtns.removeAllViews()
                    layout.findViewById<View>(R.id.foot).visibility = View.GONE
                }
                dialog.setContentView(layout)
            }
            return dialog
        }

        /**
         * 全屏对话框
         */
        fun createFullScreen(): BMDialog? {
            // Built on the current activity rather than the builder's context. Returns null when
            // there is no current activity, and throws if no custom view was set.
            val act = AppContextHelper.currentActivity ?: return null
            val dialog = BMDialog(act, R.style.FullScreenDialog)
            dialog.setContentView(customView!!)
            return dialog
        }

        /**
         * 自定义view
         */
        fun setView(v: View?): Builder {
            isFullScreenView = false
            customView = v
            return this
        }

        /**
         * 自定义全屏view，会覆盖整个屏幕
         */
        fun setFullScreenView(v: View?): Builder {
            isFullScreenView = true
            customView = v
            return this
        }

        /**
         * 设置提示的内容
         */
        fun setMessage(m: CharSequence?): Builder {
            // A null argument leaves existing text untouched; a Spanned goes to spannedMessage, a
            // String to message, and any other CharSequence is ignored. Kotlin picks the String
            // overload for arguments typed as String, so this String branch runs only for values
            // typed as CharSequence.
            if (m == null) return this
            if (m is Spanned) {
                spannedMessage = m
            } else if (m is String) {
                message = m
            }
            return this
        }

        fun setMessage(m: String?): Builder {
            // Unlike the CharSequence overload, passing null here clears message.
            message = m
            return this
        }

        fun setMessage(m: Int): Builder {
            // getText keeps any styling from the resource, but the result is stored as message, so
            // create shows it through the plain-message path rather than as spannedMessage.
            message = context.getText(m)
            return this
        }

        fun setSpannedMessage(m: Spanned?): Builder {
            spannedMessage = m
            return this
        }

        /**
         * 取消按钮的响应事件
         */
        fun setNegativeButton(text: Int, l: DialogInterface.OnClickListener?): Builder {
            negativeText = context.getText(text)
            negativeListener = l
            return this
        }

        fun setNegativeButton(text: CharSequence?, l: DialogInterface.OnClickListener?): Builder {
            negativeText = text
            negativeListener = l
            return this
        }

        fun setPositiveButton(text: Int, l: DialogInterface.OnClickListener?): Builder {
            positiveText = context.getText(text)
            positiveListener = l
            return this
        }

        fun setPositiveButton(text: CharSequence?, l: DialogInterface.OnClickListener?): Builder {
            positiveText = text
            positiveListener = l
            return this
        }

        fun setTitleIconEnabled(enabled: Boolean): Builder {
            titleIconEnabled = enabled
            return this
        }

        fun setTitle(title: Int): Builder {
            this.title = context.getText(title)
            return this
        }

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setOnDismissListener(listener: OnFocusLostListener?): Builder {
            dismissListener = listener
            return this
        }

        /**
         * 设置dialog的样式，默认为MODE_DOUBLE
         */
        fun setLayoutType(type: Int) {
            this.layoutType = type
        }

        /**
         * 不显示底部的确定和取消按钮
         *
         * @param hide 是否隐藏
         */
        fun setHideFooter(hide: Boolean) {
            this.hideFooter = hide
        }

        /**
         * 按钮点击
         */
        private fun onPositiveClick(dialog: BMDialog, v: View?) {
            // The click handler is attached only when the listener was non-null at create time.
            // Nothing here dismisses the dialog, so the listener decides whether it closes.
            positiveListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }

        /**
         * 取消按钮点击
         */
        private fun onNegativeClick(dialog: BMDialog, v: View?) {
            if (negativeListener != null) {
                negativeListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
        }

        private fun limitMessageHeight(layout: View, messageView: TextView) {
            // 自适应大小
            val appHelper = AppContextHelper
            // The layout's minimum width is set to 90% of screenWidth, e.g. 972px for 1080.
            layout.minimumWidth = (appHelper.screenWidth * 0.9).toInt()
            val messageHeight = messageView.lineHeight * messageView.lineCount
            val footHeight = DensityUtils.dpToPx(context, 80f)
            // The maximum height is three quarters of the second screen-size value minus 80dp for
            // the footer. For example, 2400 * 3 / 4 = 1800, minus 240px at 3x density, gives
            // 1560px.
            val maxHeight = appHelper.getScreenSize()[1] * 3 / 4 - footHeight
            if (messageHeight > maxHeight) {
                // text过高，需要滚动
                val scrollView = messageView.parent as ViewGroup
                // The message view's parent must carry LinearLayout.LayoutParams or this cast
                // throws; its height is set to the limit so the text scrolls inside it.
                val ll = scrollView.layoutParams as LinearLayout.LayoutParams
                ll.height = maxHeight
            }
        }

        companion object {
            // 一个按钮
            const val MODE_SINGLE: Int = 0

            // 两个按钮，默认
            const val MODE_DOUBLE: Int = 1
        }
    }

    companion object {
        /**
         * removeListener。
         */
        @SuppressLint("NewApi")
        private fun removeLayoutListener(
            vto: ViewTreeObserver?,
            listener: ViewTreeObserver.OnGlobalLayoutListener
        ) {
            // A null observer is ignored.
            if (vto == null) return
            vto.removeOnGlobalLayoutListener(listener)
        }

    }
}
