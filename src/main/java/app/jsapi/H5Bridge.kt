/*
 * Receives calls from JavaScript in a web page and turns them into native actions or returned
 * strings. executeMethod parses a JSON text into a map and branches on its action value. The url
 * stored by onEvent gates most entry points through the api host check, and the callback stored by
 * onAttach is the target for results. Handlers that touch the view post to the main thread and act
 * only when that callback is a WebBridgeView. Rejected or unknown input gets an empty string.
 */
package app.jsapi

import android.Manifest
import android.webkit.JavascriptInterface
import app.bridge.ImageBridge
import app.bridge.PhotoPicker
import app.check.CacheCleaner
import app.check.UpgradeManager2
import app.debug.DebugConfig
import app.device.DeviceInfo
import app.model.ConfigInfo
import app.model.ShareInfo
import app.util.AppContextHelper
import app.util.JsonUtilsKt as JsonHelper
import app.webbridge.VideoEventCallback
import app.webbridge.WebEventListener
import app.webview.WebBridgeView
import permission.PermissionRequester
import com.google.gson.reflect.TypeToken as a_2

/**
 * h5使用 使用的java方法处理
 */
class H5Bridge : WebEventListener {
    /**
     * Last url reported through onEvent; it is null until the first event, which makes the
     * host-checked methods return early.
     */
    private var url: String? = null
    override fun onEvent(url: String?) {
        this.url = url
    }

    /**
     * h5使用 使用的java方法处理
     * 获取通用信息
     */
    @JavascriptInterface
    fun executeMethod(methodCallInfo: String?): String? {
        // With debugging enabled the host check is skipped; otherwise a null url or one failing
        // isApiHost ends the call with an empty string.
        if (!DebugConfig.enabled) {
            if (url == null) {
                return ""
            }
            if (!DebugConfig.ApiHostConstants.isApiHost(url!!)) {
                return ""
            }
        }
        //如果数据有错误
        if (methodCallInfo == null) {
            return ""
        }
        val methodCallInfo1 = methodCallInfo.trim()

        //如果数据有错误
        if (methodCallInfo1.length < 3) {
            // Trimmed text shorter than three characters, such as "{}" with two, cannot hold an
            // action and is rejected before parsing.
            return ""
        }
        val type = object : a_2<Map<String?, Any?>?>() {
        }.type
        val map = JsonHelper.fromJson<Map<String, Any>>(
            methodCallInfo1, type
        )

        //如果数据有错误
        if (map == null) {
            return ""
        }
        // The action can be any JSON value and is compared as text, so a missing key returns empty
        // and an unknown one falls through to the final empty string.
        val action = map["action"] ?: return ""
        val actionStr = action.toString()
        //如果获得平台标识
        if ("getPlatformType" == actionStr) {
            return getPlatformType()
        }

        //如果清理缓存
        if ("clearCache" == actionStr) {
            CacheCleaner.clearAppCache()
            return ""
        }

        //如果获得h5 APi返回地址
        if ("backBtnUrl" == actionStr) {
            val backBtnUrl = map["url"] ?: return ""
            AppContextHelper.runOnMainThread {
                dispatchBackButton(backBtnUrl)
            }
            return ""
        }

        //如果h5 title的行为
        if ("title" == actionStr) {
            val title = map["title"] ?: return ""
            AppContextHelper.runOnMainThread {
                dispatchTitle(title)
            }
            return ""
        }

        //如果拍照功能
        if ("photo" == actionStr) {
            // Photo taking needs the attached callback, which is handed to PhotoPicker; its return
            // string goes back to the page unchanged.
            if (listener == null) {
                return ""
            }
            return PhotoPicker.takePhoto(map, listener!!)
        }

        if ("closeWebPage" == actionStr) {
            val params = map["params"]
            val paramsType = object : a_2<Map<String, String>>() {
            }.type
            // params is written back to text and parsed as a string map; if no type is found,
            // closeType is null and typeStr becomes the text "null", which is still dispatched.
            val paramsMap = JsonHelper.fromJson<Map<String, String>>(
                params.toString(), paramsType
            )
            val closeType = paramsMap?.get("type")
            val typeStr = closeType.toString()
            //如果是关闭窗口
            AppContextHelper.runOnMainThread {
                dispatchClosePage(typeStr)
            }
            return ""
        }

        if ("deviceInfo" == actionStr) {
            var mapStr: String?
            try {
                val deviceInfo = DeviceInfo.collectDeviceInfo()
                mapStr = JsonHelper.toJsonOrNull(deviceInfo)
            } catch (e: Throwable) {
                val deviceInfo = DeviceInfo.createDefaultDeviceInfo()
                mapStr = JsonHelper.toJsonOrNull(deviceInfo)
            }
            return mapStr
        }

        //如果是图片
        if ("images" == actionStr) {
            val json = ImageBridge.showImages(map, methodCallInfo1)
            return json
        }

        //如果是获得升级
        if ("appUpgrade" == actionStr) {
            // Unlike the other actions, this one answers "1" after calling the upgrade check.
            UpgradeManager2.checkUpgrade(true)
            return "1"
        }
        return ""
    }

