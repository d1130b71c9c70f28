/*
 * Connects a web page to native features: screen recording, face liveness checks, permission
 * prompts, media upload, video playback and activity results. Outcomes go back to the page by
 * loading javascript: URLs into the host web view. Most callbacks either forward to the optional
 * WebViewCallback listener or act on helpers (RecordLauncher, VideoUploadHandler,
 * PictureUploadHelper) that are created when first needed. One ScreenRecorder field is shared by
 * the face check, exam recording, reloadPage, onLiveCheckResult and release paths; each path
 * reuses, replaces or clears it. The host activity must forward onActivityResult here, since the
 * capture grant and all picker, scan and sign results arrive through it, and it should call
 * release() when it goes away.
 */
package app.webactivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebBackForwardList
import android.webkit.WebHistoryItem
import android.webkit.WebView
import app.base.HandlerHost
import app.check.UrlRouter
import app.debug.DebugConfig
import face.FaceVerifyHelper
import app.mvp.BaseActivity
import app.model.CameraInfo
import app.model.ConfigInfo
import app.model.ShareInfo
import app.pay4.PayOrder
import app.activity.filter.ActivityFilter
import app.screen.ScreenRecorder
import app.sdk.UgcSdkUtils
import v7.ExamVideoUpload
import app.util.AppContextHelper
import app.util.PermissionUtils
import app.util.StringUtils
import app.media.MediaFileUtils
import permission.PermissionRequester
import app.fenrezo.db.FaceCheckDao
import app.fenrezo.db.FenreZoLogDao
import app.video.PictureUploadHelper
import app.video.RecordLauncher
import app.video.VideoUploadHandler
import app.video.WebViewSnapshot
import app.webbridge.WebViewHost
import app.webview.WebBridgeView
import app.webview.WebViewCallback
import androidx.core.content.ContextCompat
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.caagrade.activity.video.BMVideoPlayerActivity
import cn.seltenix.caagrade.x5webview.IWebView
import cn.seltenix.fenrezo.model.FaceCheckConfig
import cn.seltenix.fenrezo.model.VideoRecordConfig
import cn.seltenix.fenrezo.model.exam.FenreZoConfig
import com.luck.picture.lib.basic.PictureSelector
import java.net.URLDecoder

/**
 * WebView Activity 的业务代理，实现 JSBridge 回调
 */
