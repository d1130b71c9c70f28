/*
 * Hosts a single YksWebView page given by intent extras and acts as its WebViewCallback. A
 * WebActivityProxy bridge receives the page events and calls back into this class. On start, the
 * url (optionally with URI-encoded json appended) is loaded with a hideHeader flag and device
 * headers. Page events then set the title, the back target, the share icon, pageState and the pay
 * order. Back navigation is shared by the title bar, the back key and onBackPressed. History is
 * walked until pageState says finish, backUrl redirects, or backCount passes its limit. onResume
 * reports pending pay results to the page, and onDestroy releases the bridge before destroying the
 * WebView.
 */
package cn.seltenix.caagrade.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import app.base.ViewClickHelper as ClickHelper
import base.TitleBarHelper as ExamPathHelper
import app.callback.WebStringCallback
import app.check.PayCallback
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.caagrade.R
import cn.seltenix.caagrade.x5webview.YksWebView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import app.model.ConfigInfo
import app.model.ShareInfo
import app.mvp.BaseActivity2
import org.apache.commons.lang3.StringUtils
import app.pay4.PayOrder
import app.util.AppContextHelper
import app.util.ClickGuard
import app.util.DeviceInfo
import app.util.Log2
import app.util.UrlResolver
import app.util2.removeQuotes
import app.webactivity.AppFlags
import app.webactivity.WebActivityProxy
import app.webview.WebViewCallback

class SimpleWebActivity : BaseActivity2(), WebViewCallback {
    private var webView: YksWebView? = null
    private var refreshButton: Button? = null

    private var currentUrl: String? = null
    /**
     * Set by showError. handleBack reads it as "close", an http(s) URL to load, a javascript: URL
     * to run, or anything else, which means a plain history step.
     */
    private var backUrl: String? = null
    private var jsonData: String? = null
    private var title: String? = null
    /**
     * Alpha from 0 to 255 taken from the intent, default 0. It is applied to the WebView
     * background drawable after the background is made transparent.
     */
    private var backgroundAlpha = 0
    private val ticketKey: String = "ticket"

    private var shareInfo: ShareInfo? = null

    /**
     * Counts consecutive in-page back steps in handleBack. It is reset to 0 whenever the screen
     * finishes or a back target is loaded.
     */
    private var backCount = 0
    private var bridge: WebActivityProxy? = null

    private var payHelper: PayCallback? = null
    /**
     * Set by onCameraResult. When its isFinish is true, every back path stops walking history and
     * closes instead.
     */
    private var pageState: ConfigInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_web_simple

    override fun getTitleText(): String = getString(R.string.web_title)

    override fun initViews() {
        webView = findViewById(R.id.webview)
        refreshButton = findViewById(R.id.reFleshBtn)
        ClickHelper.bindClickViews(this, refreshButton)
        payHelper = PayCallback()
        val wv = webView
        // The bridge exists only when the WebView was found. It gets this activity as the callback
        // for page events.
        bridge = if (wv != null) WebActivityProxy(this, wv, this) else null
        ExamPathHelper.setRightIcon(this, R.drawable.ic_null)
    }

    override fun initData() {
        ImmersionBar.setTitleBar(this, webView)
        val intent = this.intent
        if (intent == null) {
            finish()
            return
        }
        title = intent.getStringExtra("title")
        // Both null and blank titles end in updateTitle(""). That call returns at once, so the
        // default title from getTitleText stays.
        if (title != null) {
            if (!title!!.trim { it <= ' ' }.isEmpty()) {
                updateTitle(title)
            } else {
                updateTitle("")
            }
        } else {
            updateTitle("")
        }

        currentUrl = intent.getStringExtra("url")
        jsonData = intent.getStringExtra("json")
        backgroundAlpha = intent.getIntExtra("backgroundAlpha", 0)

        // A missing or blank "url" extra closes the screen before any WebView setup.
        if (StringUtils.isBlank(currentUrl)) {
            finish()
            return
        }
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.background?.setAlpha(backgroundAlpha)
        webView?.setShowProgress(true)
        webView?.setListener(bridge)
        webView?.resetSettings()
        // With json present, loading waits for the asynchronous JS result. The page's
        // encodeURIComponent output comes back as a quoted string literal, and onJsEncoded appends
        // it to currentUrl.
        if (!StringUtils.isBlank(jsonData)) {
            Log2.logError("json--" + jsonData)
            val encodeJs = "javascript:encodeURIComponent('" + jsonData + "')"
            webView?.evaluateJavascript(encodeJs) { encodedString ->
                onJsEncoded(
                    this@SimpleWebActivity,
                    encodedString
                )
            }
        } else {
            currentUrl?.let { loadUrl(it) }
        }
    }

    override fun onTitleChanged(title: String?) = updateTitle(title)

    fun updateTitle(title: String?) {
        if (StringUtils.isBlank(title)) {
            return
        }
        if (title != null && (title.startsWith("https://") || title.startsWith("http://"))) {
            return
        }
        setTitle(title)
    }

