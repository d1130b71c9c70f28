/*
 * Builds a text-entry dialog on top of CommonDialog.Builder. The constructor inflates
 * dialog_input, wires the keyboard's Done action and registers itself as the dialog listener.
 * Setters fill the field's text, hint and regex and store an InputListener. A tap on tv_ui_confirm
 * or tv_ui_cancel, or Done on the keyboard, goes through onViewClickListener, which dismisses the
 * dialog when cancelable and then passes the typed text or the cancel to the listener. Once the
 * dialog is shown, the soft keyboard opens half a second later.
 */
package cn.seltenix.baselibrary.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.seltenix.baselibrary.widget.RegexEditText
import cn.seltenix.caagrade.R

/**
 *    desc   :　统一弹窗封装类
 *    <p></p>
 */
class InputDialog {
    /**
     * 输入法监听器
     */
    interface InputListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {
        }
    }

    /**
     * 输入对话框
     */
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.DialogListener, TextView.OnEditorActionListener {
        /** 输入法监听器  */
        private var listener: InputListener? = null

        /** 输入法控件  */
        val inputView: RegexEditText? by lazy {
            findViewById(R.id.tv_input_message)
        }

        /**
         * addContentView must run before inputView is first read, because the lazy property looks
         * up tv_input_message once and keeps that result; setDialogListener is what makes onShow
         * below get called.
         */
        init {
            // 设置布局
            addContentView(R.layout.dialog_input)
            // 设置点击事件监听
            inputView?.setOnEditorActionListener(this)
            setDialogListener(this)
        }

        /**
         * Done is handled as a tap on the confirm view and consumed by returning true; other
         * actions return false and keep their default handling.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View>(R.id.tv_ui_confirm)?.let { onViewClickListener(it) }
                return true
            }
            return false
        }

        override fun onViewClickListener(view: View) {
            val viewId = view.id
            if (viewId == R.id.tv_ui_confirm) {
                dismissIfCancelable()
                if (null != listener) {
                    // A missing view or text yields an empty string, so onConfirm never receives
                    // null content.
                    listener!!.onConfirm(dialog, inputView?.getText()?.toString() ?: "")
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                dismissIfCancelable()
                if (null != listener) {
                    listener!!.onCancel(dialog)
                }
            }
        }

        /**
         * 设置输入框内容
         */
        fun setInputMessageRes(id: Int): Builder {
            return setInputMessage(readString(id))
        }

        /**
         * Non-empty text moves focus to the field and the cursor to its end, e.g. "abc" gives
         * selection 3; empty text leaves focus unchanged.
         */
        fun setInputMessage(text: CharSequence?): Builder {
            inputView?.setText(text)
            val editable = inputView?.getText()
            if (null != editable) {
                val length = editable.length
                if (length > 0) {
                    inputView?.requestFocus()
                    inputView?.setSelection(length)
                }
            }
            return this
        }

        /** 设置输入框提示  */
        fun setInputHintRes(id: Int): Builder {
            return setInputHint(readString(id))
        }

        fun setInputHint(text: CharSequence?): Builder {
            inputView?.setHint(text)
            return this
        }

        /**
         * 设置正则校验
         */
        fun setInputRegex(regex: String?): Builder {
            inputView?.inputRegex = regex
            return this
        }

        /**
         * 设置内容输入框监听
         */
        fun setListener(listener: InputListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // 延迟弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)
        }
    }
}
