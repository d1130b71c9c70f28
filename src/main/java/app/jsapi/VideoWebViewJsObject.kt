/*
 * Exposes one JavaScript entry point to a WebView page. The page sends a JSON command, and the
 * entry point checks an access token and the user's login, then dispatches on the command's
 * "action" field to recording, upload, local-video, download, permission, paper-photo and
 * video-room operations. Host code supplies state through three setters: onEvent stores the token
 * that gates calls outside debug mode, onAttach stores the callback that recording, upload and
 * check actions report to, and setImageScaler stores the image callback. Each command gets a short
 * string back at once, while UI work is posted to the main thread. That work is done by companion
 * helpers, which read the owner's fields only when they run. The room manager is created on the
 * first room entry and is never cleared in this class.
 */
package app.jsapi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.webkit.JavascriptInterface
import app.bridge.ExamBridge
import app.bridge.ExamPaperBridge
import app.bridge.ExamRecordBridge
import app.bridge.LocalVideoBridge
import app.bridge.ResourceBridge
import app.bridge.VideoBridge
import app.bridge.VideoLauncher
import app.exam.support.BlankPaperCleaner
import app.exam.support.DeviceCheckStore
import app.debug.DebugConfig
import app.exam.support.DeviceChecks as DevicePermissions
import app.exam.preload.VideoPreloader
import app.exam.room.BaseRoomManager
import app.exam.video.ExamSubparamsStore
import app.exam.video.ExamVideoFiles
import com.google.gson.reflect.TypeToken as JsonTypeHolder
import examrecord.ExamVideRecordPage
import v7.ExamVideoUpload
import app.util.PermissionUtils
import app.upload.UploadManager
import app.util.AppContextHelper
import app.util.JsonUtilsKt as JsonHelper
import app.exam.preload.FileNameUtils
import app.util.UrlResolver
import app.fenrezo.db.FenreZoDao4
import app.fenrezo.db.FenreZoLogDao
import app.webbridge.StringResultCallback
import app.webbridge.VideoEventCallback
import app.webbridge.WebEventListener
import app.webview.IH5WebViewListener
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.fenrezo.act.YksTakePaperPictureActivity
import cn.seltenix.fenrezo.act.predownload.VideoPreDownloadActivity
import cn.seltenix.fenrezo.model.FaceCheckConfig
import cn.seltenix.fenrezo.model.exam.ExamInfo
import cn.seltenix.fenrezo.model.exam.FenreZoConfig
import com.tencent.ugc.TXUGCRecord
import exam.params.ExamRecordParams
import permission.PermissionRequester

/**
 * 视频考试Web视图JS接口类
 * 实现WebEventListener接口，提供与WebView的双向交互能力
 */
class VideoWebViewJsObject : WebEventListener {

    // ========== 成员变量 ==========
    /**
     * 图片缩放器
     */
    private var imageScaler: StringResultCallback? = null

    /**
     * 视频事件监听器
     */
    private var listener: VideoEventCallback? = null

    /**
     * 访问令牌
     */
    private var accessToken: String? = null

    /**
     * 视频房间管理器
     */
    private var trtcRoom: BaseRoomManager? = null

    /**
     * 释放视频房间资源
     */
    fun releaseTrtcRoomIfAny() {
        // Exits the room only if enterTrtcRoom has created a manager. The manager stays referenced
        // afterwards, so a later enterTrtcRoom reuses it and anotherInRoom keeps querying it.
        trtcRoom?.let { roomManager ->
            roomManager.exitRoom()
        }
    }

    override fun onEvent(token: String?) {
        // The stored token is checked at the top of executeMethod and again for "rp". Until an
        // accepted token arrives here, every command returns an empty string unless debug mode is
        // on.
        this.accessToken = token
    }

    fun setImageScaler(scaler: StringResultCallback?) {
        // Without a scaler, "scaleImage" answers "0". The scaler is read again when the posted
        // work runs, so replacing it in between changes who receives the URL.
        this.imageScaler = scaler
    }


