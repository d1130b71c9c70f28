/*
 * Android application class that records a static instance, starts the app's shared SDKs on
 * launch, logs the app lifecycle changes that ActivityHolder reports, and supplies the CameraX
 * configuration. onCreate stores the instance and app context before initSdks runs, so code
 * started during SDK setup can reach them through these helpers. Page tracking and analytics start
 * only if the privacy protocol has already been agreed.
 */
package cn.seltenix.caagrade.app

import android.app.Activity
import android.content.res.Configuration
import android.os.Message
import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.hjq.bar.TitleBar
import toast.ToastUtils
import app.analytics.AnalyticsHelper
import app.log.PageTracker
import app.activity.ActivityHolder
import app.cache.MmkvHelper
import app.security.SecurityHandle
import l6.SdkInitializer
import app.util.AppContextHelper
import app.util.Log2
import r6.DefaultTitleBarStyle
import r6.ToastInitCallback
import app.check.PrivacyProtocol
import app.check.WebViewInitializer
import w3.CoreApplication
import app.debug.DebugConfig
import app.debug.WebBridgeHolder
import app.pay3.LoginExpireHandler
import logging.DebugLog

@Suppress("unused")
class SWApp : CoreApplication(), ActivityHolder.ActivityCallbacks, CameraXConfig.Provider {

    companion object {
        /**
         * Null until onCreate runs and stays set for the life of the process afterwards.
         */
        private var instance: SWApp? = null

        /**
         * 获取已初始化的应用实例，未初始化时抛出异常
         *
         * @return SWApp
         */
        fun requireInstance(): SWApp {
            // Fails fast, so a caller that runs before onCreate, or under a manifest naming
            // another application class, gets a clear error instead of a null.
            return instance ?: throw IllegalStateException(
                "CoreApplication没有初始化！请检查AndroidManifest.xml文件中的'<application android:name=\"\"/>" +
                        "需要CoreApplication或其子类"
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContextHelper.setAppContext(this)
        initSdks()
        // Replaces the resource configuration with a fresh default Configuration, so values such
        // as the user's font scale (reset to 1.0) no longer shape this context's resources.
        resources.updateConfiguration(
            Configuration().apply { setToDefaults() },
            resources.displayMetrics
        )
    }

    /**
     * These four callbacks arrive only after initSdks registers this object with ActivityHolder,
     * and they only write a log line.
     */
    override fun onAppForeground(activity: Activity) {
        Log2.logError("应用从后台进入到前台")
    }

    override fun onFirstActivityCreated(activity: Activity) {
        Log2.logError("第一个 Activity 创建了")
    }

    override fun onAppBackground(activity: Activity) {
        Log2.logError("应用从前台进入到后台")
    }

    override fun onLastActivityDestroyed(activity: Activity) {
        Log2.logError("最后一个 Activity 销毁了")
    }

    fun initSdks() {
        // Registered first so that lifecycle callbacks are delivered for every activity that
        // starts after launch.
        ActivityHolder.instance.register(this@SWApp)
        SdkInitializer.init()
        MmkvHelper.initialize(this)
        SecurityHandle.initSecretKey()
        WebViewInitializer.initWebView(this)
        // If obtain returns null, no login-expiry bridge is attached.
        WebBridgeHolder.obtain()?.bridge = LoginExpireHandler
        TitleBar.setDefaultStyle(DefaultTitleBarStyle())
        ToastUtils.init(this, null, ToastInitCallback())
        ToastUtils.setDebug(DebugConfig.enabled)
        if (DebugConfig.enabled) {
            DebugLog.plant(DebugLog.Tree())
        }
        // Without agreement, tracking and analytics are not initialised in this process and
        // debugEnabled is forced to false.
        if (PrivacyProtocol.isAgreed()) {
            AppContextHelper.debugEnabled = true
            PageTracker.init(this@SWApp)
            AnalyticsHelper.init(true, this)
        } else {
            AppContextHelper.debugEnabled = false
        }
    }

    override fun getCameraXConfig(): CameraXConfig {
        // Uses the default Camera2 backend and lets CameraX log only errors.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setMinimumLoggingLevel(Log.ERROR).build()
    }

    fun handleMessage(msg: Message) {
    }
}
