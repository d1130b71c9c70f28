/*
 * Keeps one shared pair of object storage clients, one for downloads and one for uploads, each
 * built from a temporary credential token fetched over HTTP. Upload preparation always clears the
 * upload client, so every upload goes through requestUploadToken, which parses the token, builds
 * the client in initUploadClient and hands the client, endpoint and bucket to the caller.
 * Downloads reuse a cached client for five minutes; when it is missing or expired, startDownload
 * fetches a token the same way, builds a download client from the stored uploadToken and then
 * calls itself again. Both paths move off the main thread before any work starts.
 */
package app.oss

import com.alibaba.sdk.android.oss.OSS as ClientApi
import app.client.ClientFacade
import app.debug.BackgroundExecutor
import app.debug.DebugConfig
import app.exam.support.ExamFileUtils
import app.exam.task.ExamTaskListener
import app.http.HttpClientHelper
import app.log2.ApiEndpoints
import app.log2.ExamBridge
import app.util.AppContextHelper
import app.util.JsonUtilsKt
import app.fenrezo.db.FenreZoLogDao
import cn.seltenix.baselibrary.model.RespDataBase
import com.google.gson.reflect.TypeToken
import oss.auth.StaticTokenProvider
import com.alibaba.sdk.android.oss.common.OSSLog
import org.apache.commons.lang3.StringUtils
import java.util.HashMap

/**
 * OSS客户端管理器
 */
class OssClientManager {
    val tag: String = "0L"
    /**
     * The clients and tokens are shared by every caller of the singleton, and each one is replaced
     * whenever a new token arrives.
     */
    var downloadClient: ClientApi? = null
    var uploadClient: ClientApi? = null
    /**
     * Times are in milliseconds from System.currentTimeMillis. A value of 0 marks a reset, so the
     * next age check always treats the token as expired.
     */
    var downloadTokenTime: Long = 0
    var uploadTokenTime: Long = 0
    var downloadToken: OssToken? = null
    var uploadToken: OssToken? = null

    /**
     * upload receives the ready client with the token's endpoint and bucket. onRequestFailed is
     * called when the token request fails or no client can be built.
     */
    interface UploadCallback {
        fun upload(client: ClientApi?, endpoint: String, bucket: String)
        fun onRequestFailed()
    }

    interface DownloadCallback {
        fun onSuccess(client: ClientApi, endpoint: String, bucket: String)
        fun onFailure()
    }

    /**
     * 准备下载客户端
     */
    fun prepareDownload(callback: DownloadCallback, str: String) {
        // A download client is dropped once more than 300000 ms (5 minutes) have passed since
        // downloadTokenTime, so startDownload then fetches a new token.
        if (System.currentTimeMillis() - downloadTokenTime > 300000) {
            downloadClient = null
        }
        // On the main thread the call is handed to BackgroundExecutor, so startDownload and its
        // token request run off the main thread.
        if (AppContextHelper.isMainThread()) {
            BackgroundExecutor.execute(Runnable {
                startDownload(callback, str)
            })
        } else {
            startDownload(callback, str)
        }
    }

    /**
     * Succeeds at once when both downloadClient and downloadToken are set; otherwise it fetches a
     * token and builds the client through initDownloadClient first.
     */
    fun startDownload(callback: DownloadCallback, str: String) {
        val c = downloadClient
        if (c != null) {
            val token = downloadToken
            if (token != null) {
                callback.onSuccess(c, token.endpoint, token.bucket)
                return
            }
        }
        // No download client yet: fetch the STS token the way uploads do and build the client.
        requestUploadToken(object : UploadCallback {
            override fun upload(client: ClientApi?, endpoint: String, bucket: String) {
                val token = uploadToken
                // uploadToken here is the token that initUploadClient stored during
                // requestUploadToken. On success the time is stamped and the recursive call finds
                // both downloadClient and downloadToken set, so it calls onSuccess and returns
                // instead of fetching again.
                if (token != null && initDownloadClient(token)) {
                    downloadTokenTime = System.currentTimeMillis()
                    startDownload(callback, str)
                } else {
                    notifyDownloadFailure(callback, str)
                }
            }

            override fun onRequestFailed() = notifyDownloadFailure(callback, str)
        }, str)
    }

    /**
     * 准备上传客户端
     */
    fun prepareUpload(callback: UploadCallback, str: String) {
        // Because the client is cleared first, the check below finds null on this path and
        // requestUploadToken runs, so each upload gets a freshly fetched token. On the main thread
        // the method calls itself again from BackgroundExecutor.
        uploadClient = null
        if (AppContextHelper.isMainThread()) {
            BackgroundExecutor.execute(Runnable {
                prepareUpload(callback, str)
            })
        } else {
            val c = uploadClient
            if (c != null) {
                val token = uploadToken
                if (token != null) {
                    callback.upload(c, token.endpoint, token.bucket)
                    return
                }
            }
            requestUploadToken(callback, str)
        }
    }