class WebActivityProxy(
    private val activity: BaseActivity,
    private val iWebView: WebViewHost,
    private var listener: WebViewCallback? = null
) : WebBridgeView, HandlerHost {

    companion object {
        /**
         * Public key name only; onShowDialog strips ticket parameters with its own literal strings
         * rather than with this constant.
         */
        const val TICKET = "ticket"

        /**
         * Receives the value returned by evaluateJavascript in capturePicture; the value is
         * dropped.
         */
        private fun onJavascriptResult(result: String?) {
            // Do nothing
        }
    }

    // 屏幕录制相关
    private var screenRecorder: ScreenRecorder? = null
    // 上传和媒体选择
    private var uploadHelper: VideoUploadHandler? = null
    /**
     * Replaced on every onAuthResult call, so picker results routed from onActivityResult reach
     * only the most recent picture request.
     */
    private var mediaHelper: PictureUploadHelper? = null
    // 录制转发
    private var recordHelper: RecordLauncher? = null
    // 记录上次加载的 url
    private var lastUrl: String? = null

    /**
     * Creates the RecordLauncher on first use and binds it to the web view. onFaceCheckConfig,
     * onExamInfo and onActivityResult all go through here, so one instance is shared across flows;
     * release() does not clear it.
     */
    private fun ensureRecordHelper() {
        if (recordHelper == null) recordHelper = RecordLauncher().apply { setWebView(iWebView) }
    }

    /**
     * Creates uploadHelper (a VideoUploadHandler) on first use for startUpload; mediaHelper is
     * built separately in onAuthResult.
     */
    private fun ensureMediaHelper() {
        if (uploadHelper == null) uploadHelper = VideoUploadHandler().apply { setWebView(iWebView) }
    }

    /**
     * Sends the page's onlineExamPermissionCheckCallback the message and flag as two quoted
     * strings, so success false arrives as the text 'false', not a boolean. The SDK licence is
     * initialised first, so any exception there, including a null app context hitting the !!,
     * skips the JS call and is only printed.
     */
    private fun notifyPermissionResult(message: String, success: Boolean) {
        try {
            val context = AppContextHelper.appContext!!
            UgcSdkUtils.initLicence(context)
            loadUrl2("javascript:onlineExamPermissionCheckCallback('$message','$success')")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These forwarding callbacks do nothing once release() has cleared the listener.
     */
    override fun onDownloadEvent(info: ShareInfo?) {
        listener?.onDownloadEvent(info)
    }

    override fun onPayOrder(order: PayOrder?) {
        listener?.onPayOrder(order)
    }

    /**
     * Null configs are ignored. Without recording, the liveness check starts at once. With
     * recording, it starts only after the recorder reports back: on success or on
     * onRecordingFailed. A result with success false instead returns -1 to the page through
     * FaceVerifyHelper.
     */
    override fun onFaceCheckConfig(faceCheck: FaceCheckConfig?) {
        faceCheck ?: return
        ensureRecordHelper()
        // 需要录制屏幕吗？
        if (faceCheck.isScreenRecord) {
            // 录屏参数设置
            val savePath = MediaFileUtils.getAudioDirectory() + "/" + System.currentTimeMillis() + ".mp4"
            // A screen that is already being recorded (exam flow) keeps its recording, and the
            // check runs at once. An idle recorder from an earlier flow is replaced, so this
            // call's callback is used. The output path and video parameters are then set before
            // requestCapture.
            if (screenRecorder?.isRecording() == true) {
                startLiveCheck(faceCheck)
                return
            }
            screenRecorder?.stopRecording()
            screenRecorder = ScreenRecorder(activity, object : ScreenRecorder.RecorderCallback {
                override fun onRecordingResult(success: Boolean) {
                    if (success) {
                        startLiveCheck(faceCheck)
                    } else {
                        FaceVerifyHelper.callJsResult(iWebView, "-1", null)
                    }
                }

                override fun onRecordingFailed() {
                    startLiveCheck(faceCheck)
                }
            })
            screenRecorder?.setOutputPath(savePath)
            // Request code 9011 must match the branch in onActivityResult that hands the capture
            // grant back to whichever recorder is current.
            screenRecorder?.setRequestCode(9011)
            screenRecorder?.setMaxDuration(faceCheck.duration)
            screenRecorder?.setVideoWidth(faceCheck.videoWidth)
            screenRecorder?.setVideoHeight(faceCheck.videoHeight)
            screenRecorder?.setBitRate(faceCheck.videoBitRate)
            screenRecorder?.requestCapture()
        } else {
            // 开始活体检测-判断是否需要人脸认证对比
            startLiveCheck(faceCheck)
        }
    }

    /**
     * Reads the check settings from the config, logs the flags, then launches FaceVerifyHelper.
     * Its result callback passes the same idCardBase64 to onLiveCheckResult, so the stored record
     * pairs the reference photo with the outcome.
     */
    private fun startLiveCheck(faceCheck: FaceCheckConfig) {
        // 当前是否需要人脸认证对比
        val checkAuth = faceCheck.isAttest

        // 身份认证照片
        val idCardBase64 = faceCheck.zp

        // 相似度最小值
        val minSimilarity = faceCheck.minSimilarity

        // 最大重试次数
        val maxTryNum = faceCheck.maxTryNum

        // 是否必须人脸识别成功
        val mustRecognise = faceCheck.mustRecognitionSuccessBool

        // 是否必须活体检测成功
        val mustLive = faceCheck.mustLiveSuccessBool

        // Only whether a reference photo exists is logged; the base64 image itself is not written
        // to the operation log.
        FenreZoLogDao.saveScopedOperate(
            "唤起活体检测:是否人脸认证对比:$checkAuth" +
                    ",人脸识别强校验:$mustRecognise" +
                    ",身份认证照片:${!idCardBase64.isNullOrEmpty()}",
            null
        )

        // 拉起活体检测
        FaceVerifyHelper.startFaceVerify(iWebView,
            checkAuth,
            idCardBase64,
            minSimilarity,
            maxTryNum,
            mustRecognise,
            mustLive
        ) { check, compare, faceId, sim, bmp ->
            onLiveCheckResult(
                idCardBase64,
                check,
                compare,
                faceId,
                sim,
                bmp
            )
        }
    }

    /**
     * Stores a record only when check is true: compare true saves the measured similarity with
     * status 1, compare false saves similarity 0 with status 2. Whatever the outcome, any current
     * recorder is then stopped and cleared. This includes a recording started by showExamModel
     * that was still running when the check began.
     */
    private fun onLiveCheckResult(
        idCardBase64: String?,
        check: Boolean,
        compare: Boolean,
        faceId: String?,
        sim: Float,
        captureScreenBitmap: Bitmap?
    ) {
        if (check) {
            // Empty when no recorder exists; otherwise it is the output path set before
            // requestCapture.
            val videoScreenPath = if (screenRecorder != null) screenRecorder?.getOutputPath() else ""
            // 检测成功时入库
            if (compare) {
                FaceCheckDao.saveFaceCheck(
                    idCardBase64,
                    faceId,
                    faceId,
                    videoScreenPath,
                    sim,
                    captureScreenBitmap,
                    1
                )
            } else {
                FaceCheckDao.saveFaceCheck(
                    idCardBase64,
                    faceId,
                    faceId,
                    videoScreenPath,
                    0f,
                    captureScreenBitmap,
                    2
                )
            }
        }
        if (screenRecorder != null) {
            screenRecorder?.stopRecording()
            screenRecorder = null
        }
    }

    // ================================================================
    //  WebBridgeView 接口实现 — 业务回调
    // ================================================================

    override fun onProgress(progress: Int) {
        listener?.onProgress(progress)
    }

    override fun onPlay() {
        listener?.onPlay()
    }

    /**
     * Starts exam screen recording and reports to the page's screenRecordResult: startSuccess with
     * the save path, or startFail with an empty path. If a recording is already running, the
     * existing recorder and its callback are kept. Only its settings are updated and
     * requestCapture is called again.
     */
    override fun showExamModel(webConfig: VideoRecordConfig) {
        val savePath = MediaFileUtils.getAudioDirectory() + "/" + System.currentTimeMillis() + ".mp4"
        // An idle recorder from an earlier flow is replaced, so this call's save path is reported.
        if (screenRecorder?.isRecording() != true) {
            screenRecorder?.stopRecording()
            screenRecorder = null
        }
        if (screenRecorder == null) {
            screenRecorder = ScreenRecorder(activity, object : ScreenRecorder.RecorderCallback {
                override fun onRecordingResult(success: Boolean) {
                    if (success) {
                        loadUrl2("javascript:screenRecordResult('startSuccess','$savePath');")
                    } else {
                        loadUrl2("javascript:screenRecordResult('startFail','');")
                    }
                }

                override fun onRecordingFailed() {
                    loadUrl2("javascript:screenRecordResult('startFail','');")
                }
            })
        }
        // Same request code as the face check path, so onActivityResult forwards the grant for
        // either flow to the recorder held at that moment.
        screenRecorder?.setOutputPath(savePath)
        screenRecorder?.setRequestCode(9011)
        screenRecorder?.setMaxDuration(webConfig.duration)
        screenRecorder?.setVideoWidth(webConfig.videoWidth)
        screenRecorder?.setVideoHeight(webConfig.videoHeight)
        screenRecorder?.setBitRate(webConfig.videoBitRate)
        screenRecorder?.requestCapture()
    }

    /**
     * The config is handed to RecordLauncher before the permission prompt, and recording starts
     * only from the granted callback. No rejection handler is passed, so a denial sends no page
     * callback from here.
     */
    override fun onExamInfo(webCameraInfo: FenreZoConfig?) {
        ensureRecordHelper()
        recordHelper?.setParam(webCameraInfo)
        // Copied into a mutable list so camera and audio can be appended to the storage
        // permissions returned for this device.
        val permissionList = PermissionUtils.getReadWritePermissionArray().toMutableList()
        permissionList.add(Manifest.permission.CAMERA)
        permissionList.add(Manifest.permission.RECORD_AUDIO)
        PermissionRequester.requestFromActivity(
            permissionList.toTypedArray(),
            "相机、录音和文件读写权限",
            "进行语音及视频录制及文件存储读写",
            onGranted = {
                onRecordPermissionGranted(webCameraInfo)
            }
        )
    }

    /**
     * Replaces any earlier picture helper and opens the selector. The chosen media comes back
     * through onActivityResult (codes 188 or 909). The URL the helper returns is loaded as-is, so
     * a null URL becomes the text null.
     */
    override fun onAuthResult(cameraInfo: CameraInfo?) {
        mediaHelper = PictureUploadHelper(
            activity, cameraInfo,
            object : PictureUploadHelper.UploadResultListener {
                override fun onResult(url: String?) {
                    iWebView.loadUrl(url.toString())
                }
            })
        mediaHelper?.launchPictureSelector()
    }

    override fun onCameraResult(cameraInfo: ConfigInfo?) {
        listener?.onCameraResult(cameraInfo)
    }

    // ================================================================
    //  WebBridgeView 接口实现 — WebView 操作
    // ================================================================

    override fun loadUrl2(javascriptFunction: String) {
        // 不在主线程时切换到主线程再执行
        val context = AppContextHelper
        // Off the main thread, the call is re-posted through runJavascriptOnUi and returns at
        // once; on the main thread it loads directly. Exceptions from loadUrl are swallowed, so a
        // failing page call never propagates to the bridge caller.
        if (!context.isMainThread()) {
            context.runOnMainThread { runJavascriptOnUi(javascriptFunction) }
            return
        }
        try {
            iWebView.loadUrl(javascriptFunction)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Target of the posted runnable; it re-enters loadUrl2, which now runs on the main thread and
     * takes the direct branch.
     */
    private fun runJavascriptOnUi(url: String) {
        loadUrl2(url)
    }

    // ================================================================
    //  WebBridgeView 接口实现 — UI 操作
    // ================================================================

    override fun showToast(message: String?) {
        // 无需处理
    }

    /**
     * Shows a progress dialog, then after 1500 ms through HandlerHost.postDelayed snapshots the
     * whole page and saves it to the gallery. It then calls actionHandleResult('capturePicture',
     * res), where res is 'false' only when the snapshot came back null. Snapshot work runs only
     * when the host web view is an IWebView.
     */
    override fun capturePicture() {
        DialogUtils2.showProgress(false, "正在生成截图...")
        postDelayed({
            var res = true
            // 保存整个页面截图
            if (iWebView is IWebView) {
                val bitmap = WebViewSnapshot.snapshot(iWebView)
                if (bitmap == null) {
                    DialogUtils2.dismissProgress()
                    res = false
                }
                MediaFileUtils.saveBitmapToGallery(bitmap, false)
                DialogUtils2.dismissProgress()
                // 回调
                iWebView.evaluateJavascript("javascript:actionHandleResult('capturePicture','$res')") { value: String ->
                    onJavascriptResult(value)
                }
            }
        }, 1500)
    }

    /**
     * Ends exam recording. With no recorder it reports endFail; otherwise it stops the recorder,
     * reports endSuccess and clears the field, so the next showExamModel builds a new recorder.
     */
    override fun reloadPage() {
        if (screenRecorder == null) {
            loadUrl2("javascript:screenRecordResult('endFail','');")
            return
        }
        // 停止录屏
        screenRecorder!!.stopRecording()
        loadUrl2("javascript:screenRecordResult('endSuccess','');")
        screenRecorder = null
    }

    /**
     * Maps the page's arguments onto player extras: title under "id", finished under "videoCode"
     * when not blank, autoPlay under "delete", and showVideoTips under "disableScreenShot". With
     * autoPlay true the player starts for result with code 9003 from the current activity, and
     * nothing starts if there is none. Code 9003 has no branch of its own in onActivityResult, so
     * an OK result falls through to the upload and record helpers.
     */
    override fun shareContent(
        title: String?,
        url: String?,
        finished: String?,
        autoPlay: Boolean,
        showVideoTips: Boolean?
    ) {

        val context = AppContextHelper.activityContext
        val intent = Intent(context, BMVideoPlayerActivity::class.java)
        intent.putExtra("url", url)
        if (title != null) intent.putExtra("id", title)
        if (!StringUtils.isBlank(finished)) intent.putExtra("videoCode", finished)
        intent.putExtra("delete", autoPlay)
        intent.putExtra("disableScreenShot", showVideoTips)
        if (autoPlay) {
            val activity = AppContextHelper.currentActivity
            if (activity != null) activity.startActivityForResult(
                intent,
                9003
            )
        } else {
            AppContextHelper.startActivitySafely(intent)
        }
    }

    /**
     * Album-only requests (album on, camera off) go straight to startUpload; every other
     * combination goes through requestUpload.
     */
    override fun startUpload(uploadParams: ExamVideoUpload) {
        ensureMediaHelper()
        if (!uploadParams.isCamera && uploadParams.isAlbum) {
            // 仅从相册上传
            uploadHelper?.startUpload(uploadParams)
        } else uploadHelper?.requestUpload(uploadParams)
    }

    override fun showError(msg: String?) {
        listener?.showError(msg)
    }

    override fun setExtraParams(extraParams: MutableMap<String, String>?) {
        // 无需处理
    }

    override fun onReady() {
        listener?.onReady()
    }

    override fun onTitleChanged(title: String?) {
        listener?.onTitleChanged(title)
    }

    /**
     * With no listener, no URL is claimed.
     */
    override fun shouldHandle(url: String?): Boolean {
        return listener?.shouldHandle(url) ?: false
    }

    /**
     * Cuts the ticket parameter and everything after it, URL-decodes the rest, stores it as
     * lastUrl and forwards the cleaned URL to the listener. For example, page?a=1&ticket=abc&b=2
     * becomes page?a=1, and the b parameter is dropped too.
     */
    override fun onShowDialog(
        buttonText: String?,
        url: String?
    ) {
        if (url == null) return
        // 去掉后面的参数信息
        var url: String = url
        // 去掉 ticket
        var start = url.indexOf("&ticket=")
        // &ticket= is searched first; ?ticket= covers a ticket that is the first query parameter.
        if (start == -1) start = url.indexOf("?ticket=")
        // 有ticket信息-去掉
        if (start > 0) url = url.substring(0, start)
        try {
            // If decoding throws, the values decoded up to that point are kept and processing
            // continues.
            if (lastUrl != null) lastUrl = URLDecoder.decode(lastUrl, "UTF-8")
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
            // 解码失败时沿用原值
        }
        // 当前是否已经在这个url了
        if (lastUrl == null || lastUrl != url) {
            // 重新设置当前的 url
            lastUrl = url
        }
        listener?.onShowDialog(buttonText, url)
    }

    fun showDialog(
        title: String?,
        message: String?,
        extra: String?
    ) {
    }

    override fun showMessage(msg: String?) {
        listener?.showMessage(msg)
    }

    private fun logMessage(msg: String) {
        FenreZoLogDao.saveScopedOperate(msg, null)
    }

    /**
     * Requests storage, camera and microphone, adding Bluetooth scan and connect on Android 12
     * (API 31) and above, where those are runtime permissions. Both outcomes reach the page
     * through notifyPermissionResult.
     */
    override fun checkOnlineExamPermissions() {
        var permissionList = PermissionUtils.getReadWritePermissionArray().toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        permissionList.add(Manifest.permission.CAMERA)
        permissionList.add(Manifest.permission.RECORD_AUDIO)
        // 集成到权限框架请求
        PermissionRequester.requestFromActivityWithFallback(
            permissionList.toTypedArray(),
            "蓝牙权限、相机权限、录音权限、文件读写权限",
            "进行语音与视频录制并进行存储读写",
            onGranted = {
                // 全部权限已授权
                onAllPermissionsGranted()
            },
            onRejected = {
                // 区分被拒绝的权限对应的中文 name
                onPermissionDenied()
            }
        )
    }

    override fun onJsResult(result: String?, callbackName: String?) {
    }

    /**
     * 所有权限已经授权了
     */
    private fun onAllPermissionsGranted() {
        notifyPermissionResult("全部权限已被授权", true)
    }

    /**
     * 权限被拒绝。直接通知 Js
     */
    private fun onPermissionDenied() {
        // Names only the first missing permission in the order camera, then microphone. When both
        // of those are granted, the denial is reported as storage.
        val context = AppContextHelper.activityContext!!
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notifyPermissionResult("相机权限", false)
            return
        }
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notifyPermissionResult("录音权限", false)
        } else {
            notifyPermissionResult("SD卡读写权限", false)
        }
    }

    /**
     * 进入考试前的权限框架回调
     */
    private fun onRecordPermissionGranted(webCameraInfo: FenreZoConfig?) {
        recordHelper?.startRecord(webCameraInfo)
    }

    /**
     * 转义后放入 JS 单引号字符串
     */
    private fun escapeJs(value: String?): String? {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b\c yields a\'b\\c. A null input stays null, and
        // concatenation turns it into the text null.
        return value?.replace("\\", "\\\\")
            ?.replace("'", "\\'")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
    }

    /**
     * Routes results by request code. Code 9011 goes to the screen recorder whatever the
     * resultCode, so a refused capture still reaches the recorder's callback. Every other code is
     * dropped unless the result is RESULT_OK.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 录屏的回调
        if (requestCode == 9011) {
            screenRecorder?.onActivityResult(requestCode, resultCode, data)
            return
        }
        if (resultCode != Activity.RESULT_OK) return
        // Both picker codes feed the current PictureUploadHelper; if onAuthResult never ran,
        // mediaHelper is null and the selection is ignored.
        if (requestCode == 188 || requestCode == 909) {
            // 图片选择结果
            val selectList = PictureSelector.obtainSelectorList(data)
            mediaHelper?.handleSelectedMedia(selectList)
        } else if (requestCode == 9012) {
            // 视频题目下载结果
            if (data == null) return
            // Only status 2 triggers the page callback; a missing extra defaults to 0 and is
            // ignored.
            if (data.getIntExtra("status", 0) == 2) {
                loadUrl2("javascript:videoQuestionDownloadSuccess()")
            }
        } else if (requestCode == 9010) {
            // 迷你窗口检测完成
            var result = 2
            // Missing data or a missing extra reports 2 to the page.
            if (data != null) result = data.getIntExtra("result", 2)
            loadUrl2("javascript:miniWindowCheckResult('$result')")
        } else if (requestCode == 9009) {
            // Ocr 结束
            var result = 2
            if (data != null) result = data.getIntExtra("result", 2)
            loadUrl2("javascript:ocrRecordResult('$result')")
        } else if (requestCode == 9005) {
            // 扫一扫结果
            if (data == null) return
            val result = data.getStringExtra("scanResult")
            if (StringUtils.isBlank(result)) return
            // The scanned text goes inside a single-quoted JS string, so it is escaped before
            // concatenation.
            loadUrl2("javascript:yksScanResult('" + escapeJs(result) + "')")
        } else if (requestCode == 9004) {
            // 协议签署结果
            if (data == null) return
            val signUrl = data.getStringExtra("signUrl")
            if (StringUtils.isBlank(signUrl)) return
            //签字成功触发js
            loadUrl2("javascript:yksProtocolSignSubmit('" + escapeJs(signUrl) + "')")
        } else if (requestCode == 9001) {
            // Missing extras pass through escapeJs as null and appear as the text null in the page
            // call.
            if (data == null) return
            // 考场排队
            val s = "javascript:liveExamQueueRefresh('" +
                    escapeJs(data.getStringExtra("queueId")) +
                    "','" +
                    escapeJs(data.getStringExtra("status")) +
                    "')"
            loadUrl2(s)
        } else {
            // 是否处理上传
            if (uploadHelper?.handleActivityResult(requestCode, resultCode, data) == true) return


            // 是否处理录制
            ensureRecordHelper()
            // Codes with no branch of their own are offered to the upload handler first. If it is
            // absent or does not take the result, the record helper is created if needed and
            // receives it.
            recordHelper?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clears the listener and upload handler, stops and drops any recorder, and clears the picture
     * helper's messages. The recordHelper and mediaHelper references themselves remain set.
     */
    fun release() {
        this.listener = null
        uploadHelper = null
        // 停止录制
        if (screenRecorder != null) {
            screenRecorder!!.stopRecording()
            screenRecorder = null
        }
        // 释放图片选择
        if (mediaHelper != null) mediaHelper!!.clearMessages()
    }

    /**
     * Tries the rules for this activity class in a fixed order; the first one consumeRule accepts
     * fires its page call, and the rest are not tried on this call. The return value is true in
     * every case.
     */
    fun reloadPageIfNeeded(): Boolean {
        val type = activity.javaClass
        val instance = ActivityFilter.getInstance()
        if (instance.consumeRule(type, "evaluateCompleteReload")) {
            loadUrl2("javascript:reloadEvaluatePage();")
        } else if (instance.consumeRule(type, "evaluateSamplePictureReload")) {
            loadUrl2("javascript:reloadEvaluateSamplePage();")
        } else if (instance.consumeRule(type, "appVideoRecordResult")) {
            loadUrl2("javascript:appVideoRecordResult('save','','','2','3')")
        } else if (instance.consumeRule(type, "appVideoRecordStageResult")) {
            loadUrl2("javascript:appVideoRecordStageResult('save','','','2','3')")
        }
        return true
    }

    /**
     * Returning true stops the web view loading. A fixed login URL is intercepted only outside the
     * release environment, and UrlRouter gets the next chance. Only URLs that pass through both
     * checks are logged.
     */
    fun shouldInterceptUrl(url: String): Boolean {
        if (!DebugConfig.ApiHostConstants.isReleaseEnv() && url.startsWith("http://user.example/login")) {
            return true
        }
        if (UrlRouter.handleUrl(url)) {
            return true
        }
        // 记录 url
        DebugConfig.ApiHostConstants.logUrl(url)
        return false
    }

    fun finishIfAlipayPageX5(webView: IWebView): Boolean? {
        try {
            val list: com.tencent.smtt.sdk.WebBackForwardList? = webView.copyBackForwardList()
            if (list != null) {
                val item: com.tencent.smtt.sdk.WebHistoryItem? = list.getCurrentItem()
                if (item != null) {
                    val url = item.getUrl()
                    if (url != null) {
                        val index = url.indexOf(".alipay.com/")
                        if (index > 0 && index < 32) {
                            // 关闭页面
                            val activity: Activity? =
                                AppContextHelper.currentActivity
                            activity?.finish()
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Same check for the platform WebView. Both variants declare a nullable Boolean but return
     * only true or false.
     */
    fun finishIfAlipayPage(webView: WebView): Boolean? {
        try {
            val list: WebBackForwardList? = webView.copyBackForwardList()
            if (list != null) {
                val item: WebHistoryItem? = list.getCurrentItem()
                if (item != null) {
                    val url = item.getUrl()
                    if (url != null) {
                        val index = url.indexOf(".alipay.com/")
                        if (index > 0 && index < 32) {
                            // 关闭页面
                            val activity: Activity? =
                                AppContextHelper.currentActivity
                            activity?.finish()
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }
}
