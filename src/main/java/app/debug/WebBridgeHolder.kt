/*
 * Holds one shared WebShareHandler that callers reach through obtain, which creates the holder
 * lazily, and drop through release, which clears both the handler and the holder. While no handler
 * is set, every forwarding method does nothing and canHandle reports false.
 */
package app.debug

import android.content.Context
import app.exam.task.ExamTaskView
import cn.seltenix.baselibrary.model.RespDataBase
import h5.WebShareHandler

/**
 * Web bridge controller.
 * Maintains the connection between native app and H5 web page.
 */
class WebBridgeHolder private constructor() {

    var bridge: WebShareHandler? = null

    fun canHandle(msg: String?): Boolean {
        return bridge != null && bridge!!.canHandle(msg)
    }

    fun sendMessage(msg: String?) {
        bridge?.sendMessage(msg)
    }

    fun <T> share(activity: Context?, respData: RespDataBase<T>?, view: ExamTaskView?) {
        bridge?.share(activity, respData, view)
    }

    companion object {
        var instance: WebBridgeHolder? = null
            private set

        /**
         * After release, the next obtain builds a fresh holder whose bridge stays null until it is
         * assigned again.
         */
        fun release() {
            if (instance != null) {
                instance!!.bridge = null
                instance = null
            }
        }

        fun obtain(): WebBridgeHolder? {
            if (instance == null) {
                instance = WebBridgeHolder()
            }
            return instance
        }
    }
}
