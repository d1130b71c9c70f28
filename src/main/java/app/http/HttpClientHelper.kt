/*
 * Sends the app's HTTP requests with OkHttp and turns each response into listener callbacks. GET
 * and POST calls move themselves to a background thread and run synchronously there; uploads and
 * downloads queue asynchronous calls whose results arrive in the nested Callback classes. Most
 * requests share one lazily created client, and uploads derive a copy of it with a longer write
 * timeout. Responses are unquoted where needed, must start with "{", and are then parsed and
 * routed by listener type. Failures become numeric codes plus the fixed network message, with a
 * debug dialog when DebugConfig is enabled.
 */
package app.http

import android.app.Activity
import android.graphics.Bitmap
import app.debug.BackgroundExecutor
import app.debug.DebugConfig
import app.debug.WebBridgeHolder
import app.exam.task.BaseTaskListener
import app.exam.task.ExamTaskListener
import app.exam.task.ProgressTaskListener
import app.exam.task.TaskCallback
import app.exam.task.TimedTaskListener
import app.activity.ActivityHolder
import app.util.AppContextHelper
import util.ImageFileHelper
import app.util.JsonUtilsKt as JsonUtil
import app.util.Log2
import app.log.AppLog
import logging.DebugLog
import okio.Buffer
import okio.BufferedSink
import okio.Okio
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase
import cn.seltenix.baselibrary.model.UserSession
import toast.ToastUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.apache.commons.lang3.StringEscapeUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException

object HttpClientHelper {
    /**
     * Created by whichever request method runs first and reused by every later GET, POST and
     * upload. Downloads build their own client instead.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * With alwaysNotify the listener always gets onResult. Otherwise a ProgressTaskListener gets
     * checkAnswer unless it has already finished, and any other listener gets onResult only while
     * the captured activity is still alive.
     */
    private fun dispatchRequestError(alwaysNotify: Boolean, code: Int, tag: Int, activity: Activity?, listener: BaseTaskListener) {
        if (alwaysNotify) listener.onResult(code, "当前网络不太稳定哦~", tag)
        else if (listener is ProgressTaskListener) {
            if (listener.isFinished()) return
            else listener.checkAnswer(tag, code, "当前网络不太稳定哦~")
        } else if (ActivityHolder.instance.isActivityAlive(activity)) listener.onResult(code, "当前网络不太稳定哦~", tag)
    }

    /**
     * Used for exceptions, which carry no HTTP status, so 400 stands in as the code reported to
     * listeners.
     */
    private fun dispatchDefaultError(alwaysNotify: Boolean, tag: Int, activity: Activity?, listener: BaseTaskListener) {
        dispatchRequestError(alwaysNotify, 400, tag, activity, listener)
    }

    /**
     * Wraps the JSON envelope in a "data" form field next to a millisecond "ts" field. The
     * "ticket" field is added only when the session token is longer than 8 characters.
     */
    private fun buildFormBody(params: MutableMap<String, Any?>?): RequestBody {
        val ts = System.currentTimeMillis()
        val dataStr = buildJsonParams(params)
        val builder = FormBody.Builder().add("data", dataStr).add("ts", ts.toString())
        // 添加 ticket 参数
        val ticket = UserSession.instance?.getToken()
        if (!ticket.isNullOrEmpty() && ticket.length > 8) builder.add("ticket", ticket)
        return builder.build()
    }

