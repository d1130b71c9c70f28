/*
 * X5 WebView that hosts H5 pages and links them to native code through named JavaScript bridges.
 * initWebView must run once after construction to install the page and chrome clients, apply the
 * settings and register the bridges. Each http or https load then stores the URL and pushes it to
 * every bridge. setListener hands the video callback to the bridges already created. Scroll
 * changes are turned into PageListener calls by dispatchScroll.
 */
package cn.seltenix.caagrade.x5webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import app.util.AppContextHelper
import app.webactivity.AppFlags
import androidx.annotation.Keep as ExposedApi
import webclient.WebChromeClientImpl
import webclient.WebPageClient
import app.debug.DebugConfig
import app.jsapi.H5Bridge
import app.jsapi.UserBridge
import app.jsapi.VideoWebViewJsObject
import app.webbridge.ImageClickListener
import app.webbridge.JsImageBridge
import app.webbridge.PageListener
import app.webbridge.VideoEventCallback
import app.webbridge.WebViewHost

class IWebView : WebView, WebViewHost {

    /**
     * 当前 URL
     */
    var currentURLStr: String? = null

    /**
     * Created in initWebView and exposed to page scripts as "artapp"; null before then, so the
     * earlier ?. calls do nothing.
     */
    private var appBridge: H5Bridge? = null  //  artapp

    private var userBridge: UserBridge? = null  // artapp_user

    private var videoBridge: VideoWebViewJsObject? = null  //  artapp_video

    /**
     * Receives the start, finish and position calls that dispatchScroll derives from each scroll.
     */
    var scrollListener: PageListener? = null

    /**
     * Passed to the clients when initWebView builds them and to the bridges; destroy clears it.
     */
    private var listener: VideoEventCallback? = null

    private var phoneCallback: ImageClickListener? = null

    /**
     * 是否显示进度条
     */
    var showProgress = true

    /**
     * Set by clearCache and reset by initWebView.
     */
    private var cacheCleared = false

    constructor(context: Context) : super(context) {
        requestFocus()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        requestFocus()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        requestFocus()
    }

    /**
     * Only bridges that already exist are updated; the clients keep whatever listener initWebView
     * gave them, so set this before initWebView for both to see it.
     */
    fun setListener(listener: VideoEventCallback?) {
        this.listener = listener
        appBridge?.onAttach(listener)
        userBridge?.onAttach(listener)
        videoBridge?.onAttach(listener)
    }

    /**
     * 清理缓存
     * @param includeDiskFiles 是否要删除本地持久化文件
     */
    override fun clearCache(includeDiskFiles: Boolean) {
        // 先暂停 WebView 中正在进行的动作，再清理缓存
        cacheCleared = true
        // A failure while pausing is ignored so the cache is still cleared.
        try {
            onPause()
        } catch (ignore: Exception) {
        }

        super.clearCache(includeDiskFiles)
    }

    override fun destroy() {
        // Drops the callback and hides the view before the underlying WebView is torn down.
        listener = null
        settings.builtInZoomControls = true
        visibility = GONE
        super.destroy()
    }