    override fun onReady() {
        if (canRelease()) {
            releaseWebViewIfNeeded()
        }
        webView?.setVisibility(View.VISIBLE)
        refreshButton?.setVisibility(View.VISIBLE)
    }

    /**
     * A URL containing "/#/home" closes the screen, and one containing "/#/login" clears the
     * stored session first. The title used below is this parameter, not the field. It is applied
     * only when history is at index 0; a failed or empty history read also counts as index 0.
     */
    override fun onShowDialog(title: String?, url: String?) {
        if (url != null && url.contains("/#/home")) {
            finish()
            return
        }

        if (url != null && url.contains("/#/login")) {
            UserSession.clearSession()
        }

        if (canRelease()) {
            releaseWebViewIfNeeded()
        }
        webView!!.setVisibility(View.VISIBLE)

        currentUrl = url

        val list = try {
            webView?.copyBackForwardList()
        } catch (e: Exception) {
            null
        }

        val index = if (list != null && list.size > 0) list.currentIndex else 0
        if (index == 0) {
            if (title != null) {
                if (!title.trim { it <= ' ' }.isEmpty()) {
                    updateTitle(title)
                }
            }
        }
    }

    override fun onProgress(progress: Int) {
        Log2.logError("progress - " + progress)
    }

    fun loadUrl(url: String?) {
        currentUrl = url
        currentUrl = if (url != null && url.indexOf("?") == -1) currentUrl + "?hideHeader=1"
        else currentUrl + "&hideHeader=1"
        Log2.logError("loadURL--$url")
        try {
            val extraHeader: MutableMap<String, String> = HashMap()
            extraHeader["platformType"] = "1"
            extraHeader["yks"] = "1"
            val udid: String = DeviceInfo.getUdid(AppContextHelper.appContext!!)
            extraHeader["udid"] = udid
            webView?.loadUrl(currentUrl.toString(), extraHeader)
        } catch (e: Exception) {
            webView?.loadUrl(currentUrl.toString())
        } catch (e: Error) {
            webView?.loadUrl(currentUrl.toString())
        }
    }

    /**
     * Returns true only when the bridge intercepts the URL. Any other non-null URL with a bridge
     * present reloads the WebView and is left for it to handle.
     */
    override fun shouldHandle(url: String?): Boolean {
        if (url == null) {
            return false
        }
        val proxy = bridge ?: return false
        if (proxy.shouldInterceptUrl(url)) {
            return true
        }
        webView?.reload()
        return false
    }