    fun requestUploadToken(callback: UploadCallback, str: String) {
        val params = HashMap<String, Any?>()
        // The accessToken value is sent as the provinceNo parameter only when it is not blank.
        val provinceNo = ExamBridge.getInstance().accessToken
        if (!StringUtils.isBlank(provinceNo)) {
            params["provinceNo"] = provinceNo
        }
        HttpClientHelper.get(ApiEndpoints.ExamPaths.securityTokenUrl, params, object : ExamTaskListener {
            // This branch logs the message and code, resets uploadTokenTime and uploadClient, and
            // reports the failure.
            override fun onResult(i: Int, str: String?, i2: Int) {
                log("oss token请求失败,返回值：message=$str,$i")
                uploadTokenTime = 0
                uploadClient = null
                callback.onRequestFailed()
            }

            // The body is parsed as RespDataBase<OssToken>. If there is no response or no data,
            // this is a failure. If the code is also "401", an expired-login notice is shown while
            // the live activity is open; otherwise the login route is opened.
            override fun onFailure(str: String?) {
                val type = object : TypeToken<RespDataBase<OssToken?>?>() {}.type
                val fromJsonResponse = JsonUtilsKt.fromJsonResponse<OssToken>(str, type)
                if (fromJsonResponse == null || fromJsonResponse.data == null) {
                    log("oss token请求失败:$str,参数："+JsonUtilsKt.toJsonOrNull(params))
                    callback.onRequestFailed()
                    if (fromJsonResponse != null && "401" == fromJsonResponse.code) {
                        if (ExamFileUtils.isLiveActivityOpen()) {
                            ExamBridge.showNotice("网络考试过程中账号登录状态过期(可能在其它设备登录)")
                        } else {
                            ExamBridge.getInstance().hasPermission("yks://login?closeCurrentPage=1")
                        }
                    }
                } else if (initUploadClient(fromJsonResponse.data as OssToken)) {
                    uploadTokenTime = System.currentTimeMillis()
                    // If uploadToken is null here, empty strings are passed for the endpoint and
                    // bucket.
                    callback.upload(uploadClient, uploadToken?.endpoint?:"", uploadToken?.bucket?:"")
                } else {
                    callback.onRequestFailed()
                }
            }
        })
    }

    /**
     * The token is stored before the try, so uploadToken stays set even when building the client
     * fails. Any Throwable, including a null appContext caught by the !!, is logged, clears
     * uploadClient and returns false.
     */
    fun initUploadClient(httpToken: OssToken): Boolean {
        uploadToken = httpToken
        try {
            val context = AppContextHelper.appContext!!
            val securityToken: String? = httpToken.securityToken
            val debug = DebugConfig.enabled
            val staticTokenProvider = StaticTokenProvider(httpToken.accessKeyId, httpToken.accessKeySecret, securityToken)
            val endpoint = httpToken.endpoint
            uploadClient = ClientFacade(context, endpoint, staticTokenProvider, null)
            if (DebugConfig.enabled) {
                OSSLog.enableLog()
            }
            return true
        } catch (t: Throwable) {
            log("init upload oss error:" + t.message)
            uploadClient = null
            return false
        }
    }

    /**
     * Setting downloadTokenTime to 0 makes the next prepareDownload discard any download client,
     * because the elapsed time will exceed 300000.
     */
    fun notifyDownloadFailure(downloadCallback: DownloadCallback, str: String) {
        val hashMap = HashMap<String, Any>()
        val provinceNo = ExamBridge.getInstance().accessToken
        if (!StringUtils.isBlank(provinceNo)) {
            hashMap["provinceNo"] = provinceNo
        }
        downloadTokenTime = 0
        uploadClient = null
        downloadCallback.onFailure()
    }

    /**
     * downloadToken is stored before the client is built, and the client reads its endpoint and
     * credentials from that field.
     */
    fun initDownloadClient(httpToken: OssToken): Boolean {
        this.downloadToken = httpToken
        try {
            this.downloadClient = ClientFacade(
                    AppContextHelper.appContext!!,
                    downloadToken?.endpoint,
                    StaticTokenProvider(
                            downloadToken?.accessKeyId,
                            downloadToken?.accessKeySecret,
                            downloadToken?.securityToken
                    ),
                    null
            )
            if (DebugConfig.enabled) {
                OSSLog.enableLog()
            }
            return true
        } catch (t: Throwable) {
            log("init download oss error:" + t.message)
            uploadClient = null
            return false
        }
    }

    /**
     * Log text is saved through FenreZoLogDao.saveSecondaryOperate.
     */
    fun log(str: String) {
        FenreZoLogDao.saveSecondaryOperate(str)
    }

    companion object {
        private var instance: OssClientManager? = null

        /**
         * The instance is created on the first call and the same one is returned afterwards.
         */
        @JvmStatic
        fun getInstance(): OssClientManager {
            if (instance == null) {
                instance = OssClientManager()
            }
            return instance!!
        }
    }
}
