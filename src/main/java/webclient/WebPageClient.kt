/*
 * Controls navigation in the X5 web view. Both shouldOverrideUrlLoading overloads pass each URL
 * through one ordered chain: Alipay scheme, link marker, Weibo profile intent, callback hook,
 * API-host rewrite with ticket and headers, then ignored schemes. Any URL that gets through the
 * chain is loaded by the client itself. Page-finished events turn on hardware layers and image
 * loading and report the page to the VideoEventCallback. SSL errors always cancel the load.
 */
package webclient

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import app.activity.ActivityHolder
import app.debug.DebugConfig
import app.webactivity.AppFlags
import app.device.PackageChecker
import app.pay2.PayHelper
import app.debug.DebugConfig.ApiHostConstants
import app.util.AppContextHelper
import app.util.DeviceInfo
import app.util.Log2
import app.webbridge.VideoEventCallback
import app.video.X5WebInitializer
import cn.seltenix.baselibrary.model.UserSession
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.util.HashMap
import kotlin.text.endsWith
import kotlin.text.startsWith

class WebPageClient(@JvmField var callback: VideoEventCallback?) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        Log2.logError("onPageFinished;$url")

        super.onPageFinished(view, url)

        // 页面加载完毕再开启硬件加速

        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        view?.visibility = View.VISIBLE

        // Network images are turned on here, at the end of the load.
        view?.settings?.blockNetworkImage = false

        // A null settings value also counts as not true, but then the assignment itself does
        // nothing.
        if (view?.settings?.loadsImagesAutomatically != true) {

            view?.settings?.loadsImagesAutomatically = true

        }

        val title = view?.title

        // Both title and url can be null when the callback receives them.
        callback?.onShowDialog(title, url)

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log2.logError("onPageStarted;$url")

        super.onPageStarted(view, url, favicon)

    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // Any reported load error signals ready to the callback, just like a finished page would.
        callback?.onReady()

    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        request?.url?.toString()

        return super.shouldInterceptRequest(view, request)

    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {

        // Returning false lets the web view handle a null URL itself.
        if (url == null) return false

        // Payment schemes are checked first, so no later rule can intercept them.
        if (PayHelper.openAlipayScheme(url)) return true

        //调试模式

        AppFlags.debugMode = true

        // Returning true without loading drops the navigation entirely.
        if (url.contains("yksweblink=1")) {

            return true

        }

        if (url.startsWith("intent://") && url.startsWith("intent://userinfo?uid=")) {

            val s = url.substring("intent://".length + "userinfo?uid=".length)

            val index = s.indexOf("&")

            val uid = if (index > 0) s.substring(0, index) else s

            if(PackageChecker.isWeiboInstalled){

                val intent = Intent("android.intent.action.VIEW")

                intent.addCategory("android.intent.category.DEFAULT")

                intent.addCategory("android.intent.category.BROWSABLE")

                // The activity is started from an app context, so it needs a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                //跳转到指定用户个人详情
                intent.data = Uri.parse("sinaweibo://userinfo?uid=$uid")

                val ac = ActivityHolder.getInstance()
                val item = ac.currentActivity
                // If there is no current activity, nothing opens, yet the URL still counts as
                // handled.
                item?.startActivity(intent)

            }

            return true
        }

        // The callback is asked only after the built-in schemes and before the API-host rule.
        if (callback?.shouldHandle(url) == true) return true

        if (ApiHostConstants.isApiHost(url)) {//检测udid目标

            X5WebInitializer.applyDefaultSettings(view?.settings)

            val value: String

            val token = UserSession.getInstance().getToken()

            if (token != null && token.length > 8 && !url.contains("?ticket=") && !url.contains("&ticket=")) {

                value = if (!url.contains("?")) "$url?ticket=$token" else "$url&ticket=$token"

            } else {

                value = url

            }

            try {
                val targetUrl = value

                val additionalHttpHeaders = HashMap<String, String>()

                val platformType = "1"

                additionalHttpHeaders["platformType"] = platformType

                val yks = "1"

                additionalHttpHeaders["yks"] = yks

                // If appContext is null, !! throws. The catch then loads the URL without the extra
                // headers.
                val udid = DeviceInfo.getUdid(AppContextHelper.appContext!!)

                additionalHttpHeaders["udid"] = udid

                view?.loadUrl(targetUrl, additionalHttpHeaders)

            } catch (e: Throwable) {

                view?.loadUrl(value)

            }

            // True is returned because the rewritten URL has already been sent to the web view.
            return true

        } else {//过滤

            when {

                url.startsWith("tel:") -> {

                    return true

                }

                url.startsWith("xcapp://") -> {//特定协议头

                    return true

                }

                // The URL must end in ".pdf". A query string after it means this rule does not
                // match.
                url.endsWith(".pdf") -> {

                    return true

                }

            }

        }

        // Every other URL is loaded by the client with these settings. Returning true stops the
        // web view from loading it a second time.
        X5WebInitializer.configureWebSettings(true, view?.settings)

        view?.loadUrl(url)

        return true

    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        if (request == null) return false

        // A null request or URL falls back to the web view's default handling.
        val url = request.url ?: return false

        val urlStr = url.toString()

        // Delegating here means both overloads follow the same routing chain.
        return shouldOverrideUrlLoading(view, urlStr)

    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {

        // There is no path that proceeds, so every SSL error ends the load.
        handler?.cancel()

    }

}
