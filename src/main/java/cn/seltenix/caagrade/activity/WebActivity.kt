/*
 * Hosts one web page in an X5 web view and ties it to the app's title bar, back handling, payment
 * and share flows. initData reads the url, json and title extras, configures the view and passes
 * control to loadPage, which appends hideHeader=1 and adds device headers when the host check
 * reports a test URL. The view reports through the WebViewCallback methods, which store a callback
 * URL, share info, a pay order and page state. handleBack, onKeyDown and onResume later read that
 * state, and onDestroy releases the bridge and the view.
 */
package cn.seltenix.caagrade.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.caagrade.R
import cn.seltenix.caagrade.x5webview.IWebView
import com.hjq.bar.TitleBar
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebBackForwardList
import app.debug.DebugConfig.ApiHostConstants
import app.base.ClickListenerHost
import base.TitleBarHelper
import app.model.ConfigInfo
import app.model.ShareInfo
import app.check.PayCallback
import app.util2.removeQuotes
import app.mvp.BaseActivity2
import app.pay4.PayOrder
import app.util.AppContextHelper
import app.util.ClickGuard
import app.util.DeviceInfo
import app.util.Log2
import app.util.UrlResolver
import app.video.X5WebInitializer
import app.webactivity.AppFlags
import app.webactivity.WebActivityProxy
import app.webview.WebViewCallback
import org.apache.commons.lang3.StringUtils

/**
 * 通用WebView页面
 * <p>
 * 功能特点：
 * 1. 支持JSBridge交互
 * 2. 支持支付结果回调
 * 3. 支持分享图标显示
 * 4. 支持多种URL拦截处理
 */
class WebActivity : BaseActivity2(), WebViewCallback, DownloadListener {

    /**
     * Nullable because releaseWebView clears it, after which every ?. call on it does nothing.
     */
    private var webView: IWebView? = null
    private var refreshButton: Button? = null

    private var url: String? = null
    
    /**
     * Set by showError. handleBack reads it: empty means a plain history step, "close" finishes,
     * an http(s) URL is reloaded and a javascript: URL is run.
     */
    private var callbackUrl: String? = null // 回调URL
    private var json: String? = null
    private var title: String? = null
    private var backgroundAlpha: Int = 0
    private var shareInfo: ShareInfo? = null
    /**
     * Counts plain history steps taken by handleBack with no callback URL. From 0, the first two
     * presses step back and raise it to 1 and then 2, and the third press sees 2 > 1 and finishes.
     */
    private var errorCount = 0
    
    private var jsBridge: WebActivityProxy? = null
    private var payManager: PayCallback? = null // 支付回调管理器
    /**
     * When its isFinish is true, showMessage, onLeftClick and onKeyDown stop stepping back through
     * history.
     */
    private var pageState: ConfigInfo? = null // 页面状态（用于判断是否结束）

    private val ticketKey = "ticket"

    override fun getLayoutId(): Int =
        R.layout.activity_web

    override fun getTitleText(): String =
        getString(R.string.web_title)

    override fun initViews() {
        // initData passes jsBridge to setListener, so this lookup and the bridge below must exist
        // before initData runs.
        webView = findViewById(R.id.webview)
        refreshButton = findViewById(R.id.reFleshBtn)
        setClickListeners(refreshButton)

        payManager = PayCallback()

        // 初始化JSBridge代理
        jsBridge = webView?.let { WebActivityProxy(this, it, this) }

        // 初始化右侧图标为隐藏
        TitleBarHelper.setRightIcon(this, R.drawable.ic_null)
    }

