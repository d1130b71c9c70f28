/*
 * Builds a message dialog on top of CommonDialog.Builder using the dialog_message layout. Setters
 * fill the message text and store a MessageListener. build inserts fallback text when the message
 * is still empty. Taps on tv_ui_confirm or tv_ui_cancel dismiss the dialog when it is cancelable,
 * then call the matching listener method.
 */
package cn.seltenix.baselibrary.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.seltenix.caagrade.R

/**
 *        desc   : 消息弹窗封装类
 *    <p></p>
 */
class MessageDialog {
    /**
     * 消息弹窗监听器
     */
    interface MessageListener {
        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?)
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        /** 短消息监听器  */
        private var listener: MessageListener? = null

        /** 消息文本控件  */
        val messageView: TextView? by lazy {
            findViewById(R.id.tv_message_message)
        }

        init {
            addContentView(R.layout.dialog_message)
        }

        /**
         * The check runs at build time, so any setMessageText call made before build takes
         * precedence over the fallback.
         */
        override fun build(): BaseDialog {
            val textView = messageView
            if ("" == textView?.getText().toString()) {
                textView?.setText("Dialog message not null")
            }
            return super.build()
        }

        /**
         * Dismissal happens before the callback, which still receives the dialog reference; taps
         * on other views do nothing here.
         */
        override fun onViewClickListener(view: View) {
            val viewId = view.id
            if (viewId == R.id.tv_ui_confirm) {
                // 取消弹窗
                dismissIfCancelable()
                if (null != listener) {
                    listener!!.onConfirm(dialog)
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                // 取消弹窗
                dismissIfCancelable()
                if (null != listener) {
                    listener!!.onCancel(dialog)
                }
            }
        }

        /**
         * 设置消息文本
         */
        fun setMessageRes(id: Int): Builder {
            return setMessageText(readString(id))
        }

        /**
         * 设置短消息监听器
         */
        fun setListener(listener: MessageListener?): Builder {
            this.listener = listener
            return this
        }

        fun setMessageText(message: CharSequence?): Builder {
            messageView?.text = message
            return this
        }
    }
}
