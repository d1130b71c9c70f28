/*
 * Gathers app-wide helpers in one singleton. It keeps the application Context passed to
 * setAppContext, and for anything needing an activity it reads the current one from ActivityHolder
 * on each call instead of storing it. Most getters return fallbacks (empty string, -1, 0, 480,
 * 1280 or 1080x2400) when that source is null, so setAppContext must run before size and package
 * values are real. Width and height lookups go through isLongScreen, which chooses between the
 * real and the usable display size. The remaining methods wrap intents, settings reads, window
 * flags and keyboard hiding, and mostly swallow failures.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import toast.ToastUtils
import androidx.annotation.AnyRes as ResId
import app.activity.ActivityHolder
import java.io.File
import org.apache.commons.lang3.StringUtils
import cn.seltenix.caagrade.R
import logging.DebugLog

object AppContextHelper {

    /**
     * Set only through setAppContext and null until then, which is what triggers the fallback
     * returns below.
     */
    var appContext: Context? = null
        private set

    @JvmField
    val instance = this

    var debugEnabled = false

    fun setAppContext(context: Context) {
        appContext = context
    }

    fun getAppName(): String {
        // Throws if setAppContext has not run yet, unlike the getters below that return fallbacks.
        return appContext!!.getString(R.string.app_name)
    }

    val versionName: String get() {
        val ctx = appContext ?: return ""
        return try {
            val pm = ctx.packageManager
            val packageInfo = pm.getPackageInfo(ctx.packageName, 0x00004000)
            // PackageInfo.versionName can be null, so it becomes an empty string, and a failed
            // lookup also gives an empty string.
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getVersionCode(): Int {
        val ctx = appContext ?: return -1
        return try {
            val pm = ctx.packageManager
            val packageInfo = pm.getPackageInfo(ctx.packageName, 0x00004000)
            // On API 28 and later the long version code is narrowed with toInt, which keeps only
            // its low 32 bits. Older releases read the deprecated int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            -1
        }
    }

    val packageName: String get() {
        val ctx = appContext ?: return ""
        return ctx.packageName
    }

    /**
     * Looked up on every access, so it follows whichever activity ActivityHolder tracks at that
     * moment.
     */
    val activityContext: Context?
        get() = ActivityHolder.instance.currentActivity

    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    fun runOnMainThread(runnable: Runnable?) {
        // With no current activity the runnable is dropped silently, even when the caller is
        // already on the main thread.
        val activity = ActivityHolder.instance.currentActivity ?: return
        if (runnable == null) return
        // Runs inline on the main looper. From another thread it is posted to the activity's UI
        // thread, so this call returns before the runnable runs.
        if (isMainThread()) {
            runnable.run()
        } else {
            activity.runOnUiThread(runnable)
        }
    }

    fun getStringRes(@ResId resId: Int): String? {
        // Gives an empty string, not null, when no activity is tracked.
        val activity = ActivityHolder.instance.currentActivity ?: return ""
        val r = activity.resources
        return r?.getString(resId)
    }

    fun getColorCompat(colorResId: Int): Int {
        val activity = ActivityHolder.instance.currentActivity ?: return 0
        val r = activity.resources ?: return 0
        // First tries getColor with a null theme, and if that throws, retries with the activity's
        // theme.
        try {
            return r.getColor(colorResId, null)
        } catch (e: Throwable) {
            return r.getColor(colorResId, activity.theme)
        }
    }

    fun dialPhone(phone: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_DIAL
            // The number is appended after tel: without escaping. ACTION_DIAL only opens the
            // dialer prefilled and does not place the call.
            val data = Uri.parse("tel:$phone")
            intent.data = data
            ActivityHolder.instance.currentActivity?.startActivity(intent)
        } catch (e: Exception) {
            // A failure such as no app handling the intent ends in a toast. With no current
            // activity, nothing happens and no toast is shown.
            ToastUtils.show("号码错误")
        }
    }

    fun openAppSettings() {
        val activity = ActivityHolder.instance.currentActivity ?: return
        try {
            //Open the specific App Info page:
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package-scheme URI holding this app's package name points the settings intent at
            // its own details page.
            val uri = Uri.fromParts("package", activity.packageName, null);
            intent.data = uri
            activity.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    val screenWidth: Int get() {
        // Falls back to 480 until setAppContext has run.
        val ctx = appContext ?: return 480
        val display = ((ctx.getSystemService(Context.WINDOW_SERVICE)) as WindowManager).defaultDisplay
        return getDisplayWidth(display)
    }

    /**
     * 判断是不是长屏
     */
    fun isLongScreen(): Boolean {
        val ctx = appContext ?: return false
        val display = ((ctx.getSystemService(Context.WINDOW_SERVICE)) as WindowManager).defaultDisplay
        val realPt = Point()
        //注意：一定要取显示器的物理分辨率（比如弹出窗口），而不是实际比例。
        display.getRealSize(realPt)
        // Orders the sides so the ratio is always long side over short side, whatever the
        // orientation. For 1080x2400 the ratio is 2400/1080 ≈ 2.22, at least 1.97, so the screen
        // counts as long; 1080x1920 gives ≈ 1.78 and does not.
        var min = realPt.x.toFloat()
        var max = realPt.y.toFloat()
        if (realPt.x > realPt.y) {
            min = realPt.y.toFloat()
            max = realPt.x.toFloat()
        }
        val diff = max / min
        return diff >= 1.97f
    }

    fun getDisplayWidth(display: Display): Int {
        // Long screens report the full physical width from getRealSize, and other screens the
        // app-usable width from getSize.
        return if (isLongScreen()) {
            val outMetrics = Point()
            display.getRealSize(outMetrics)
            outMetrics.x
        } else {
            val outMetrics = Point()
            display.getSize(outMetrics)
            outMetrics.x
        }
    }

    fun getDisplayCount(): Int {
        return try {
            // Returns 0 when no activity is tracked or the lookup throws. Passing null to
            // getDisplays lists displays of every category.
            if (ActivityHolder.instance.currentActivity != null) {
                val displayManager = ActivityHolder.instance.currentActivity?.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                displayManager.getDisplays(null).size
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * [宽,高]
     */
    fun getScreenSize(): IntArray {
        // getRealScreenSize needs a current activity because it uses !!. Both branches fall back
        // to 1080x2400 without one.
        return if (isLongScreen()) {
            // The elvis only guards against a missing activity. Its value is discarded, and
            // getRealScreenSize reads the activity again itself.
            ActivityHolder.instance.currentActivity ?: return intArrayOf(1080, 2400)
            getRealScreenSize()
        } else {
            val activity = ActivityHolder.instance.currentActivity ?: return intArrayOf(1080, 2400)
            val systemService = activity.getSystemService(Context.WINDOW_SERVICE)
                    ?: return intArrayOf(1080, 2400)
            // Screens that are not long use the usable size from the activity's window manager.
            getDisplaySize((systemService as WindowManager).defaultDisplay)
        }
    }

    /**
     * [宽,高]
     */
    fun getRealScreenSize(): IntArray {
        val activity = ActivityHolder.instance.currentActivity
        // Throws NullPointerException when no activity is tracked, which is why getScreenSize
        // checks first.
        val systemService = activity!!.getSystemService(Context.WINDOW_SERVICE)
        val size = Point()
        val display = ((systemService) as WindowManager).defaultDisplay
        display.getRealSize(size)
        val x = size.x
        val y = size.y
        return intArrayOf(x, y)
    }

    fun getDisplaySize(display: Display): IntArray {
        val size = Point()
        display.getSize(size)
        val x = size.x
        val y = size.y
        return intArrayOf(x, y)
    }

    fun getScreenHeight(): Int {
        val ctx = appContext
        // 1280 is the fallback height when no context is set.
        if (ctx == null) {
            return 1280
        }
        val display =
                ((ctx.getSystemService(Context.WINDOW_SERVICE)) as WindowManager).defaultDisplay
        return getDisplayHeight(display)
    }

    fun getActivityScreenHeight(): Int {
        var activity = ActivityHolder.instance.currentActivity
        if (activity == null) {
            return 1280
        }
        activity = ActivityHolder.instance.currentActivity
        val systemService = activity!!.getSystemService(Context.WINDOW_SERVICE)
        val display = ((systemService) as WindowManager).defaultDisplay
        val size = Point()
        // Always the usable height from getSize, unlike getScreenHeight, which switches to the
        // real height on long screens.
        display.getSize(size)
        return size.y
    }

    fun getDisplayHeight(display: Display): Int {
        return if (isLongScreen()) {
            val outMetrics = Point()
            display.getRealSize(outMetrics)
            outMetrics.y
        } else {
            val outMetrics = Point()
            display.getSize(outMetrics)
            outMetrics.y
        }
    }

    /** True once the app context is set. */
    val isReady: Boolean
        get() = appContext != null

    /** True when the user has restricted this app's background work. */
    fun isRestricted(): Boolean {
        // The as? cast leaves manager null when no context is set or the service is absent, and
        // the result is then false.
        val manager = appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager
        // isBackgroundRestricted exists only from API 28, so the version check comes first and
        // short-circuits on older releases, which always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager?.isBackgroundRestricted == true
    }

    fun isNightMode(): Boolean {
        // A constant false; no configuration is read.
        return false
    }

    fun applyWindowFlags(activity: Activity?) {
        if (activity == null) {
            return
        }
        val window = activity.window ?: return
        // Turns the screen on and keeps it on while this window shows, then drops the title and
        // goes fullscreen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // supportRequestWindowFeature must be called before the content view is set, so this
        // method belongs early in onCreate.
        if (activity is AppCompatActivity) {
            activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    val currentActivity: Activity?
        get() = ActivityHolder.instance.currentActivity

    fun isCurrentActivity(activity: Activity?): Boolean {
        if (ActivityHolder.instance.currentActivity == null) {
            return false
        }
        // Compares by reference, so only the very same instance matches; null on either side gives
        // false.
        return activity != null && ActivityHolder.instance.currentActivity === activity
    }

    fun isActivityDetached(activity: Activity?): Boolean {
        // False while ActivityHolder has no last activity. Otherwise true for a non-null activity
        // that ActivityHolder no longer holds.
        if (ActivityHolder.instance.lastActivity == null) {
            return false
        }
        return activity != null && !ActivityHolder.instance.containsActivity(activity)
    }

    fun hasInternetCapability(): Boolean {
        val connMgr = appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connMgr.activeNetwork
        // Null capabilities, as with no active network, count as no internet.
        val cap = connMgr.getNetworkCapabilities(network) ?: return false
        Log2.logDebug("NetworkCapalbilities:$cap")
        // VALIDATED means the system confirmed internet access on that network, not merely a
        // connection.
        return cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun isProxyEnabled(): Boolean {
        val proxyAddress = System.getProperty("http.proxyHost")
        val portStr = System.getProperty("http.proxyPort")
        // A missing port property becomes -1, which counts as no proxy.
        val port = (portStr ?: "-1").toInt()
        DebugLog.e("appDev", "proxyAddress : $proxyAddress, prot : $port")
        // Needs both a non-blank host and a port. StringUtils.isBlank treats null as blank.
        return !StringUtils.isBlank(proxyAddress) && port != -1
    }

    fun isAdbEnabled(): Boolean {
        // No tracked activity gives false, and so does any exception thrown by the settings read.
        return try {
            val activity = ActivityHolder.instance.currentActivity ?: return false
            (Settings.Secure.getInt(activity.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0)
        } catch (e: Throwable) {
            false
        }
    }

    fun isDevelopmentSettingsEnabled(): Boolean {
        return try {
            val activity = ActivityHolder.instance.currentActivity ?: return false
            return Settings.Secure.getInt(activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
        } catch (e: Throwable) {
            false
        }
    }

    fun isPortrait(): Boolean {
        // Defaults to portrait when no activity or configuration is available. An undefined or
        // square orientation reports false.
        val activity = ActivityHolder.instance.currentActivity ?: return true
        val conf = activity.resources?.configuration ?: return true
        return conf.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun startActivitySafely(intent: Intent?) {
        // Does nothing without a current activity. Launch failures are not caught here.
        val activity = activityContext ?: return
        activity.startActivity(intent)
    }

    fun openUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // Only http and https prefixes pass, matched case-sensitively. Any other scheme returns
        // false and nothing starts.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(url)
        // Clearing component and selector leaves the system to resolve the target from action,
        // category and data alone.
        intent.component = null
        intent.selector = null
        startActivitySafely(intent)
        // true means the intent was handed off, not that anything opened; with no current
        // activity, startActivitySafely does nothing.
        return true
    }

    fun hideKeyboard(v: View?) {
        val activity = ActivityHolder.instance.currentActivity ?: return
        try {
            var view = v
            // With no view given, the focused view of the current activity supplies the window
            // token. If there is no focused view either, nothing happens.
            if (view == null) {
                view = activity.currentFocus ?: return
            }
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any failure here is swallowed by the empty catch.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Throwable) {
        }
    }

    fun isDeviceRooted(): Boolean {
        // Looks for an su file in each listed directory and returns true on the first hit. An
        // exception ends the scan, and the result is then false.
        val paths = arrayOf("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/")
        try {
            for (path in paths) {
                if (File(path + "su").exists()) {
                    return true
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }
}