    override fun initData() {
        val startIntent = intent
        if (startIntent == null) {
            finish()
            return
        }
        title = startIntent.getStringExtra("title")
        // A title made only of whitespace counts as missing; updateTitle("") returns at once, so
        // the default title from getTitleText stays.
        if (title != null && title!!.trim { it <= ' ' }.isNotEmpty()) {
            updateTitle(title)
        } else {
            updateTitle("")
        }

        url = startIntent.getStringExtra("url")
        json = startIntent.getStringExtra("json")
        // Applied after the background is made transparent; with the default 0 the view background
        // is fully see-through.
        backgroundAlpha = startIntent.getIntExtra("backgroundAlpha", 0)

        // Leaves before the view is configured, so a blank url never reaches loadPage.
        if (StringUtils.isBlank(url)) {
            finish()
            return
        }

        // 初始化WebView
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.background?.alpha = backgroundAlpha
        webView?.showProgress = true
        webView?.setListener(jsBridge)
        webView?.setDownloadListener(this)
        webView?.initWebView()

        // 加载URL
        if (!StringUtils.isBlank(json)) {
            // The json is encoded in the page's JS engine, and the quoted result is stripped and
            // appended straight after url with no separator, so url must already end where the
            // value belongs.
            Log2.logError("json--$json")
            // 转义后再放入JS单引号字符串中
            val escapedJson = json!!
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
            // Backslashes are escaped first so the escapes added later are not doubled. For
            // example, a'b becomes a\'b inside the single-quoted literal.
            val res = "javascript:encodeURIComponent('$escapedJson')"
            webView?.evaluateJavascript(res) { function ->
                loadPage(url + function.removeQuotes())
            }
        } else {
            url?.let { loadPage(it) }
        }
    }

    override fun onTitleChanged(title: String?) = updateTitle(title)

     fun updateTitle(currentTitle: String?) {
        if (StringUtils.isBlank(currentTitle)) return

        val isUrl = currentTitle != null && (currentTitle.startsWith("https://") || currentTitle.startsWith("http://"))
        if (!isUrl) {
            setTitle(currentTitle)
        }
    }
    
    override fun showError(url: String?) {
        this.callbackUrl = url
    }

    override fun onShowDialog(newTitle: String?, newUrl: String?) {
        // The home route closes this screen at once; the login route only clears the session and
        // then carries on.
        if (newUrl?.contains("/#/home") == true) {
            finish()
            return
        }
        
        if (newUrl?.contains("/#/login") == true) {
            UserSession.clearSession()
        }

        if (canRelease()) {
            releaseWebViewIfNeeded()
        }

        webView!!.visibility = View.VISIBLE
        url = newUrl

        val history: WebBackForwardList? = try {
            webView?.copyBackForwardList()
        } catch (_: Exception) {
            null
        }
        // Elvis binds tighter than >, so this reads (size ?: 0) > 0. A failed or empty history
        // gives index 0.
        val index = if (history?.size ?: 0 > 0) history?.currentIndex ?: 0 else 0

        // The title is only replaced while on the first history entry, or when no history could be
        // read.
        if (index == 0 && newTitle != null && newTitle.trim { it <= ' ' }.isNotEmpty()) {
            updateTitle(newTitle)
        }
    }

    fun loadPage(url: String?) {
        this.url = url
        this.url = if (this.url?.indexOf("?") == -1) "${this.url}?hideHeader=1" else "${this.url}&hideHeader=1"
        Log2.logError("loadURL--$url")
        // The test-host and javascript: checks use the url argument, not the suffixed field that
        // gets loaded.
        val isTestUrl = ApiHostConstants.isTestUrl(url)

        if (!isTestUrl) {
            if (url?.startsWith("javascript:") == true) {
                X5WebInitializer.applyDefaultSettings(webView?.getSettings())
            }
            X5WebInitializer.configureWebSettings(true, webView?.getSettings())
            webView?.loadUrl(this.url.toString())
            return
        }

        X5WebInitializer.applyDefaultSettings(webView?.getSettings())
        try {
            // If building these headers or the load throws any Exception or Error, the catches
            // below load the same URL without headers.
            val extraHeaders = hashMapOf(
                "platformType" to "1",
                "yks" to "1",
                "udid" to DeviceInfo.getUdid(AppContextHelper.appContext!!)
            )
            webView?.loadUrl(this.url.toString(), extraHeaders)
        } catch (e: Exception) {
            webView?.loadUrl(this.url.toString())
        } catch (e: Error) {
            webView?.loadUrl(this.url.toString())
        }
    }

