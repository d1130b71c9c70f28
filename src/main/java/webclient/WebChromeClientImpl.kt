/*
 * Connects the X5 web view's chrome events to the app. Progress and title changes go to the
 * optional VideoEventCallback. JavaScript confirm, alert, permission and geolocation requests are
 * answered through DialogUtils2 dialogs, whose confirm and cancel lambdas settle the pending
 * request. Both constructor fields are mutable, so the callback and the alert behaviour can change
 * after the client is attached.
 */
package webclient

import android.graphics.Bitmap
import android.view.View
import app.util.AppContextHelper
import app.util.Log2
import app.webbridge.VideoEventCallback
import cn.seltenix.baselibrary.dialog.DialogUtils2
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class WebChromeClientImpl(
    @JvmField var callback: VideoEventCallback?,
    @JvmField var suppressAlerts: Boolean
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {

        super.onProgressChanged(view, newProgress)

        // If callback is null, the progress value is dropped. It is forwarded only after the
        // superclass has handled it.
        callback?.onProgress(newProgress)

    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {

    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {

        // Without a JsResult there is nothing to confirm or cancel, so the default handling
        // applies.
        if (result == null) return super.onJsConfirm(view, url, message, result)

        DialogUtils2.instance.showMessageDefault("提示", message,
            onConfirm = { result.confirm() },
            onCancel = { result.cancel() })

        // Returning true claims the dialog. The script's confirm() stays pending until one of the
        // two lambdas settles the result.
        return true

    }

    /**
     * Logs the requested resources and asks the user on the main thread before granting them.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {

        // The logging is skipped when there is no request or no resources, but the main-thread
        // block below is still scheduled.
        if (request != null) {
            val resources = request.resources
            if (resources != null) {
                var r = 0
                val length = resources.size
                while (r < length) {
                    val i = resources[r]
                    Log2.logDebug("permission--$i")
                    r++
                }
            }
        }
        AppContextHelper.instance.runOnMainThread {

            if (request != null) {
                // Granting passes back exactly the requested resources, so the user accepts or
                // refuses all of them together.
                DialogUtils2.instance.showMessageDefault("提示", "${request.origin} 请求使用 ${request.resources?.joinToString()}",
                    onConfirm = { request.grant(request.resources) },
                    onCancel = { request.deny() })
            }

            request?.origin

        }

    }

    /**
     *  拦截 alert弹窗
     */
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {

        // The result is confirmed before the suppressAlerts check. The script's alert() is
        // released at once, whether or not a dialog follows.
        result?.confirm()

        if (suppressAlerts) {

            // Returning true stops the web view from showing its own alert, so a suppressed alert
            // shows nothing.
            return true

        } else {

            DialogUtils2.instance.showRogerDialog(message) { result?.confirm() }

            return true

        }

    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {

        return super.onJsPrompt(view, url, message, defaultValue, result)

    }

    override fun onShowCustomView(view: View?, customViewCallback: IX5WebChromeClient.CustomViewCallback?) {

        super.onShowCustomView(view, customViewCallback)

    }

    /**
     * 获取地址权限
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        permissionsCallback: GeolocationPermissionsCallback?
    ) {

        // The third argument is false, so the decision is not retained and the origin is asked
        // again next time. A null callback makes both choices do nothing.
        DialogUtils2.instance.showMessageDefault("提示", "$origin 请求获取位置信息",
            onConfirm = { permissionsCallback?.invoke(origin, true, false) },
            onCancel = { permissionsCallback?.invoke(origin, false, false) })

    }

    override fun onReceivedTitle(view: WebView, title: String?) {

        // The title may be null and is passed on unchanged.
        callback?.onTitleChanged(title)

    }

}