    /**
     * Sends the same envelope as buildFormBody, but as a raw UTF-8 JSON body rather than form
     * fields.
     */
    private fun buildJsonBody(params: MutableMap<String, Any?>?): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), buildJsonParams(params))
    }

    /**
     * The params always sit under "p" with an empty "m". For example {id=3} gives
     * {"p":{"id":3},"m":""}. A null or empty map, or a map the serializer rejects, gives
     * {"p":{},"m":""}.
     */
    fun buildJsonParams(params: MutableMap<String, Any?>?): String {
        val dataStr = if (params.isNullOrEmpty()) "{\"p\":{},\"m\":\"\"}"
        else {
            val paramsJson = JsonUtil.toJsonOrNull(params) ?: "{}"
            "{\"p\":$paramsJson,\"m\":\"\"}"
        }
        return dataStr
    }

    /**
     * The body streams the file and reports each written chunk to listener.onTick.
     */
    fun createProgressRequestBody(file: File, listener: TimedTaskListener): RequestBody {
        return ProgressRequestBody(file, listener)
    }

    /**
     * Uses tag 0 and no target type, so an ExamTaskListener receives only the raw body string.
     */
    fun get(getUrl: String, paramsInMap: MutableMap<String, Any?>?, listener: ExamTaskListener?) {
        doGet(getUrl, paramsInMap, null, 0, listener)
    }

    /**
     * If called on the main thread, it re-enters itself on BackgroundExecutor, so every step below
     * runs on a worker thread and execute() blocks only that thread.
     */
    private fun doGet(getUrl: String, paramsInMap: MutableMap<String, Any?>?, type: Type?, tag: Int, listener: BaseTaskListener?) {
        // 在主线程时转到后台线程执行
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { doGet(getUrl, paramsInMap, type, tag, listener) }
        // The activity is captured before the request so that error dispatch can later check
        // whether it is still alive.
        val activity = ActivityHolder.instance.currentActivity
        val sb = StringBuilder(getUrl)
        // Each pair is appended as key=value& and the trailing "&" is then deleted. Values use
        // toString() and are not URL-encoded. For example, "a/b" with {x=1, y=2} gives
        // "a/b?x=1&y=2", and "a?z=0" gives "a?z=0&x=1&y=2".
        if (!paramsInMap.isNullOrEmpty()) {
            if (getUrl.contains("?")) sb.append("&") else sb.append("?")
            for ((key, value) in paramsInMap) sb.append(key).append("=").append(value).append("&");sb.deleteCharAt(sb.length - 1)
        }
        val reqUrl = sb.toString()
        // 校验：检查 tag 值是否在约定范围(5000-6000)，与文件上传冲突
        if (tag in 5000..5999) return AppContextHelper.runOnMainThread { reportDebugError("Tag值不在约定范围(5000-6000),请检查您的代码") }
        // In this case the method returns before any request is made, and the listener is never
        // called.
        if (AppContextHelper.isRestricted() && DebugConfig.shouldBlock()) return

        if (okHttpClient == null) {
            okHttpClient = HttpClientUtil.createClient()
        }

        var responseBody: ResponseBody? = null
        try {
            val urlObj = HttpClientUtil.parseHttpUrl(reqUrl)
            val request = HttpClientUtil.buildGetRequest(urlObj)
            // This is a synchronous call, and it is allowed because of the background hop at the
            // top of the method.
            val response = okHttpClient?.newCall(request)?.execute()
            // With no listener the request is still sent, but the response is dropped. The finally
            // block does not close it, because responseBody is still null at this point.
            if (listener == null) return
            reqUrl.contains("advert") // 判断结果未被使用
            // A finished progress listener is left silent. Otherwise the method shows the debug
            // dialog and reports the HTTP status. A null response reaches no listener at all.
            if (response == null || !response.isSuccessful) {
                val errStr = "reqUrl:$reqUrl responseCode:${response?.code()}"
                if (listener is ProgressTaskListener && listener.isFinished()) return
                reportDebugError(errStr)
                if (response != null) dispatchRequestError(false, response.code(), tag, activity, listener)
                return
            }
            //请求成功
            if (listener is ProgressTaskListener && listener.isFinished()) return
            // string() reads the entire body into memory. The finally block closes it.
            responseBody = response.body()
            var result = responseBody?.string()
            AppLog.INSTANCE.appendLog(reqUrl)
            // Some servers return the JSON as a quoted Java string. For example, "{\"a\":1}" in
            // quotes becomes {"a":1} once the quotes are stripped and the escapes are removed.
            if (result != null && result.startsWith("\"") && result.endsWith("\"")) result = StringEscapeUtils.unescapeJava(result.substring(1, result.length - 1))
            // Any non-null body that is not a JSON object is reported to the listener as code 500.
            // A null body passes through to the parser.
            if (result != null && !result.startsWith("{")) {
                reportDebugError("url:$reqUrl\nresult:$result")
                listener.onResult(500, "当前网络不太稳定哦~", tag)
                return
            }
            // Each listener type gets its own callback. An ExamTaskListener receives the raw
            // string through onFailure, and the others receive the parsed result along with the
            // tag.
            when (listener) {
                is ProgressTaskListener -> {
                    val localResult = JsonUtil.fromJsonResponse<Any>(result, type)
                    if (!listener.isFinished()) {
                        if (paramsInMap != null) {
                            // While the listener is playing, the caller's param map is attached to
                            // the result. Otherwise the caller's map is cleared, so callers must
                            // not reuse it after this call.
                            if (listener.isPlaying()) localResult?.reqParamMap = paramsInMap else paramsInMap.clear()
                        }
                        listener.onItemReady(localResult, result, tag)
                    }
                }
                is ExamTaskListener -> listener.onFailure(result)
                is TimedTaskListener -> listener.onItemLoaded(JsonUtil.fromJsonResponse<Any>(result, type), tag)
            }
        } catch (e: SSLHandshakeException) {
            // reportDebugError always returns true, so the listener is always given the default
            // 400 error.
            val errStr = "reqUrl:$reqUrl ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(false, tag, activity, listener)
        } catch (e: Throwable) {
            val errStr = "reqUrl:$reqUrl ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(false, tag, activity, listener)
        } finally {
            // Runs on every path, including the early returns after the body has been read.
            responseBody?.close()
        }
    }

    /**
     * Posts a JSON envelope like doPost, but it performs no tag range check and no
     * ProgressTaskListener param handling. It also removes any HTML tail from the body before
     * parsing.
     */
    fun postLogin(url: String, paramsInMap: MutableMap<String, Any?>?, type: Type?, tag: Int, listener: BaseTaskListener?) {
        // 在主线程时转到后台线程执行
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { postLogin(url, paramsInMap, type, tag, listener) }
        val activity = ActivityHolder.instance.currentActivity
        if (okHttpClient == null) {
            okHttpClient = HttpClientUtil.createClient()
        }

        // The body is built before the try block, so a serialization problem there does not reach
        // the listener.
        val body = buildJsonBody(paramsInMap)

        var responseBody: ResponseBody? = null
        try {
            val request = HttpClientUtil.createRequest(url, body)
            val response = okHttpClient?.newCall(request)?.execute()

            if (listener == null) return
            // Failures never set alwaysNotify, so a non-progress listener hears about them only
            // while its activity is alive.
            if (response == null || !response.isSuccessful) {
                reportDebugError("reqUrl:$url responseCode:${response?.code()}".trimIndent())
                if (response != null) dispatchRequestError(false, response.code(), tag, activity, listener)
                return
            }//服务器返回失败
            //请求成功
            if (AppContextHelper.isActivityDetached(activity)) return
            // A finished progress listener is skipped before the body is read, which leaves the
            // body unread.
            if (listener is ProgressTaskListener && listener.isFinished()) return

            responseBody = response.body()
            var s = responseBody?.string()
            AppLog.INSTANCE.appendLog("登录接口$url")
            if (s != null) {
                // 截去返回内容中 <style> 和 <script> 及其后的部分
                val styleIndex = s.indexOf("<style>")
                // The body is cut at the first <style>, then at the first <script>. For example,
                // {"a":1}<style>x</style> becomes {"a":1}. The unquoting step runs only after this
                // cut.
                if (styleIndex != -1) s = s.substring(0, styleIndex)
                val scriptIndex = s.indexOf("<script>")
                if (scriptIndex != -1) s = s.substring(0, scriptIndex)
                if (s.startsWith("\"") && s.endsWith("\"")) s = StringEscapeUtils.unescapeJava(s.substring(1, s.length - 1))
            }
            // A null body or a non-object body falls through to the 500 branch below.
            if (s != null && s.startsWith("{")) {
                when (listener) {
                    is ProgressTaskListener -> {
                        val localResult = JsonUtil.fromJsonResponse<Any>(s, type)
                        if (!listener.isFinished()) listener.onItemReady(localResult, s, tag)
                    }
                    is ExamTaskListener -> listener.onFailure(s)
                    is TimedTaskListener -> listener.onItemLoaded(JsonUtil.fromJsonResponse<Any>(s, type), tag)
                }
            } else {
                reportDebugError("url:$url\nresult:$s")
                listener.onResult(500, "当前网络不太稳定哦~", tag)
            }
        } catch (e: SSLHandshakeException) {
            val errStr = "reqUrl:$url ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(false, tag, activity, listener)
        } catch (e: Throwable) {
            val errStr = "reqUrl:$url ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(false, tag, activity, listener)
        } finally {
            responseBody?.close()
        }
    }

    /**
     * Uses alwaysNotify = true, so failures reach the listener even after its activity is gone.
     * The raw body is passed through onFailure.
     */
    fun post(postUrl: String, paramsInMap: MutableMap<String, Any?>?, listener: ExamTaskListener?) {
        doPost(postUrl, paramsInMap, null, 0, true, listener)
    }

    /**
     * Uses alwaysNotify = false, so errors and successes are dropped once the captured activity
     * has detached.
     */
    fun postWithType(postUrl: String, paramsInMap: MutableMap<String, Any?>?, type: Type?, tag: Int, listener: BaseTaskListener?) {
        doPost(postUrl, paramsInMap, type, tag, false, listener)
    }

    /**
     * Tags 5000–5999 are reserved for uploads. If one arrives here, only a debug dialog is shown
     * and no request is made.
     */
    private fun doPost(postUrl: String, paramsInMap: MutableMap<String, Any?>?, type: Type?, tag: Int, alwaysNotify: Boolean, listener: BaseTaskListener?) {
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { doPost(postUrl, paramsInMap, type, tag, alwaysNotify, listener) }
        // 校验：检查 tag 值是否在约定范围(5000-6000)，与文件上传冲突
        if (tag in 5000..5999) return AppContextHelper.runOnMainThread { reportDebugError("Tag值与文件上传约定值范围(5000-6000)冲突,请检查您的代码") }

        val activity = ActivityHolder.instance.currentActivity
        if (okHttpClient == null) {
            okHttpClient = HttpClientUtil.createClient()
        }

        // The JSON body is built from the caller's map before it may be attached to the result or
        // cleared further down.
        val body = buildJsonBody(paramsInMap)

        var responseBody: ResponseBody? = null
        try {
            val request = HttpClientUtil.createRequest(postUrl, body)
            val response = okHttpClient?.newCall(request)?.execute()

            if (listener == null) return  // 无 listener，无法回报
            if (postUrl.contains("advert")) Log2.logError("advert")
            // A finished progress listener gets nothing. A null response produces only the debug
            // dialog. Otherwise the status code goes through dispatchRequestError using this
            // call's alwaysNotify.
            if (response == null || !response.isSuccessful) {
                val errStr = "reqUrl:$postUrl responseCode:${response?.code()}"
                if (listener is ProgressTaskListener && listener.isFinished()) return
                reportDebugError(errStr)
                if (response == null) return
                return dispatchRequestError(alwaysNotify, response.code(), tag, activity, listener)
            }//服务器返回失败
            //请求成功
            if (!alwaysNotify && AppContextHelper.isActivityDetached(activity)) return
            // Checked before the body is read, so the body of a listener that has already finished
            // is never consumed.
            if (listener is ProgressTaskListener) if (listener.isFinished()) return

            responseBody = response.body()
            var s = responseBody?.string()
            AppLog.INSTANCE.appendLog(postUrl)
            Log2.logError("请求地址-${postUrl}返回结果:$s")
            // Applies the same quote stripping as doGet. The log line above records the raw body,
            // before this step runs.
            if (s != null && s.startsWith("\"") && s.endsWith("\"")) s = StringEscapeUtils.unescapeJava(s.substring(1, s.length - 1))
            if (s != null && !s.startsWith("{")) {
                reportDebugError("url:$postUrl\nresult:$s")
                listener.onResult(500, "当前网络不太稳定哦~", tag)
                return
            }
            // An ExamTaskListener gets the raw string here, before any parsing, so the success
            // flag does not affect it.
            if (listener is ExamTaskListener) return listener.onFailure(s)
            val localResult = JsonUtil.fromJsonResponse<Any>(s, type)
            // A result that is missing or has success not true is handed to WebBridgeHolder with
            // the application context instead of going to the listener. The listener is never
            // told.
            if (localResult?.success != true) {
                WebBridgeHolder.instance?.share(AppContextHelper.appContext!!, localResult, null)
                return
            }
            // A TimedTaskListener gets a freshly parsed result. Any other non-progress listener
            // gets nothing.
            if (listener !is ProgressTaskListener) return if (listener is TimedTaskListener) listener.onItemLoaded(JsonUtil.fromJsonResponse<Any>(s, type), tag) else Unit
            // The body is parsed again, so the object that gets reqParamMap is separate from the
            // one checked above.
            val itemResult = JsonUtil.fromJsonResponse<Any>(s, type)
            if (listener.isFinished()) return
            // Applies the same rule as doGet: the caller's map is attached to the result while the
            // listener is playing, and cleared otherwise.
            if (paramsInMap != null) {
                if (listener.isPlaying()) itemResult?.reqParamMap = paramsInMap
                else paramsInMap.clear()
            }
            listener.onItemReady(itemResult, s, tag)
        } catch (e: SSLHandshakeException) {
            val errStr = "reqUrl:$postUrl ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(alwaysNotify, tag, activity, listener)
        } catch (e: Throwable) {
            val errStr = "reqUrl:$postUrl ${e.message}".trimIndent()
            if (reportDebugError(errStr)) if (listener != null) dispatchDefaultError(alwaysNotify, tag, activity, listener)
        } finally {
            responseBody?.close()
        }
    }

    /**
     * Always returns true, which is why callers can chain on its result. The dialog is posted to
     * the main thread only when DebugConfig.enabled is set.
     */
    private fun reportDebugError(remark: String) = true.also { if (DebugConfig.enabled) AppContextHelper.runOnMainThread { DialogUtils2.showMessageDialog("当前网络不太稳定哦~", remark) } }

    //...上传/下载...
    fun uploadBitmap(httpUrl: String, params: MutableMap<String, Any?>?, type: Type?, bitmap: Bitmap, tag: Int, listener: TimedTaskListener?) {
        // Uploads must use tags 5000–5999. The check runs before the thread hop, so a bad tag is
        // rejected on the caller's thread.
        if (tag !in 5000..5999) return AppContextHelper.runOnMainThread { reportDebugError("Tag值不在约定范围(5000-6000),请检查您的代码") }
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { uploadBitmap(httpUrl, params, type, bitmap, tag, listener) }
        // When a user id exists, it is added as a query parameter. For example, with id 7, "h/u"
        // becomes "h/u?uid=7" and "h/u?a=1" becomes "h/u?a=1&uid=7".
        val uid = UserSession.getCurrentUserId()
        val finalUrl = if (uid != null) {
            if (httpUrl.contains("?")) {
                "$httpUrl&uid=$uid"
            } else {
                "$httpUrl?uid=$uid"
            }
        } else {
            httpUrl
        }
        // This shadows the parameter. When the caller passes a map, the ticket is written into
        // that same map.
        val params = params ?: HashMap<String, Any?>()
        val it = UserSession.instance
        val ticket = it?.getToken()
        if (ticket != null && ticket.length > 8) {
            params["ticket"] = ticket
        }
        try {
            if (okHttpClient == null) {
                okHttpClient = HttpClientUtil.createClient()
            }
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // Entries with null values are skipped. Every other value becomes a text part through
            // toString().
            for (key in params.keys) {
                val value = params[key] ?: continue
                builder.addFormDataPart(key, value.toString())
            }
            // The bitmap is always sent as PNG under the form field "file" with the fixed file
            // name "image.png".
            builder.addFormDataPart("file", "image.png", BitmapRequestBody(bitmap, Bitmap.CompressFormat.PNG))
            val body = builder.build()
            val request = HttpClientUtil.createRequest(finalUrl, body)
            AppLog.INSTANCE.appendLog("bitmap上传$finalUrl")
            // The derived client shares the base client's configuration and pool, but allows 50
            // seconds for writes.
            val uploadClient = okHttpClient?.newBuilder()?.writeTimeout(50L, TimeUnit.SECONDS)?.build()
            // The call is queued asynchronously, so this method returns at once. The result
            // arrives in BitmapUploadCallback on an OkHttp thread.
            uploadClient?.newCall(request)?.enqueue(BitmapUploadCallback(finalUrl, params, type, bitmap, tag, listener))
        } catch (e: Throwable) {
            // This catches only failures while building or queuing the request. Network failures
            // go to the callback's onFailure instead.
            listener?.onResult(404, "", tag)
        }
    }
    /**
     * Follows the same flow as uploadBitmap, but streams a file from disk and reports write
     * progress through the listener.
     */
    fun uploadFile(httpUrl: String, params: MutableMap<String, Any?>?, type: Type?, fileItemName: String?, filePath: String?, imageOption: Int, tag: Int, listener: TimedTaskListener?) {
        if (tag !in 5000..5999) return AppContextHelper.runOnMainThread { reportDebugError("Tag值不在约定范围(5000-6000),请检查您的代码") }
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { uploadFile(httpUrl, params, type, fileItemName, filePath, imageOption, tag, listener) }
        // With no path or no listener, the method only dismisses the progress dialog, and no
        // callback fires.
        if (filePath == null || listener == null) return DialogUtils2.dismissProgress()
        val uid = UserSession.getCurrentUserId()
        val finalUrl = if (uid != null) {
            if (httpUrl.contains("?")) {
                "$httpUrl&uid=$uid"
            } else {
                "$httpUrl?uid=$uid"
            }
        } else {
            httpUrl
        }
        val params = params ?: HashMap<String, Any?>()
        val it = UserSession.instance
        val ticket = it?.getToken()
        if (ticket != null && ticket.length > 8) {
            params["ticket"] = ticket
        }
        var file = File(filePath)
        // A missing file or a directory produces only a toast. The listener is not called.
        if (!file.exists()) return AppContextHelper.runOnMainThread { ToastUtils.show("文件上传失败") }
        if (file.isDirectory) return AppContextHelper.runOnMainThread { ToastUtils.show("文件上传失败") }
        // Taken together with the next line, a null or blank item name resolves to the file's own
        // name, and any other name is kept. For example, null with "/x/a.png" gives "a.png".
        var fileName = if (fileItemName == null) "file" else if ("" == fileItemName.trim { it <= ' ' }) file.name else fileItemName
        fileName = if (fileItemName == null) file.name else fileName
        // A name without a dot gets ".jpg", or ".mp4" if it contains "video". In the .jpg case,
        // ImageFileHelper may supply a different path to upload, and the original path is kept
        // when it returns null or the same path.
        if (!fileName.contains(".")) {
            if (!fileName.contains("video")) {
                fileName += ".jpg"
                val path = ImageFileHelper.resolve(filePath, imageOption).takeIf { it != null && it != filePath } ?: filePath
                file = File(path)
            } else {
                fileName += ".mp4"
            }
        }
        try {
            if (okHttpClient == null) {
                okHttpClient = HttpClientUtil.createClient()
            }
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            for (key in params.keys) {
                val value = params[key] ?: continue
                builder.addFormDataPart(key, value.toString())
            }
            // The part's file name comes from the uploaded file's own name, URL-encoded. For
            // example, "my pic.jpg" becomes "my+pic.jpg". The fileName derived above reaches only
            // the callback.
            builder.addFormDataPart("file", URLEncoder.encode(file.name, "UTF-8"), ProgressRequestBody(file, listener))
            val body = builder.build()
            val request = HttpClientUtil.createRequest(finalUrl, body)
            AppLog.INSTANCE.appendLog("文件上传$finalUrl")
            val uploadClient = okHttpClient?.newBuilder()?.writeTimeout(50L, TimeUnit.SECONDS)?.build()
            // The response is handled asynchronously by FileUploadCallback with the same listener
            // and tag.
            uploadClient?.newCall(request)?.enqueue(FileUploadCallback(finalUrl, params, type, fileName, filePath, imageOption, tag, listener))
        } catch (e: Throwable) {
            // Only errors raised while building or queuing the request land here, and they are
            // reported as 404.
            listener.onResult(404, "", tag)
        }
    }
    //文件下载
    fun downloadFile(httpUrl: String?, tag: Int, dirPath: String?, fileName: String?, callback: TaskCallback?) {
        // Any missing argument ends the call silently, and the callback is never invoked.
        if (httpUrl == null || dirPath == null || fileName == null) return
        if (AppContextHelper.isMainThread()) return BackgroundExecutor.execute { downloadFile(httpUrl, tag, dirPath, fileName, callback) }
        // If the target directory cannot be created, the user sees a toast and the callback is not
        // called.
        val dir = File(dirPath)
        if (!dir.exists()) {
            val success = dir.mkdirs()
            if (!success) return AppContextHelper.runOnMainThread { ToastUtils.show("当前网络不太稳定哦~") }
        }
        val startTime = System.currentTimeMillis()//开始时间
        // A fresh default client is used, with its default timeouts, instead of the shared client.
        // The "Connection: close" header asks the server not to keep the connection alive.
        val client = OkHttpClient()
        val request = Request.Builder().url(httpUrl).addHeader("Connection", "close").build()
        AppLog.INSTANCE.appendLog("文件下载$httpUrl")
        // 开启异步线程来执行
        client.newCall(request).enqueue(FileDownloadCallback(callback, tag, dir, fileName, startTime, dirPath))
    }

    /**
     * Streams the file as application/octet-stream and reports progress while OkHttp writes the
     * multipart body.
     */
    class ProgressRequestBody(private val file: File, private val listener: TimedTaskListener) : RequestBody() {
        override fun contentType(): MediaType? {
            return MediaType.parse("application/octet-stream")
        }

        /**
         * Copies the file in 2048-byte chunks and calls onTick(total length, bytes so far) after
         * each one. For example, a 5000-byte file ticks at 2048, 4096 and 5000. Read errors are
         * printed and swallowed, so the body ends short.
         */
        override fun writeTo(sink: BufferedSink) {
            try {
                val source = Okio.source(file)
                val buf = Buffer()
                val len = contentLength()
                var total: Long = 0
                var read: Long
                while (source.read(buf, 2048L).also { read = it } != -1L) {
                    sink.write(buf, read)
                    total += read
                    listener.onTick(len, total)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The declared length is the file size at the moment this is read, and it is also the
         * total passed to onTick.
         */
        override fun contentLength(): Long {
            return file.length()
        }
    }
    // 位图上传回调类
    class BitmapUploadCallback(
        private val urlStr: String,
        private val params: MutableMap<String, Any?>,
        private val type: Type?,
        private val bitmap: Bitmap,
        private val tag: Int,
        private val listener: TimedTaskListener?
    ) : Callback {
        /**
         * Runs on an OkHttp thread. A successful response with a JSON object body is parsed and
         * passed to onItemLoaded. A null or non-object body gives 500. A non-success response
         * passes its HTTP status with an empty message.
         */
        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                val result = response.body()?.string()
                if (result == null || !result.startsWith("{")) {
                    listener?.onResult(500, "当前网络不太稳定哦~", tag)
                    return
                }
                val localResult = JsonUtil.fromJsonResponse<Any>(result, type)
                listener?.onItemLoaded(localResult, tag)
                return
            }
            listener?.onResult(response.code(), "", tag)
        }
        /**
         * Connection and IO failures are all reported as 404 with an empty message.
         */
        override fun onFailure(call: Call, e: IOException) {
            listener?.onResult(404, "", tag)//传入错误码404
        }
    }
    // 文件上传回调类
    class FileUploadCallback(
        private val urlStr: String,
        private val params: MutableMap<String, Any?>,
        private val type: Type?,
        private val fileName: String,
        private val filePath: String,
        private val imageOption: Int,
        private val tag: Int,
        private val listener: TimedTaskListener
    ) : Callback {
        /**
         * Uses the same result rules as BitmapUploadCallback, but the listener here is non-null,
         * so every outcome reaches it.
         */
        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                val result = response.body()?.string()
                if (result == null || !result.startsWith("{")) {
                    listener.onResult(500, "当前网络不太稳定哦~", tag)
                    return
                }
                val localResult = JsonUtil.fromJsonResponse<Any>(result, type)
                listener.onItemLoaded(localResult, tag)
                return
            }
            listener.onResult(response.code(), "", tag)
        }
        /**
         * Connection and IO failures are all reported as 404 with an empty message.
         */
        override fun onFailure(call: Call, e: IOException) {
            listener.onResult(404, "", tag)//传入错误码404
        }
    }
    // 文件下载回调类
    class FileDownloadCallback(
        private val callback: TaskCallback?,
        private val requestCode: Int,
        private val dir: File,
        private val fileName: String,
        private val startTime: Long,
        private val dirPath: String
    ) : Callback {
        /**
         * Writes the response body to dir/fileName in 2048-byte reads. It reports progress while
         * writing and the final absolute path at the end.
         */
        override fun onResponse(call: Call, response: Response) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                // The response is closed before the status is reported, so no stream is opened on
                // this path.
                if (!response.isSuccessful) {
                    response.close()
                    callback?.onResult(response.code(), "当前网络不太稳定哦~", requestCode)
                    return
                }
                val buf = ByteArray(2048)
                inputStream = response.body()?.byteStream()
                // A missing body falls back to a length of 1, so the division below never uses a
                // null value.
                val fileLength = response.body()?.contentLength() ?: 1L
                val outputFile = File(dir, fileName) // 保存的文件路径
                outputStream = FileOutputStream(outputFile)
                var lastProgress = 0
                if (inputStream != null) {
                    var sum: Long = 0
                    var len: Int
                    while (inputStream.read(buf).also { len = it } != -1) {
                        outputStream.write(buf, 0, len)
                        sum += len.toLong()
                        // The integer percentage of the total. For example, 2048 of 10000 bytes
                        // gives 20, and 4096 gives 40.
                        val progress = (sum * 1.0f / fileLength * 100).toInt()
                        DebugLog.log("文本本地下载 - download progress%s", progress)
                        // onProgress fires only when the integer percent rises. Repeated chunks
                        // within the same percent stay silent.
                        if (progress > lastProgress) {
                            callback?.onProgress(fileLength, sum)
                        }
                        lastProgress = progress
                    }
                }
                // Flushed before success is reported. The stream itself is closed in the finally
                // block.
                outputStream.flush()
                Log2.logError("文本本地下载 - download success")
                val completedTime = System.currentTimeMillis() - startTime
                DebugLog.log("文本本地下载 - download totalTime=%s", completedTime)
                // The success path is rebuilt from dirPath and fileName, and it names the same
                // file as outputFile.
                callback?.onStateChanged(File(dirPath, fileName).absolutePath, requestCode)
            } catch (e: Exception) {
                // Any exception while writing, such as a failed FileOutputStream, is reported as
                // 400.
                callback?.onResult(400, "当前网络不太稳定哦~", requestCode)
                e.printStackTrace()
            } finally {
                // Each stream is closed separately, so a failure closing one still lets the other
                // close.
                try {
                    inputStream?.close()
                } catch (e: IOException) {//keep silence
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {//keep silence
                }
            }
        }
        /**
         * Connection failures are reported as 400 with the fixed network message and are also
         * logged.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback?.onResult(400, "当前网络不太稳定哦~", requestCode)
            e.printStackTrace()
            Log2.logError("文本本地下载 - download failed")
        }
    }
}