    override fun onAttach(callback: VideoEventCallback?) {
        // While this is null, the recording, playback and question actions refuse with "0". The
        // companion helpers only call it when it is an IH5WebViewListener.
        this.listener = callback
    }

    /**
     * 处理JS方法调用
     * @param actionName 方法名称
     */
    @JavascriptInterface
    fun executeMethod(actionName: String?): String {
        // JavaScript interface methods are called on a WebView background thread rather than the
        // UI thread, which is why the UI work below is posted with runOnMainThread. Outside debug
        // mode, the call is rejected with an empty string when no token has arrived through
        // onEvent or isAllowed refuses it.
        if (!DebugConfig.enabled && (accessToken == null || !DebugConfig.ApiHostConstants.isAllowed(accessToken!!))) {
            return ""
        }
        if (actionName == null) {
            return ""
        }
        // A logged-out session gets an empty string for every action, read-only queries included.
        val session = UserSession.requireInstance
        if (!session.isLogin()) {
            return ""
        }
        val actionVal = actionName.trim()
        // Inputs shorter than three characters after trimming, such as "{}", are refused before
        // any parsing.
        if (actionVal.length < 3) {
            return ""
        }
        // The anonymous TypeToken subclass keeps the generic Map type, so the parser yields a map.
        // A null parse result ends the call with an empty string.
        val type = object : JsonTypeHolder<Map<String, Any>>() {}.type
        var recordMap: MutableMap<String?, Any?>? =
            JsonHelper.fromJson<MutableMap<String?, Any?>?>(actionVal, type)

        if (recordMap == null) {
            return ""
        }
        /*
        recordCheck没有视频上传时，返回1，否则返回2
         */
        if (recordMap!!["action"] == null) {
            return ""
        }
        // Actions are matched on the string form of the "action" value. Anything left unmatched
        // falls through to the final "0".
        val param1 = recordMap!!["action"]!!.toString()

        if ("recordCheck" == param1) {
            // Answers "1" when UploadManager reports no active uploads and "2" otherwise.
            return if (!UploadManager.hasActiveUploads()) "1" else "2"
        }

        /*
        preVideoRecord、videoRecord 需要判断是否正在上传中
         */
        if ("preVideoRecord" == param1 || "videoRecord" == param1) {
            // Without a callback the page gets "0", a dialog and a scoped log entry, and no
            // recording parameters are built.
            if (listener == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                //视频启动录制时发现回调为空
                FenreZoLogDao.saveScopedOperate("调用录制参数异常,回调为空", null)
                return "0"
            }

            // This branch passes false to buildExamRecordParams, while the TRTC and live branches
            // pass true. A null build result ends with "0".
            val configModel = ExamRecordParams.buildExamRecordParams(recordMap, param1, false)
            if (configModel == null) {
                return "0"
            }

            //同一个试题上传阶段，如果其他视频上传中不允许录制
            if (UploadManager.instance.hasTask(configModel.id)) {
                // Recording is refused only when all three hold: UploadManager already holds a
                // task for this id, isUploadOk reports true for the id and video code, and the
                // config does not allow recording during upload. In every other case the request
                // goes ahead.
                val id = configModel.id
                var videoCode = configModel.videoCode
                // An empty or missing video code is replaced by the one in this id's stored
                // subparams, when such subparams exist.
                if (videoCode == null || videoCode.isEmpty()) {
                    val subparams = ExamSubparamsStore.loadSubparams(id)
                    if (subparams != null) {
                        videoCode = subparams.videoCode
                    }
                }
                if (ExamVideoFiles.isUploadOk(id, videoCode)) {
                    //调用录制时有视频正在上传中
                    FenreZoLogDao.saveScopedOperate("调用录制时有视频正在上传中", configModel)

                    //上传中不允许录制则返回0
                    if (!configModel.isRecordWhenUpload) {
                        return "0"
                    }
                }
            }

            // When releaseUGCSDK returns true, the callback is notified one second later on the
            // current activity's main looper. If there is no current activity, nothing is posted,
            // yet "1" is still returned. Otherwise the callback is notified on the main thread
            // without that delay.
            if (TXUGCRecord.releaseUGCSDK()){
                val context: Context? = AppContextHelper.instance.currentActivity
                val mainLooper = context?.mainLooper
                if (mainLooper != null) {
                    val handler = Handler(mainLooper)
                    handler.postDelayed({ postRecordRequest(this,configModel) }, 1000)
                }
            }else{
                AppContextHelper.instance.runOnMainThread { notifyRecordDeferred(this, configModel!!) }
            }

            // "1" only means the request was accepted. Recording itself starts later, when the
            // callback receives onExamInfo.
            return "1"
        }

        // Unlike the plain recording branch, this one does no upload check. A callback that is not
        // an IH5WebViewListener still yields "1", with no notification.
        if ("trtcRecord" == param1 || "preTrtcRecord" == param1) {
            if (listener == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                FenreZoLogDao.saveScopedOperate("调用TRTC参数异常,回调为空", null)
                return "0"
            }
            val configModel =
                ExamRecordParams.buildExamRecordParams(recordMap, param1, true)
            if (configModel == null) {
                return "0"
            }
            if (listener is IH5WebViewListener) {
                AppContextHelper.instance.runOnMainThread { notifyRecordNow(this, configModel) }
            }
            return "1"
        }

        // Same flow as the TRTC branch, except that a missing callback is not written to the
        // scoped log.
        if ("live1v1Exam" == param1) {
            if (listener == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                return "0"
            }
            val configModel =
                ExamRecordParams.buildExamRecordParams(recordMap, param1, true)
            if (configModel == null) {
                return "0"
            }
            if (listener is IH5WebViewListener) {
                AppContextHelper.instance.runOnMainThread { notifyLiveExamRecord(this, configModel) }
            }
            return "1"
        }

        // The raw params string goes to ExamBridge together with the callback, and the bridge's
        // answer is returned to the page unchanged.
        if ("questionRecord" == param1) {
            if (listener == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                FenreZoLogDao.saveScopedOperate("调用录制参数异常,回调为空", null)
                return "0"
            }

            val params = ExamRecordParams.extractParams(recordMap)
            if (params == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                FenreZoLogDao.saveScopedOperate("调用录制参数异常,参数为空", null)
                return "0"
            }
            return ExamBridge.questionRecord(params, listener!!)
        }

        /*
        stopVideo： 停止录制，返回1
         */
        if ("stopVideo" == param1) {
            // A stop is attempted only when the foreground activity is the recording page. The
            // page gets "1" either way.
            val obj = AppContextHelper.instance.currentActivity
            if (obj is ExamVideRecordPage) {
                AppContextHelper.instance.runOnMainThread { stopRecording(obj) }
            }
            return "1"
        }

        if ("rp" == param1) {
            // Repeats the entry token check, but answers "0" here instead of an empty string.
            if (!DebugConfig.enabled && (accessToken == null || !DebugConfig.ApiHostConstants.isAllowed(accessToken!!))) {
                return "0"
            }
            val params = ExamRecordParams.extractParams(recordMap)
            // When extractParams yields null, the whole trimmed command is parsed as the
            // face-check config instead. A null parse result is still forwarded to the callback.
            val checkResult = JsonHelper.fromJson<FaceCheckConfig?>(params ?: actionVal, object :
                JsonTypeHolder<FaceCheckConfig>() {}.type
            )
            if (listener is IH5WebViewListener) {
                AppContextHelper.instance.runOnMainThread { notifyRpResult(this, checkResult) }
            }
            return "1"
        }

        if ("videoPlay" == param1) {
            // A visible dialog makes playback refuse with "0", before the callback is even
            // checked.
            if (DialogUtils2.instance.isCurrentDialogShowing()) {
                return "0"
            }
            if (listener==null){
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                return "0"
            }
            // The map is run through UrlResolver first, and the result replaces recordMap before
            // VideoLauncher uses it and supplies the returned string.
            recordMap=normalizeParams(recordMap)

            return VideoLauncher.videoPlay(recordMap!!, listener!!)

        }

        // Each local-video action below resolves the map through normalizeParams and returns the
        // LocalVideoBridge result unchanged.
        if ("removeSimulationVideo" == param1) {
            recordMap=normalizeParams(recordMap)
            return LocalVideoBridge.removeSimulationVideo(recordMap)

        }

        if ("orgVideoList" == param1) {
            // Users without the org role get an empty JSON array rather than "0".
            if (!UserSession.requireInstance.isOrgFenreZoRole()) {
                return "[]"
            }
            recordMap=normalizeParams(recordMap)
            return LocalVideoBridge.orgVideoList(recordMap)
        }

        if ("videoLocalList" == param1) {
            recordMap=normalizeParams(recordMap)
                return LocalVideoBridge.videoLocalList(recordMap)
        }
        if ("removeLocalFile" == param1) {
            recordMap=normalizeParams(recordMap)
                return LocalVideoBridge.removeLocalFile(recordMap)
        }
        if ("videoListClean" == param1) {
            recordMap=normalizeParams(recordMap)
            return LocalVideoBridge.videoListClean(recordMap)
        }

        if ("uploadFile" == param1) {
            // The upload config is parsed from the params string. A null config, or a missing or
            // empty id, answers "0" with a dialog.
            val params = ExamRecordParams.extractParams(recordMap)
            if (params == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                return "0"
            }
            val configModel = JsonHelper.fromJson<ExamVideoUpload?>(params, object :
                JsonTypeHolder<ExamVideoUpload>() {}.type
            )
            if (configModel == null || configModel.id == null || configModel.id!!.isEmpty()) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                return "0"
            }

            // Only non-demo uploads that name a file are written to the scoped log, together with
            // the file and the upload-all flag.
            if (configModel.file != null && configModel.file!!.length > 0 && !configModel.isDemoExam()) {
                FenreZoLogDao.saveScopedOperate("H5 uploadFile:" + configModel.file + ",uploadAll:" + configModel.isUploadAll, configModel)
            }
            //做题模式，必须上传所有视频
            if (UserSession.requireInstance.isSlaveRole()) {
                // Slave-role sessions upload every video whatever the page sent. The flag is set
                // before the size check, so the dialog path carries the same config.
                configModel.isUploadAll = true
            }


            //验证
            val totalSize =
                FenreZoDao4.sumFileSize(configModel.id, configModel.videoCode)
            // Example: with a file named, a stored total of 800 against a videoMinFileSize of 1024
            // opens the confirmation dialog and returns "1" at once. The upload then starts only
            // if the dialog invokes its onCancel callback, which calls notifyUploadStart. With no
            // file named, the size check is skipped.
            if (configModel.file != null && totalSize < configModel.videoMinFileSize) {
                DialogUtils2.instance.showMessageDefault(
                    "提示",
                    "请注意，所上传的视频文件过小，是否继续上传？",
                    "取消",
                    "继续上传",
                    null,
                    onCancel = { notifyUploadStart(this, configModel) })
                return "1"
            }

            // On the normal path the upload is started directly from this call, not posted to the
            // main thread.
            if (null != listener && listener is IH5WebViewListener) {
                (listener as IH5WebViewListener).startUpload(configModel)
            }

            return "1"
        }