    /**
     * 获得当前App环境
     */
    @JavascriptInterface
    fun getAppEnviron(): Int {
        // A missing url or one outside the api hosts reports environment 1; only api hosts receive
        // the configured appEnvironment.
        if (url == null) {
            return 1
        }
        val appEnviron = if (DebugConfig.ApiHostConstants.isApiHost(url!!))
            DebugConfig.ApiHostConstants.appEnvironment
        else
            1
        return appEnviron
    }

    /**
     * 请求保存网页截图
     */
    @JavascriptInterface
    fun capturePicture() {
        if (listener == null) {
            return
        }
        // The permission request runs on the main thread, and its callback then asks a
        // WebBridgeView callback to capture the page.
        AppContextHelper.runOnMainThread {
            requestSavePicture()
        }
    }

    @JavascriptInterface
    fun createShareCallback(s: String?) {
        // Unlike executeMethod, there is no debug bypass: it needs an api host url and an attached
        // callback, and a parsed ShareInfo goes to onDownloadEvent.
        if (!DebugConfig.ApiHostConstants.isApiHost(url)) {
            return
        }
        if (url == null) {
            return
        }
        if (listener == null) {
            return
        }

        val type = object : a_2<ShareInfo>() {
        }.type
        val shareInfo = JsonHelper.fromJson<ShareInfo>(s, type)
        if (shareInfo == null) return

        listener?.let {
            if (it is WebBridgeView) {
                it.onDownloadEvent(shareInfo)
            }
        }
    }

    /**
     * Set through onAttach; every dispatch below checks that it is a WebBridgeView before casting.
     */
    private var listener: VideoEventCallback? = null
    override fun onAttach(callback: VideoEventCallback?) {
        this.listener = callback
    }

    /**
     * 保存图片
     */
    private fun requestSavePicture() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
        // Capture is requested only from inside the requester's callback, so it always follows the
        // permission step.
        PermissionRequester.requestFromActivity(perms, "相册存储权限", "图片保存") {
            dispatchCapturePicture()
        }
    }

    private fun dispatchCapturePicture() {
        if (listener is WebBridgeView) {
            val webBridgeView = listener as WebBridgeView
            webBridgeView.capturePicture()
        }
    }

    /**
     * The back button value is passed as text to the view's showError.
     */
    private fun dispatchBackButton(backBtnUrl: Any) {
        if (listener != null && listener is WebBridgeView) {
            val webBridgeView = listener as WebBridgeView
            webBridgeView.showError(backBtnUrl.toString())
        }
    }

    private fun dispatchTitle(title: Any) {
        if (listener != null && listener is WebBridgeView) {
            val webBridgeView = listener as WebBridgeView
            webBridgeView.onTitleChanged(title.toString())
        }
    }

    /**
     * The close type text, possibly "null", is passed to showMessage.
     */
    private fun dispatchClosePage(typeStr: String) {
        if (listener != null && listener is WebBridgeView) {
            val webBridgeView = listener as WebBridgeView
            webBridgeView.showMessage(typeStr)
        }
    }

    /**
     *  设置配置参数
     */
    @JavascriptInterface
    fun setConfigurationParameter(extParams: String?) {
        // Same gate as createShareCallback; a parsed ConfigInfo goes to onCameraResult, and a
        // parse failure ends silently.
        if (!DebugConfig.ApiHostConstants.isApiHost(url)) {
            return
        }
        if (url == null) {
            return
        }
        if (listener == null) {
            return
        }

        val type = object : a_2<ConfigInfo>() {
        }.type
        val configInfo = JsonHelper.fromJson<ConfigInfo>(extParams, type)
        if (configInfo == null) return

        listener?.let {
            if (it is WebBridgeView) {
                it.onCameraResult(configInfo)
            }
        }
    }

    /**
     * 提供获得当前平台
     */
    @JavascriptInterface
    fun getPlatformType(): String {
        // Fixed platform marker, also returned by executeMethod for the getPlatformType action.
        return "1"
    }

}