    /**
     * A result of "1" always closes. Otherwise history is walked back one step unless pageState
     * demands finish. Nothing happens once the WebView is gone.
     */
    override fun showMessage(result: String?) {
        webView?.let { webView ->
            if ("1" == result) {
                finish()
            } else {
                if (webView.canGoBack() && (pageState == null || !pageState!!.isFinish)) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        }
    }

    override fun showError(backUrl: String?) {
        this.backUrl = backUrl
    }

    override fun onPlay() {
    }

    override fun onCameraResult(config: ConfigInfo?) {
        pageState = config
    }

    /**
     * Keeps the order in PayCallback so that notifyPayResult can later report the outcome for it.
     */
    override fun onPayOrder(orderId: PayOrder?) {
        payHelper?.setCallbackFrom(orderId)
    }

    override fun onDownloadEvent(data: ShareInfo?) {
        shareInfo = data
        // The icon change is posted to the main thread, where title bar views are updated.
        AppContextHelper.runOnMainThread(Runnable { updateShareIcon(data, this@SimpleWebActivity) })
    }

    /**
     * Reloads the resolved form of the current URL without the headers or hideHeader flag that
     * loadUrl adds, and hides the button until onReady shows it again.
     */
    override fun onViewClickListener(clickedView: View) {
        if (clickedView == refreshButton) {
            refreshButton?.setVisibility(View.GONE)
            val currentURLStr = webView?.currentURLStr
            if (currentURLStr != null) {
                val newUrl = UrlResolver.resolve(currentURLStr)
                webView?.loadUrl(newUrl)
            }
        }
    }

    /**
     * Uses the same history-or-close rule as onKeyDown. Falling back to onBackPressed sends the
     * tap through handleBack.
     */
    override fun onLeftClick(titleBar: TitleBar?) {
        if (webView != null && (webView!!.canGoBack() && (pageState == null || !pageState!!.isFinish))) {
            webView!!.goBack()
        } else {
            onBackPressed()
        }
    }

    override fun onRightClick(titleBar: TitleBar?) {
        val rightView = titleBar?.rightView
        // ClickGuard drops a tap that follows another too quickly on the same view.
        if (rightView != null && ClickGuard.isFastClick(rightView)) {
            return
        }
        if (shareInfo != null && shareInfo!!.isShare) {
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this)
            .titleBar(webView)
            .navigationBarColor(R.color.black)
            .statusBarColorInt(getColor(R.color.white))
            .statusBarDarkFont(true)
            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also passed to the bridge after the base class handles it.
        bridge?.onActivityResult(requestCode, resultCode, data);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whole-document drawing is enabled only when logging is off. Any Throwable from the call
        // is swallowed so it cannot stop onCreate.
        try {
            if (!AppFlags.loggingEnabled) {
                WebView.enableSlowWholeDocumentDraw()
            }
        } catch (_: Throwable) {

        }
    }

    /**
     * Child views are removed before the base teardown. The bridge and WebView are released after
     * it, and nulling webView makes later callbacks see no view.
     */
    override fun onDestroy() {
        webView?.removeAllViews()
        super.onDestroy()
        releaseResources()
    }

    /**
     * The back key only steps history when the page can go back and pageState does not demand
     * finish. Otherwise the default handling reaches onBackPressed and handleBack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val wv = webView
        if (wv != null && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            if (pageState == null || !pageState!!.isFinish) {
                wv.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        val proxy = bridge
        // When the bridge did not reload the page and the user is logged out, the page is told
        // through loginStateUpdate(). Pay events are checked only when there is no bridge or the
        // page was reloaded. The order is success, cancel, then fail, and only the first match is
        // reported.
        if (proxy != null && !proxy.reloadPageIfNeeded()) {
            if (!UserSession.getInstance().isLogin()) {
                webView?.loadUrl("javascript:loginStateUpdate();")
            }
        } else if (hasPendingEvent(SimpleWebActivity::class.java, "paySuccess")) {
            notifyPayResult("paySuccess")
        } else if (hasPendingEvent(SimpleWebActivity::class.java, "payCancel")) {
            notifyPayResult("payCancel")
        } else if (hasPendingEvent(SimpleWebActivity::class.java, "payFail")) {
            notifyPayResult("payFail")
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Returns false when the screen finishes and true when it stays. Example with history and no
     * backUrl: the first press moves backCount from 0 to 1 and goes back, the second moves it to 2
     * and goes back, and the third sees 2 > 1 and finishes.
     */
    fun handleBack(): Boolean {
        if (webView == null) {
            backCount = 0
            finish()
            return false
        }
        // A completed payment always closes the screen instead of walking back through the pay
        // pages.
        if (payHelper != null && payHelper!!.paySuccess == true) {
            backCount = 0
            finish()
            return false
        }
        val wv = webView
        if (wv != null && wv.canGoBack()) {
            if (!backUrl.isNullOrEmpty()) {
                if ("close" == backUrl) {
                    backCount = 0
                    finish()
                    return false
                }
                // An http(s) back target goes through loadUrl, so it gets the headers and
                // hideHeader flag and restarts the back count.
                if (backUrl!!.startsWith("http://") || backUrl!!.startsWith("https://")) {
                    backCount = 0
                    currentUrl = backUrl
                    loadUrl(currentUrl)
                } else if (backUrl!!.startsWith("javascript:")) {
                    try {
                        webView?.loadUrl(backUrl!!)
                        backCount = 0
                    } catch (_: Exception) {
                        backCount++
                        webView?.goBack()
                    }
                } else {
                    backCount++
                    if (!checkBridgeState()) {
                        webView?.goBack()
                    }
                }
                return true
            }

            if (backCount > 1) {
                backCount = 0
                finish()
                return false
            }

            backCount++
            if (!checkBridgeState()) {
                webView?.goBack()
            }
            return true
        }
        backCount = 0
        finish()
        return false
    }

    /**
     * Returns true only when a bridge exists and its finishIfAlipayPage call on the current
     * WebView returns true.
     */
    fun checkBridgeState(): Boolean {
        val proxy = bridge
        return proxy != null && true == proxy.finishIfAlipayPage(webView!!)
    }

    /**
     * The bridge is released and dropped before the WebView is stopped and destroyed.
     */
    fun releaseResources() {
        bridge?.let {
            it.release()
            bridge = null
        }
        webView?.apply {
            stopLoading()
            destroy()
        }
        webView = null
    }

    fun notifyPayResult(result: String) {
        payHelper?.callbackWithResult(result, object : PayCallback.PayListener {
            override fun loadUrl(url: String) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    this@SimpleWebActivity.loadUrl(url)
                } else {
                    webView?.evaluateJavascript(url, WebStringCallback())
                }
            }
        })
    }

    companion object {
        private fun onJsEncoded(activity: SimpleWebActivity, encodedString: String) {
            val newUrl: String? = activity.currentUrl
            activity.loadUrl(newUrl + encodedString.removeQuotes())
        }

        /**
         * A null ShareInfo, or one whose isShare is false, shows the ic_null right icon. Only
         * isShare true shows ic_share.
         */
        private fun updateShareIcon(shareInfo: ShareInfo?, activity: SimpleWebActivity) {
            if (shareInfo == null || !shareInfo.isShare) {
                ExamPathHelper.setRightIcon(activity, R.drawable.ic_null)
            } else {
                ExamPathHelper.setRightIcon(activity, R.drawable.ic_share)
            }
        }
    }
}