        if ("recordPermissions" == param1) {
                // The list is the app's storage read/write permissions plus camera and microphone.
                // "1" is returned before the user has answered.
                val configs: Array<String> = PermissionUtils.getReadWritePermissionArray()
                val permissionList: MutableList<String?> = ArrayList<String?>(configs.toMutableList())
                permissionList.add(Manifest.permission.CAMERA)
                permissionList.add(Manifest.permission.RECORD_AUDIO)

                //请求录制权限
                AppContextHelper.instance.runOnMainThread { requestRecordPermissions(permissionList) }

            return "1"
        }

        if ("checkOnlineExamPermissions" == param1) {
            if (listener != null && listener is IH5WebViewListener) {
                // Only an IH5WebViewListener callback is asked to run the check, on the main
                // thread. The page gets "1" in every case.
                AppContextHelper.instance.runOnMainThread { notifyOnlineExamCheck(this) }
            }
            return "1"
        }

        if ("queryDeviceCheckStatus" == param1) {//查询最新的一次检测结果
            // The latest status is converted to text with toString and returned as is.
            return DeviceCheckStore.getLatestCheckStatus().toString() + ""
        }

        if ("queryDeviceCheckTime" == param1) {//查询最新检测结果时间
            val result: String? = DeviceCheckStore.getLatestCheckTime()
            // When no check time has been stored, the answer is an empty string.
            if (result == null) {
                return ""
            }
            return result
        }

