package app.video

import android.util.Log

import app.util.AppContextHelper
import app.util.DensityUtils
import app.util.DeviceInfo

import app.webactivity.AppFlags

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebSettings

/**
 * X5 WebView SDK initialization and WebSettings helpers.
 */
object X5WebInitializer {

    /**
     * Initialise the Tencent X5 WebView SDK.
     *
     * Errors thrown by the SDK during initialisation are logged.
     */
    fun initX5() {
        // Stops the SDK from reading the Android ID, device ID and subscriber ID.
        QbSdk.canGetAndroidId(false)
        QbSdk.canGetDeviceId(false)
        QbSdk.canGetSubscriberId(false)

        // These settings are passed before initX5Environment so they are in place when the
        // environment starts.
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        val cb = X5InitCallback()
        // The context lookup is outside the try, so a null appContext throws out of initX5.
        val ctx = AppContextHelper.appContext!!
        try {
            // Any SDK failure, including Errors, is only logged, so startup continues without X5.
            QbSdk.initX5Environment(ctx, cb)
        } catch (e: Throwable) {
            Log.d("initTX5WebView", " error--" + e)
        }
    }

    /**
     * Apply zoom and viewport settings; when [scale1] is true, wide viewport and
     * overview mode are enabled with a default zoom chosen from the screen density.
     */
    fun configureWebSettings(scale1: Boolean, settings: WebSettings?) {
        if (scale1) {
            settings?.builtInZoomControls = false
            settings?.setSupportZoom(false)
            settings?.useWideViewPort = true
            settings?.loadWithOverviewMode = true
            try {
                // Densities of 213, 240 and 320 get FAR, 160 gets MEDIUM and 120 gets CLOSE.
                // Others, such as 480, keep the WebView default.
                when (DensityUtils.getDensityDpi().toInt()) {
                    120 -> settings?.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
                    160 -> settings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
                    240, 213 -> settings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
                    320 -> settings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
                }
            } catch (e: Throwable) {
                // ignore
            }
        } else {
            settings?.builtInZoomControls = false
            settings?.useWideViewPort = false
        }
    }

    // ------------------------------------------------------------------ //
    // Internal callbacks
    // ------------------------------------------------------------------ //

    private class X5InitCallback : QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
            Log.d("initTX5WebView", " onCoreInitFinished")
        }

        override fun onViewInitFinished(c: Boolean) {
            Log.d("initTX5WebView", " onViewInitFinished is $c")
            // The flag mirrors whether the X5 view initialised, and it is updated on every
            // callback.
            AppFlags.loggingEnabled = c
        }
    }

    /** Set the user agent and apply the non-scaling settings to [settings]. */
    fun applyDefaultSettings(settings: WebSettings?) {
        // Always takes the non-scaling path: zoom controls off and wide viewport off.
        settings?.userAgentString = DeviceInfo.getUserAgent(null)
        configureWebSettings(false, settings)
    }
}
