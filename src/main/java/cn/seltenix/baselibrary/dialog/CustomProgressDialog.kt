/*
 * Shows a centred loading dialog, built by create() on the current activity from
 * R.layout.dialog_progress, with a message label and an optional cancel button. The activity is
 * held through a weak reference, so dismissIfActivity dismisses the dialog only when its own
 * activity is passed in. The view helpers look up views by id and do nothing when a view is
 * absent, for example before content is set.
 */
package cn.seltenix.baselibrary.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.seltenix.caagrade.R
import app.util.AppContextHelper
import java.lang.ref.WeakReference

class CustomProgressDialog : Dialog {
    /**
     * Set only by create(); dialogs built directly with the constructors keep it null, so
     * dismissIfActivity never matches them.
     */
    private var activityRef: WeakReference<Activity>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    override fun dismiss() {
        super.dismiss()
    }

    private fun onCancelClick(v: View?) {
        try {
            // Any error from dismissing is printed and swallowed, so the cancel click does not
            // crash.
            super.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun dismissIfActivity(act: Activity?) {
        if (act == null) return
        if (act === activityRef?.get()) {
            super.dismiss()
        }
    }

    fun hideCancelButton() {
        val btn: View? = findViewById<View>(R.id.cancel)
        if (btn == null) return
        btn.setVisibility(View.GONE)
    }

    fun setMessage(message: String?): CustomProgressDialog {
        val message_text: TextView? = findViewById<TextView>(R.id.loadingMsg)
        if (message_text != null) {
            message_text.text = message
        }
        return this
    }

    fun setTitle(strTitle: String?): CustomProgressDialog {
        return this
    }

    /**
     * 显示取消按钮。
     */
    fun showCancelButton() {
        val btn: View? = findViewById<View>(R.id.cancel)
        if (btn == null) return
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCancelClick(v)
            }
        })
        btn.setVisibility(View.VISIBLE)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    companion object {
        /**
         * 弹出框 创建
         */
        @JvmStatic
        fun create(): CustomProgressDialog? {
            val act: Activity? = AppContextHelper.currentActivity
            if (act == null) return null
            val d: CustomProgressDialog = CustomProgressDialog(act)
            // A weak reference, so holding the dialog does not keep the activity reachable; once
            // the activity is collected, get() returns null and no activity matches.
            d.activityRef = WeakReference(act)
            d.setContentView(R.layout.dialog_progress)
            val w = d.window // 得到对话框的窗口
            val wl = w?.attributes
            if (wl != null) {
                // The gravity is changed on the window's attribute object in place; without a
                // window, nothing is changed.
                wl.gravity = Gravity.CENTER
            }
            return d
        }
    }
}