        if ("onlineExamPermissionsStatus" == param1) {
            // The JSON is built by hand from four permission checks, for example
            // {"camera":true,"readStorage":true,"writeStorage":false,"record":true,"checkResult":true}.
            // checkResult is always the literal true.
            return ("{\"camera\":" + DevicePermissions.hasCameraPermission() + ",\"readStorage\":" + DevicePermissions.hasStorageReadPermission()
                    + ",\"writeStorage\":" + DevicePermissions.hasStorageWritePermission() + ",\"record\":" + DevicePermissions.hasAudioPermission()
                    + ",\"checkResult\":true}")
        }


        if ("updateFenreZoPaperUrl" == param1) {
            // A missing params string answers "0" with no dialog, unlike updateFenreZoPaperState
            // below.
            val params = ExamRecordParams.extractParams(recordMap)
            if (params == null) {
                return "0"
            }
            return ExamPaperBridge.updateFenreZoPaperUrl(params)

        }

        if ("updateFenreZoPaperState" == param1) {
            val params = ExamRecordParams.extractParams(recordMap)
            if (params == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                return "0"
            }
            return ExamPaperBridge.updateFenreZoPaperState(params)

        }

        /*
        屏幕录制控制
         */
        if ("startScreenRecord" == param1) {
            val json = ExamRecordParams.extractParams(recordMap)
            // Falls back to the whole trimmed command when there is no params string. The callback
            // is passed along even when it is null.
            VideoBridge.playVideo(if (json != null) json else actionVal, listener)
            return "1"
        }

