/*
 * Provides two non-cancelable dialogs on the dialog_permission_protocol layout, each with a
 * negative and a positive button. ProtocolBuilder ends the app on the negative button and only
 * dismisses on the positive one. CallbackBuilder dismisses on either button and then reports the
 * choice through an optional Callback.
 */
package cn.seltenix.baselibrary.dialog

import action.BackgroundStyles
import app.activity.ActivityHolder
import android.content.Context
import android.view.View
import helper.AppExitHelper
import cn.seltenix.caagrade.R
import app.util.ClickGuard

class PermissionDialog {
    class ProtocolBuilder(context: Context) : BaseDialog.Builder<ProtocolBuilder>(context) {

        init {
            setContentView(R.layout.dialog_permission_protocol)
            setBackgroundRes(BackgroundStyles.DIALOG_BACKGROUND)
            // Back press and outside taps cannot close it, so the user has to choose a button.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            bindClickIds(R.id.btn_negative, R.id.btn_positive)
        }

        override fun onViewClickListener(view: View) {
            // Taps that ClickGuard flags as fast repeats are dropped before any action runs.
            if (ClickGuard.isFastClick(view)) {
                return
            }
            if (view.id == R.id.btn_negative) {
                // prepareExit runs first, then ActivityHolder.instance.finishAll.
                AppExitHelper.prepareExit()
                ActivityHolder.instance.finishAll()
            }
            if (view.id == R.id.btn_positive) {
                dismiss()
            }
        }
    }

    class CallbackBuilder(context: Context) : BaseDialog.Builder<CallbackBuilder>(context) {

        private var callback: Callback? = null

        init {
            setContentView(R.layout.dialog_permission_protocol)
            setBackgroundRes(BackgroundStyles.DIALOG_BACKGROUND)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            bindClickIds(R.id.btn_negative, R.id.btn_positive)
        }

        override fun onViewClickListener(view: View) {
            if (ClickGuard.isFastClick(view)) {
                return
            }
            if (view.id == R.id.btn_negative) {
                // Dismissal precedes the callback; with no callback set, either button only closes
                // the dialog.
                dismiss()
                callback?.onCancel(dialog)
            }
            if (view.id == R.id.btn_positive) {
                dismiss()
                callback?.onConfirm(dialog)
            }
        }

        fun setCallback(callback: Callback?): CallbackBuilder {
            this.callback = callback
            return this
        }
    }

    interface Callback {
        fun onConfirm(dialog: BaseDialog?)
        fun onCancel(dialog: BaseDialog?)
    }
}
