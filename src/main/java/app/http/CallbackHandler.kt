/*
 * Turns loading, timing, result and answer-check callbacks into Messages posted to a single
 * ExamSessionListener bound to the main looper, so they are handled on the UI thread. initHandler
 * must run first: it binds the ExamTaskView and creates the listener, and every callback does
 * nothing while handler is null. The what code tells events apart, and most messages carry the
 * section index in arg1. clearHandler drops any messages still pending.
 */
package app.http

import android.os.Looper
import android.os.Message
import app.db.LocalCacheDao
import app.exam.task.ExamTaskView
import app.exam.task.ProgressTaskListener as ResponseListener
import app.exam.task.TimedTaskListener as TaskListener
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase
import app.debug.DebugConfig
import session.ExamSessionListener

class CallbackHandler : ResponseListener, TaskListener {
    var loader: ExamTaskView? = null
    var handler: ExamSessionListener? = null
    var playing = false

    override fun isPlaying() = playing
    /**
     * Counts as finished when no loader is bound.
     */
    override fun isFinished(): Boolean = loader == null || loader?.isFinished == true

    /**
     * Repeated calls replace the loader, but the listener is created only once, with the loader
     * passed on that first call.
     */
    fun initHandler(loader: ExamTaskView?): ExamSessionListener? {
        this.loader = loader
        if (handler == null) {
            handler = ExamSessionListener(loader, Looper.getMainLooper())
        }
        return handler
    }

    fun clearHandler() {
        try {
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            if (DebugConfig.enabled) e.printStackTrace()
        }
    }

    override fun <T> onItemLoaded(response: RespDataBase<T>?, sectionIndex: Int) {
        onItemReady(response, null, sectionIndex)
    }

    override fun <T> onItemReady(response: RespDataBase<T>?, cacheKey: String?, sectionIndex: Int) {
        loader?.setLoading(false)
        // A null response is posted with what 1. A failed response keeps what at its default 0, so
        // the listener can tell the two cases apart.
        if (response == null) {
            val message = Message()
            message.arg1 = sectionIndex
            message.what = 1
            message.obj = response
            handler?.sendMessage(message)
        } else if (!response.success) {
            val message = Message()
            message.arg1 = sectionIndex
            message.obj = response
            handler?.sendMessage(message)
        } else {
            // Only responses flagged cache that come with a key are saved. A failure while
            // building or saving the entry is swallowed and shown in a dialog only when debugging
            // is on. The success message (what 200) is still sent.
            if (response.cache && cacheKey != null) {
                try {
                    val pair = loader?.createTaskView(response, sectionIndex)
                    pair?.let { LocalCacheDao.saveEntry(it.first, it.second, cacheKey) }
                } catch (e: Exception) {
                    if (DebugConfig.enabled) DialogUtils2.showMessageDialog("缓存异常", "" + e.message)
                }
            }
            val message = Message()
            message.what = 200
            message.obj = response
            message.arg1 = sectionIndex
            handler?.sendMessage(message)
        }
    }

    override fun onTick(time: Long, interval: Long) {
        // tickTime is set before posting, so when the listener handles what 1001 it sees the
        // latest time alongside the interval in obj.
        handler?.tickTime = time
        val message = Message()
        message.obj = interval
        message.what = 1001
        handler?.sendMessage(message)
    }

    override fun onResult(resultCode: Int, message: String?, sectionIndex: Int) {
        loader?.setLoading(false)
        val msg = Message()
        msg.arg1 = sectionIndex
        msg.what = 3
        msg.obj = message
        handler?.sendMessage(msg)
    }

    override fun checkAnswer(userId: Int, sectionIndex: Int, uploadType: String?): Boolean {
        loader?.setLoading(false)
        val msg = Message()
        // Unlike the other messages, arg1 holds the user id here, and the section index moves to
        // arg2.
        msg.arg1 = userId
        msg.arg2 = sectionIndex
        msg.what = 4
        msg.obj = uploadType
        handler?.sendMessage(msg)
        // Always returns false once the what-4 message is posted.
        return false
    }

    companion object {
        const val DEFAULT_CODE = "011"
        const val DEFAULT_USER_ID = "user-001"
    }
}