        if ("stopScreenRecord" == param1) {
            // Answers "1" whatever state the callback is in.
            VideoBridge.notifyPlayFinished(listener)
            return "1"
        }

        /*
        查询录制退出时的错误提示
         */
        if ("queryRecordExitErrorMsg" == param1) {
            // Both the full map and its extracted params string, which may be null, are handed
            // over.
            return ExamRecordBridge.queryRecordExitErrorMsg(recordMap, ExamRecordParams.extractParams(recordMap))
        }


        /**
         * 手动添加日志的接口
         */
        if ("addLog" == param1) {
            val json = ExamRecordParams.extractParams(recordMap)
            if (json == null) {
                return "0"
            }
            // Returns the bridge's own result. A missing params string gives "0".
            return ExamRecordBridge.addLog(json)
        }


        /**
         * 预先下载视频的接口
         */
        if ("preDownloadVideo" == param1) {
            recordMap=normalizeParams(recordMap)
            // A countdown of 30 is used when videoLeftTime is absent, empty or not a whole number.
            // For example, "45" gives 45, while "45.0" or "abc" make toLong throw, the exception
            // is swallowed, and 30 remains.
            var leftTime = 30L
            val preDownLoadVideoMap = recordMap


            if (preDownLoadVideoMap!!["videoLeftTime"] != null && preDownLoadVideoMap["videoLeftTime"]
                    .toString().length > 0
            ) {
                try {
                    leftTime = (preDownLoadVideoMap["videoLeftTime"]).toString().toLong()
                } catch (e: Exception) {
                }
            }

            val finalLeftTime = leftTime
            // The URL is read here but only checked for emptiness inside preDownloadVideo, so a
            // missing URL still gets an empty string back.
            val videoUrl = preDownLoadVideoMap["videoUrl"]
            AppContextHelper.instance.runOnMainThread {
                preDownloadVideo(
                    videoUrl,
                    this,
                    finalLeftTime
                )
            }
            return ""
        }