    override fun onPlay() {
    }

    /**
     * Shows both the view and the refresh button; the refresh click hides the button again.
     */
    override fun onReady() {
        if (canRelease()) {
            releaseWebViewIfNeeded()
        }
        webView?.visibility = View.VISIBLE
        refreshButton?.visibility = View.VISIBLE
    }

    override fun onProgress(progress: Int) {
        Log2.logError("progress - $progress")
    }

    /**
     * Returns true only when the bridge claims the URL. Otherwise the current page is reloaded and
     * false lets the view load the URL itself.
     */
    override fun shouldHandle(url: String?): Boolean {
        if (url == null || jsBridge == null) {
            return false
        }
        if (jsBridge?.shouldInterceptUrl(url) == true) {
            return true
        }
        webView?.reload()
        return false
    }

    override fun onDownloadEvent(shareInfo: ShareInfo?) {
        this.shareInfo = shareInfo
        // The icon change is posted through runOnMainThread; the stored shareInfo is set right
        // away.
        AppContextHelper.runOnMainThread {
            shareIconUpdate(shareInfo, this)
        }
    }

    override fun onPayOrder(payOrder: PayOrder?) {
        payManager?.setCallbackFrom(payOrder)
    }

    override fun onCameraResult(config: ConfigInfo?) {
        pageState = config
    }