    override fun loadUrl(url: String, headers: Map<String, String>) {
        super.loadUrl(url, headers)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            currentURLStr = url
            appBridge?.onEvent(currentURLStr)
            userBridge?.onEvent(currentURLStr)
            videoBridge?.onEvent(currentURLStr)
            // onPlay is skipped while AppFlags.debugMode is true; initWebView sets it to false.
            if (!AppFlags.debugMode) listener?.onPlay()
        } else if (url.startsWith("artapp://")) {
            handleAppUrl(url)
        }
    }

    fun handleAppUrl(url: String) {

    }


    /**
     * 初始化 webview
     */
    @ExposedApi
    fun initWebView(clickListener: ImageClickListener? = null) {
        AppFlags.debugMode = false
        // The image bridge built below takes this value; later calls to setListener do not change
        // it.
        phoneCallback =clickListener
        // 1. 重置缓存清理标记，调试模式下允许远程调试
        cacheCleared = false
        if (DebugConfig.enabled) {
            //打开chrome://inspect页面调试
            setWebContentsDebuggingEnabled(true)
        }

        /**
         * 2. 设置 WebViewClient（页面跳转、状态监听）
         */
        setWebViewClient(WebPageClient(listener))

        /**
         * 3. 设置 WebChromeClient（进度、标题、弹窗）
         */
        setWebChromeClient(WebChromeClientImpl(listener, cacheCleared))


        /**
         * 4. WebSettings 配置
         */
        configureSettings()


        /**
         * 5. 禁用滚动条
         */
        disableX5Scrollbars()

        /**
         * 滚动条样式
         */
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY

        /**
         * 6. 清理系统 WebView 的 js 接口
         */
        try {
            // Each name is removed separately in turn; any failure ends the removals and is
            // ignored.
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        } catch (ignored: Throwable) {
        }

        /**
         * 7. 注入 JS 桥（H5 -> Java）
         */
        appBridge = H5Bridge().apply {
            // Each bridge gets the current URL (null if nothing has loaded yet) and the current
            // listener before it is registered.
            onEvent(currentURLStr)
            onAttach(this@IWebView.listener)
        }
        addJavascriptInterface(appBridge!!, "artapp")

        userBridge = UserBridge().apply {
            onEvent(currentURLStr)
            onAttach(this@IWebView.listener)
        }
        addJavascriptInterface(userBridge!!, "artapp_user")

        videoBridge = VideoWebViewJsObject().apply {
            onEvent(currentURLStr)
            onAttach(this@IWebView.listener)
        }
        addJavascriptInterface(videoBridge!!, "artapp_video")

        val jsImageBridge = JsImageBridge(phoneCallback)
        addJavascriptInterface(jsImageBridge, "yksPhoneObj")
    }

    /**
     * Any throwable from the platform call is printed and swallowed, so the call never fails.
     */
    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun configureSettings() {

        settings.apply {
            javaScriptEnabled = true  // 启用 JavaScript
            javaScriptCanOpenWindowsAutomatically = true

            allowFileAccess = false // 禁止在 WebView 中访问文件
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(true)
            loadWithOverviewMode = true
            // Needs SWApp.onCreate to have set the app context first; otherwise the !! throws.
            val cachePath = AppContextHelper.appContext!!.cacheDir.absolutePath
            databasePath = cachePath
            setAppCachePath(cachePath)
            setAppCacheEnabled(true)
            setDatabaseEnabled(true)
            setDomStorageEnabled(true)
            setGeolocationEnabled(true)
            setAppCacheMaxSize(Long.MAX_VALUE)
            allowContentAccess = true
            savePassword = false
            saveFormData = false
            // Both lines share one try, so a failure on pluginState also skips turning off the
            // gesture requirement for media.
            try {
                pluginState = WebSettings.PluginState.ON
                /**
                 * 设置音频自动播放关键代码
                 */
                mediaPlaybackRequiresUserGesture = false
            } catch (ignored: Throwable) {
            }

            // 缓存策略
            cacheMode = WebSettings.LOAD_DEFAULT

            //是否阻塞加载网络图片
            blockNetworkImage = true

            /**
             * HTTPS 页面按兼容模式加载 HTTP 资源
             */
            setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

            loadsImagesAutomatically = true
        }
        // 监听滚动并分发给 scrollListener
        try {
            // If the listener cannot be set, the failure is ignored; onScrollChanged still
            // dispatches scroll changes on its own.
            this.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                dispatchScroll(scrollY, oldScrollY)
            }
        } catch (_: Throwable) {

        }
    }

    fun disableX5Scrollbars() {
        // With no X5 extension present, the scrollbars are left unchanged.
        if (x5WebViewExtension == null) return

        x5WebViewExtension?.setVerticalTrackDrawable(null)
        x5WebViewExtension?.setVerticalScrollBarEnabled(false)
        x5WebViewExtension?.setHorizontalScrollBarEnabled(false)
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        dispatchScroll(scrollY, oldScrollY)
    }

    /**
     * Example: old 100, new 120 gives a delta of 20, which is at least 2, so onLoadStart fires;
     * going from 120 back to 100 fires onLoadFinish; a 1-pixel move fires neither.
     * onProgressChanged always gets the new scrollY.
     */
    fun dispatchScroll(scrollY: Int, oldScrollY: Int) {
        // 根据本次滚动距离通知 scrollListener
        val yValue = scrollY - oldScrollY
        if (yValue >= 2) {
            scrollListener?.onLoadStart()
        }
        if (oldScrollY - scrollY >= 2) {
            scrollListener?.onLoadFinish()
        }
        scrollListener?.onProgressChanged(scrollY)
    }

    /**
     * Same URL routing as the overload with headers.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            currentURLStr = url
            appBridge?.onEvent(currentURLStr)
            userBridge?.onEvent(currentURLStr)
            videoBridge?.onEvent(currentURLStr)
            if (!AppFlags.debugMode) listener?.onPlay()
        } else if (url.startsWith("artapp://")) {
            handleAppUrl(url)
        }
    }

    @ExposedApi
    fun initWebViewDefault() {
        // Calls initWebView with no click listener, so the image bridge gets null.
        initWebView()
    }

}