        /**
         * 检查在线视频的下载进度
         */
        if ("checkDownloadVideoProgress" == param1) {
            recordMap=normalizeParams(recordMap)

            // Progress is looked up by the hashed URL with ".mp4" appended, not by the URL itself.
            // An absent or empty URL gives "{}".
            val type =
                recordMap!!["url"]
            if (type == null || type.toString().length <= 0) {
                return "{}"
            }

            return VideoPreloader.buildStatusJson(
                FileNameUtils.hashName(
                    type.toString(),
                    null
                ) + ".mp4"
            )
        }

        /**
         * 查询在线视频的下载状态
         */
        if ("checkDownloadVideoStatus" == param1) {
            recordMap=normalizeParams(recordMap)

            val type =
                recordMap!!["url"]
            // Uses the same hashed key as the progress query, but a missing URL answers "-1".
            if (type == null || type.toString().length <= 0) {
                return "-1"
            }
            return VideoPreloader.getStatusCode(
                FileNameUtils.hashName(
                    type.toString(),
                    null
                ) + ".mp4"
            )
        }

        /**
         * 考试试题下载
         */
        if ("clearExamQuestionsDownloadStatus".equals(param1)) {
            // The three question-download actions pass the raw map without calling
            // normalizeParams.
            return ResourceBridge.clearExamQuestionsDownloadStatus(recordMap)
        }
        if ("downloadExamQuestions".equals(param1)) {
            return ResourceBridge.downloadExamQuestions(recordMap)

        }
        if ("queryExamQuestionsDownloadStatus".equals(param1)) {
            return ResourceBridge.queryExamQuestionsDownloadStatus(recordMap)
        }

        if ("uploadOperateLog".equals(param1) || "addOperateLog".equals(param1)) {
            // Both action names log through uploadRecord. The page always gets an empty string,
            // whether or not params were present.
            val json = ExamRecordParams.extractParams(recordMap)
            if (json == null) {
                return ""
            }
            ExamRecordBridge.uploadRecord(json)
            return ""
        }

        if ("deleteUploadSuccessVideo".equals(param1)) {
            // A null result from normalizeParams answers "0" before the bridge is called.
            recordMap=normalizeParams(recordMap)
            if (recordMap == null) {
                return "0"
            }
            return LocalVideoBridge.deleteUploadSuccessVideo(recordMap!!)
        }


        /*
        图片缩放
         */
        if ("scaleImage" == param1) {
            // Refused with "0" when no scaler is set, the resolved map is null, or the URL is
            // missing or shorter than five characters. For example, "a.png" passes and "a.pn" does
            // not.
            if (imageScaler == null) {
                return "0"
            }
            recordMap=normalizeParams(recordMap)
            if (recordMap == null) {
                return "0"
            }
            val urlVal: Any? = recordMap!!["url"]
            if (urlVal == null) {
                return "0"
            }

            val url = urlVal.toString()
            if (url.length < 5) {
                return "0"
            }

            //回调function
            AppContextHelper.instance.runOnMainThread { scaleImageAsync(this, url) }
            // The URL reaches the scaler later on the main thread, so "1" means accepted, not
            // scaled.
            return "1"
        }

        if ("videoValid" == param1) {
            recordMap=normalizeParams(recordMap)
            if (recordMap == null) {
                return "0"
            }
            return LocalVideoBridge.videoValid(recordMap!!)
        }

        if ("enterTrtcRoom" == param1) {
            val params = ExamRecordParams.extractParams(recordMap)
            if (params == null) {
                DialogUtils2.instance.showRogerDefaultStatic("参数不正确")
                FenreZoLogDao.saveScopedOperate("调用TRTC参数异常,参数为空", null)
                return "0"
            }

            // The config parsed from params drives the room entry on the main thread. "1" is
            // returned before the room is entered.
            val model = JsonHelper.fromJson<FenreZoConfig?>(params, object :
                JsonTypeHolder<FenreZoConfig>() {}.type
            )
            if (model == null) {
                return "0"
            }

            AppContextHelper.instance.runOnMainThread { startTrtcRoom(this, model) }

            return "1"
        }

