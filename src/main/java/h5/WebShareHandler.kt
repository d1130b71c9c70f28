/*
 * canHandle lets a caller ask before passing a message on. share gets the failed response along
 * with the screen's context and task view, and any of these may be null.
 */
package h5

import android.content.Context
import app.exam.task.ExamTaskView
import cn.seltenix.baselibrary.model.RespDataBase

/**
 * Takes the app server's answers that the screens don't handle themselves (failed responses).
 */
interface WebShareHandler {
    fun canHandle(msg: String?): Boolean

    fun sendMessage(msg: String?)

    fun <T> share(activity: Context?, respData: RespDataBase<T>?, view: ExamTaskView?)
}
