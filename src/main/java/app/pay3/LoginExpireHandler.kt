/*
 * Treats the response codes "011" and "user-001" as login expiry. On the main thread, share hides
 * the progress dialog. For those codes it opens the login web page; otherwise it shows a dialog
 * with the first non-null of alert, toast or message, falling back to a fixed text.
 */
package app.pay3

import cn.seltenix.baselibrary.model.RespDataBase
import app.check.Navigator
import android.content.Context
import app.exam.task.ExamTaskView
import cn.seltenix.baselibrary.dialog.DialogUtils2
import h5.WebShareHandler

/**
 * 登录过期/错误码处理器
 */
object LoginExpireHandler : WebShareHandler {

    /**
     * 检查响应码，如果是登录过期/错误，打开过期页面
     */
    fun handleResponseCode(respDataBase: RespDataBase<*>) {
        when (respDataBase.code) {
            "011", "user-001" -> {
                Navigator.openWeb(H5Config.Urls.LOGIN)
            }
        }
    }

    /**
     * Compares the raw string with the same two codes that handleResponseCode acts on.
     */
    override fun canHandle(msg: String?): Boolean = msg == "011" || msg == "user-001"

    override fun sendMessage(msg: String?) {
        DialogUtils2.showToast(msg)
    }

    /** A failed answer from the app server: login expiry opens the login page, else its message shows. */
    override fun <T> share(activity: Context?, respData: RespDataBase<T>?, view: ExamTaskView?) {
        // A null response is ignored before any UI work.
        respData ?: return
        app.util.AppContextHelper.runOnMainThread {
            DialogUtils2.dismissProgress()
            if (canHandle(respData.code)) handleResponseCode(respData)
            else DialogUtils2.showSimpleDialog(respData.alert ?: respData.toast ?: respData.message ?: "当前网络不太稳定哦~")
        }
    }
}