        /**
         * 打开试卷拍照页面
         */
        if ("takePaperPicture" == param1) {
            recordMap=normalizeParams(recordMap)
            // An absent subjectRecordId answers "0". A present but empty one passes here, is then
            // ignored by takePaperPicture, and still returns "1".
            val recordIdV: Any? = recordMap!!["subjectRecordId"]
            if (recordIdV == null) {
                return "0"
            }
            AppContextHelper.instance.runOnMainThread { takePaperPicture(recordIdV) }
            return "1"
        }


        /**
         * 上传拍照
         */
        if ("uploadPaperPicture" == param1) {
            recordMap=normalizeParams(recordMap)
            // A missing id is passed to BlankPaperCleaner as null rather than rejected, and the
            // answer is always "1".
            val paperIdObj: Any? = recordMap!!["subjectRecordId"]
            if (paperIdObj == null) {
                BlankPaperCleaner.process(null)
            } else {
                BlankPaperCleaner.process(paperIdObj.toString())
            }
            return "1"
        }


        if ("exitTrtcRoom" == param1) {
            // Needs a room manager created by an earlier enterTrtcRoom. The exit itself runs later
            // on the main thread.
            if (trtcRoom == null) {
                return "0"
            }
            AppContextHelper.instance.runOnMainThread { exitTrtcRoom(this) }
            return "1"
        }

        if ("anotherInRoom" == param1) {
            if (trtcRoom == null) {
                return "0"
            }
            // Answers "1" when the manager reports another participant and "2" when it does not.
            // With no room created, the check above has already answered "0".
            return if (trtcRoom!!.isAnotherInRoom()) {
                "1"
            } else {
                "2"
            }
        }

