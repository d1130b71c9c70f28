/*
 * Each message becomes one call on the task view: what picks the method, and arg1, arg2 and obj
 * supply its arguments. All calls run on the looper passed in. Nothing runs once the view is null
 * or finished, so late messages are dropped.
 */
package session

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.exam.task.ExamTaskView
import cn.seltenix.baselibrary.model.RespDataBase

/**
 * Main-looper handler that turns CallbackHandler's messages into calls on its task view:
 * 200 a successful response, 0 a failed one, 1 no response, 3 a failed request, 4 an error code
 * from the server; anything else goes to the view's handleMessage.
 */
class ExamSessionListener(private val loader: ExamTaskView?, looper: Looper) : Handler(looper) {
    /** The time of the last tick. */
    var tickTime = 0L

    override fun handleMessage(msg: Message) {
        val view = loader ?: return
        if (view.isFinished) return
        // obj is cast unchecked: 200 needs a non-null RespDataBase, 0 and 1 accept null, and 3 and
        // 4 take a nullable String; arg2 is read only for 4.
        @Suppress("UNCHECKED_CAST")
        when (msg.what) {
            200 -> view.showResult(msg.obj as RespDataBase<Any?>, msg.arg1)
            0, 1 -> view.updateItem(msg.obj as RespDataBase<Any?>?, false, msg.arg1)
            3 -> view.onOptionSelected(msg.arg1, msg.obj as String?)
            4 -> view.submitAnswer(msg.arg1, msg.arg2, msg.obj as String?)
            else -> view.handleMessage(msg)
        }
    }
}
