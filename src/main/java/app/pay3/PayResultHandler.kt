/*
 * Turns payment result messages into toasts and forwards them to an optional ExamTaskView.
 * handlePayMessage branches on arg1: for 300 it reads a result map, and for 400 an Int code.
 * Cancels and failures are rebuilt as new Messages and passed to showPayResultToast, which lets
 * the view handle them first.
 */
package app.pay3

import android.os.Message
import app.exam.task.ExamTaskView
import cn.seltenix.baselibrary.dialog.DialogUtils2 as DialogHelper
import app.pay2.PayResult
import app.util.Log2
import toast.ToastUtils as ToastHelper

/**
 * 支付结果处理器
 */
object PayResultHandler {

    const val MSG_PAY_RESULT  = 2012
    const val MSG_AUTH_RESULT = 2013
    const val MSG_CANCEL      = 2014

    /**
     * 处理支付结果消息，显示相应 Toast
     */
    fun handlePayMessage(msg: Message, taskView: ExamTaskView?) {
        DialogHelper.dismissProgress()
        if (msg.arg1 == 300) {
            val map = msg.obj as Map<*, *>
            // An empty map gives no PayResult, so resultStatus is "". The final branch then logs
            // the map and reports failure with code 4000.
            val payResult = if (!map.isEmpty()) PayResult(map) else null
            val resultStatus = payResult?.resultStatus ?: ""
            if ("9000" == resultStatus) {
                if (payResult != null) {
                    ToastHelper.show("支付成功")
                }
                val b = taskView?.handleMessage(msg) ?: false
            } else if ("6001" == resultStatus) {
                val message = Message()
                message.arg1 = 300
                message.obj = 6001
                showPayResultToast(message, taskView)
            } else {
                Log2.logError(map.toString())
                val message = Message()
                message.arg1 = 300
                message.obj = 4000
                showPayResultToast(message, taskView)
            }
        } else if (msg.arg1 == 400) {
            // Only code 0 is handled here; any other code produces no toast from this method.
            val code = msg.obj as Int
            if (code == 0) {
                val b = taskView?.handleMessage(msg) ?: false
                ToastHelper.show("支付成功")
            }
        }
    }

    /**
     * 显示支付结果 Toast（失败/取消等）
     */
    fun showPayResultToast(message: Message?, taskView: ExamTaskView?) {
        if (message == null) {
            return
        } else {
            // With no view, the default true lets the toast show; a view returning false
            // suppresses it. For example, arg1 300 with obj 6001 shows "取消支付", while 300 with 4000
            // shows "支付失败".
            val b = taskView?.handleMessage(message) ?: true
            // 没有处理者或 handleMessage 返回 true 时才显示提示
            if (b) {
                val arg1 = message.arg1
                val payResult = message.obj as Int
                if (arg1 == 400 && payResult == -2) {
                    ToastHelper.show("取消支付")
                    return
                } else if (arg1 == 300 && payResult == 6001) {
                    ToastHelper.show("取消支付")
                    return
                } else {
                    ToastHelper.show("支付失败")
                    return
                }
            }

        }
    }

}