        // Any action not matched above, including a misspelled one, answers "0".
        return "0"
    }

    private fun normalizeParams(map: MutableMap<String?, Any?>?): MutableMap<String?, Any?>? {
        // All map normalization goes through UrlResolver.resolve, and its nullable result replaces
        // the caller's map.
        return UrlResolver.resolve(map)
    }


    private fun reportError(msg: String, configModel: ExamInfo) {
        // Writes the message with the exam info to the scoped operation log.
        FenreZoLogDao.saveScopedOperate(msg, configModel)
    }

    /**
     * These helpers run on the main thread and take the owner explicitly. They read its listener,
     * scaler or room when they run, not when they were posted.
     */
    companion object {

        private fun stopRecording(activity: Activity) {
            // The cast holds because executeMethod posts this only after an is-check on the same
            // activity.
            val page = activity as ExamVideRecordPage
            page.setStopByH5(true)
            page.stopRecord("H5调用导致停止录制")
        }

        private fun notifyRpResult(owner: VideoWebViewJsObject, checkResult: FaceCheckConfig?) {
            // If the callback was detached before this runs, nothing is delivered.
            val callback = owner.listener ?: return
            (callback as? IH5WebViewListener)?.onFaceCheckConfig(checkResult)
        }

        private fun notifyUploadStart(owner: VideoWebViewJsObject, configModel: ExamVideoUpload) {
            val callback = owner.listener
            if (callback != null && callback is IH5WebViewListener) {
                callback.startUpload(configModel)
            }
        }

        private fun requestRecordPermissions(permissionList: List<String?>) {
            // Null entries are dropped before the permission array is built.
            PermissionRequester.requestFromActivity(
                permissionList.filterNotNull().toTypedArray(),
                "相机、录音和文件读写权限",
                "进行语音及视频录制及文件存储读写",
                // Nothing follows the grant, but a null callback would drop the request itself.
                {}
            )
        }

        private fun notifyOnlineExamCheck(owner: VideoWebViewJsObject) {
            val callback = owner.listener ?: return
            (callback as? IH5WebViewListener)?.checkOnlineExamPermissions()
        }

        /**
         * Runs one second after the request on the delayed path, and makes the same onExamInfo
         * call as notifyRecordDeferred.
         */
        private fun postRecordRequest(owner: VideoWebViewJsObject, configModel: FenreZoConfig) {
            val callback = owner.listener
            if (callback != null && callback is IH5WebViewListener) {
                callback.onExamInfo(configModel)
            }
        }

        private fun preDownloadVideo(videoUrl: Any?, owner: VideoWebViewJsObject, leftTime: Long) {
            if (videoUrl != null && videoUrl.toString().length > 0) {
                // The local status is keyed by the raw URL, unlike the hashed-name keys used by
                // the two download queries in executeMethod.
                val state = VideoPreloader.getLocalStatus(videoUrl.toString())
                // 已下载完成时直接通知页面
                if (state != null && 2 == state) {
                    (owner.listener as? IH5WebViewListener)?.loadUrl2("javascript:videoQuestionDownloadSuccess()")
                    return
                }
                val helper = AppContextHelper.instance
                // Otherwise the download screen is opened for a result with request code 9012,
                // carrying the countdown and the URL. A current activity must exist, since it is
                // dereferenced with !!.
                val intent = Intent(helper.currentActivity, VideoPreDownloadActivity::class.java)
                intent.putExtra("videoLeftTime", leftTime)
                intent.putExtra("videoUrl", videoUrl.toString())
                helper.currentActivity!!.startActivityForResult(intent, 9012)
            }
        }

        private fun scaleImageAsync(owner: VideoWebViewJsObject, url: String) {
            val scaler = owner.imageScaler ?: return
            // The URL goes to the scaler's onResult. If the scaler was cleared after posting,
            // nothing happens.
            scaler.onResult(url)
        }

        private fun startTrtcRoom(owner: VideoWebViewJsObject, model: FenreZoConfig) {
            // The manager is created once, with the first config's trtcUserId, and reused for
            // every later entry even if a later config carries another user id.
            if (owner.trtcRoom == null) {
                owner.trtcRoom = BaseRoomManager(model.trtcUserId)
            }
            owner.trtcRoom!!.enterRoom(model)
        }

        private fun takePaperPicture(subjectRecordId: Any) {
            val recordId = subjectRecordId.toString()
            if (recordId.length > 0) {
                val helper = AppContextHelper.instance
                // Uses request code 9013, distinct from the 9012 used by the pre-download screen,
                // and needs a current activity.
                val intent = Intent(helper.currentActivity, YksTakePaperPictureActivity::class.java)
                intent.putExtra("subjectRecordId", recordId)
                helper.currentActivity!!.startActivityForResult(intent, 9013)
            }
        }

        private fun exitTrtcRoom(owner: VideoWebViewJsObject) {
            // The manager is left in place after exiting, so anotherInRoom keeps answering from
            // it.
            val room = owner.trtcRoom ?: return
            room.exitRoom()
        }

        private fun notifyRecordDeferred(owner: VideoWebViewJsObject, configModel: FenreZoConfig) {
            // Handles the immediate path when releaseUGCSDK returns false, delivering the config
            // through onExamInfo.
            val callback = owner.listener
            if (callback != null && callback is IH5WebViewListener) {
                callback.onExamInfo(configModel)
            }
        }

        private fun notifyRecordNow(owner: VideoWebViewJsObject, configModel: FenreZoConfig) {
            // Used by the two TRTC recording actions; it delivers the same way as
            // notifyLiveExamRecord.
            val callback = owner.listener ?: return
            (callback as? IH5WebViewListener)?.onExamInfo(configModel)
        }

        private fun notifyLiveExamRecord(owner: VideoWebViewJsObject, configModel: FenreZoConfig) {
            // Used only by "live1v1Exam"; a detached or non-H5 callback receives nothing.
            val callback = owner.listener ?: return
            (callback as? IH5WebViewListener)?.onExamInfo(configModel)
        }
    }

}