    override fun showMessage(id: String?) {
        if (webView == null) return

        // "1" closes the screen directly; any other id steps back in history unless pageState
        // marks the page finished.
        if (id == "1") {
            finish()
            return
        }

        if (webView?.canGoBack() == true && pageState?.isFinish != true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        // When there is no history to use, this falls back to onBackPressed and therefore to
        // handleBack.
        if (webView?.canGoBack() == true && pageState?.isFinish != true) {
            webView?.goBack()
        } else {
            onBackPressed()
        }
    }

    override fun onRightClick(view: TitleBar?) {
        if (view?.rightView?.let { ClickGuard.isFastClick(it) } == true) return
        shareInfo?.isShare
    }

    override fun onViewClickListener(view: View) {
        if (view == refreshButton) {
            refreshButton?.visibility = View.GONE

            // Reloads the address the view is on after passing it through UrlResolver, not the url
            // field.
            webView?.currentURLStr?.let {
                val url = UrlResolver.resolve(it)
                webView?.loadUrl(url)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bridge gets the result after the base class has handled it.
        jsBridge?.onActivityResult(requestCode, resultCode, data)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化 TBS
        X5WebInitializer.initX5()

        try {
            // The static call runs only with logging off, and any Exception or Error it throws is
            // swallowed.
            if (!AppFlags.loggingEnabled) {
                android.webkit.WebView.enableSlowWholeDocumentDraw()
            }
        } catch (e: Exception) {
            // ignore
        } catch (e: Error) {
            // ignore
        }
    }
     
    override fun onDestroy() {
        // Child views are removed before super.onDestroy, and the bridge and view are released
        // after it.
        webView?.removeAllViews()
        super.onDestroy()
        releaseWebView()
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Downloads are only logged; nothing is fetched.
        val message = "DownloadDialog文件下载-url-$url-userAgent-$userAgent" +
            "-contentDisposition-$contentDisposition-mimetype-$mimetype-contentLength-$contentLength"
        Log2.logError(message)
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key only when a history step is possible and allowed; otherwise
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true && pageState?.isFinish != true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    override fun onResume() {
        super.onResume()
        // False means the bridge did not reload. A logged-out user then triggers loginStateUpdate
        // in the page. True or a null bridge checks pending pay events in order success, cancel,
        // fail, and only the first match is dispatched.
        val reloaded = jsBridge?.reloadPageIfNeeded()
        if (reloaded == false) {
            if (!UserSession.getInstance().isLogin()) {
                webView?.loadUrl("javascript:loginStateUpdate();")
            }
        } else {
            when {
                hasPendingEvent(WebActivity::class.java, "paySuccess") ->
                    dispatchPayResult("paySuccess")
                hasPendingEvent(WebActivity::class.java, "payCancel") ->
                    dispatchPayResult("payCancel")
                hasPendingEvent(WebActivity::class.java, "payFail") ->
                    dispatchPayResult("payFail")
            }
        }
    }
    
    /**
     * 处理返回键
     * @return true: 已在页面内处理返回, false: 已结束页面
     */
    fun handleBack(): Boolean {
        // Every path that finishes resets errorCount and returns false, and every path that stays
        // returns true.
        if (webView == null) {
            errorCount = 0
            finish()
            return false
        }
        
        // 如果支付成功，结束Activity
        if (payManager?.paySuccess == true) {
            errorCount = 0
            finish()
            return false
        }
        
        // 如果WebView可以返回
        if (webView?.canGoBack() == true) {
            if (callbackUrl.isNullOrEmpty()) {
                if (errorCount > 1) {
                    errorCount = 0
                    finish()
                    return false
                }
                errorCount++
                if (isJsReady() == true) {
                    // 跳了原生页面不需要JS返回
                    return true
                }
                webView?.goBack()
            } else if ("close" == callbackUrl) {
                errorCount = 0
                finish()
                return false
            } else if (callbackUrl?.startsWith("http://") == true || callbackUrl?.startsWith("https://") == true) {
                // 重新加载回调URL
                errorCount = 0
                url = callbackUrl
                // loadPage appends hideHeader=1 to the callback URL and stores the result in url.
                loadPage(url)
            } else if (callbackUrl?.startsWith("javascript:") == true) {
                // 执行JavaScript回调
                try {
                    // Running the script resets the count; if loadUrl throws, the count rises and
                    // the view steps back instead.
                    webView?.loadUrl(callbackUrl!!)
                    errorCount = 0
                } catch (e: Exception) {
                    errorCount++
                    webView?.goBack()
                }
            } else {
                // callbackUrl不是http/https/javascript，计数加1
                errorCount++
                if (isJsReady() == true) {
                    // 跳了原生页面不需要JS返回
                    return true
                }
                webView?.goBack()
            }
            return true
        } else {
            // WebView不能返回，结束Activity
            errorCount = 0
            finish()
            return false
        }
    }
    
    override fun onBackPressed() {
        handleBack()
    }

    private fun shareIconUpdate(shareInfo: ShareInfo?, context: WebActivity) {
        if (shareInfo != null && shareInfo.isShare) {
            TitleBarHelper.setRightIcon(context, R.drawable.ic_share)
        } else {
            TitleBarHelper.setRightIcon(context, R.drawable.ic_null)
        }
    }

    private fun isJsReady(): Boolean? {
        // Never returns null despite the nullable type: false without a bridge, otherwise whether
        // the bridge's check returned true.
        val bridge = jsBridge ?: return false
        return bridge.finishIfAlipayPageX5(webView!!) == true
    }

    private fun dispatchPayResult(result: String) {
        payManager?.callbackWithResult(
            result,
            object : PayCallback.PayListener {
                override fun loadUrl(url: String) {
                    // http(s) results go through loadPage and so get hideHeader=1; anything else
                    // is run as script and its result ignored.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        loadPage(url)
                        return
                    }
                    webView?.evaluateJavascript(url) { }
                }
            }
        )
    }

    private fun releaseWebView() {
        // The bridge is released before the view is stopped and destroyed, and both fields are
        // cleared so later ?. calls do nothing.
        jsBridge?.release()
        jsBridge = null
        webView?.apply {
            stopLoading()
            destroy()
        }
        webView = null
    }
}
