/*
 * Base of a screen's presenter that ties a screen to server requests. request shows the progress
 * dialog and posts through HttpClientHelper with this presenter's own CallbackHandler. The results
 * come back through the ExamTaskView methods, which this class funnels into onResponse, onSuccess,
 * onError and onNetworkError for subclasses to override. destroy detaches the screen and clears
 * the handler; attachActivity can set a screen again.
 */
package app.activity

import android.app.Activity
import android.os.Message
import app.exam.task.ExamTaskView
import app.http.CallbackHandler
import app.http.HttpClientHelper
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.IntPair
import cn.seltenix.baselibrary.model.RespDataBase
import java.lang.reflect.Type

/**
 * Presenter base of a screen: posts requests to the app server with a progress dialog; the
 * answers come back through CallbackHandler on the main thread (successful ones are also cached
 * in LocalCacheDao under this presenter and the request code) and go to the overridable
 * callbacks, for as long as the screen lives. Registered in ActivityRegistry under its screen.
 */
open class ActivityResource(activity: Activity) : ExamTaskView {
    protected var activity: Activity? = activity
    private val callbackHandler = CallbackHandler()

    init {
        callbackHandler.initHandler(this)
        // The registry lookup may yield null, and then the presenter is simply not registered.
        ActivityRegistry.getInstance()?.register(activity, this)
    }

    /** Posts the parameters to the URL; the response is parsed as the type (RespDataBase<String> when null). */
    fun request(url: String, params: HashMap<String, Any?>, type: Type?, requestCode: Int) {
        setLoading(true)
        HttpClientHelper.postWithType(url, params, type, requestCode, callbackHandler)
    }

    /** A parsed response arrived; it goes on to onSuccess. */
    open fun <T> onResponse(data: RespDataBase<T>, request: Int) {
        // The response's own success flag becomes the success argument, so onSuccess also receives
        // answers that the server marked as failed.
        onSuccess(data, data.success, request)
    }

    open fun <T> onSuccess(data: RespDataBase<T>?, success: Boolean, requestCode: Int) {
    }

    /** The server answered with an error code; true when handled, else onNetworkError follows. */
    open fun onError(requestCode: Int, resultCode: Int, result: String?): Boolean = false

    open fun onNetworkError(requestCode: Int, errorInfo: String?): Boolean = false

    override fun handleMessage(message: Message?): Boolean = false

    fun finishPage() {
        activity?.finish()
    }

    open fun destroy() {
        activity = null
        callbackHandler.clearHandler()
    }

    override fun <T> showResult(respData: RespDataBase<T>, index: Int) {
        onResponse(respData, index)
    }

    override fun <T> updateItem(respData: RespDataBase<T>?, append: Boolean, index: Int) {
        // A null response is reported as a network error with no message.
        if (respData != null) onResponse(respData, index) else onNetworkError(index, null)
    }

    override fun onOptionSelected(index: Int, data: String?): Boolean = onNetworkError(index, data)

    /**
     * onNetworkError runs only when onError returns false, so a subclass that handles the error
     * code stops the fallback.
     */
    override fun submitAnswer(index: Int, type: Int, data: String?): Boolean =
        onError(index, type, data) || onNetworkError(index, data)

    override fun setLoading(loading: Boolean) {
        if (loading) DialogUtils2.showProgress() else DialogUtils2.dismissProgress()
    }

    /** Where a successful response is cached: this presenter's page and the request code. */
    override fun <T> createTaskView(respData: RespDataBase<T>?, count: Int): IntPair = IntPair(javaClass.name.hashCode(), count)

    /**
     * True when no screen is attached or the screen is finishing: with activity null the safe call
     * yields null, and null != false is true.
     */
    override fun isFinished(): Boolean = activity?.isFinishing != false

    override fun attachActivity(activity: Activity?): Boolean {
        this.activity = activity
        return activity != null
    }

    override fun dismiss() = destroy()

    override fun isValidIndex(index: Int): Boolean = true

    override fun hasTask(id: Int): Boolean = false
}
