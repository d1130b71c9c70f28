/*
 * Opens screens from ActivityHolder's current activity and does nothing when there is none.
 * dispatchActivity is the core path: it moves onto the main thread, then gives the intent to the
 * visible BaseFragment or its visible child. If neither takes it, the activity's
 * startActivityChecked is used, with a plain startActivity as the last resort. The result helpers
 * use BaseActivity.launchIntent or launchClass instead, and the web helpers start their activities
 * directly.
 */
package app.check

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.activity.ActivityRegistry
import app.base.fragment.BaseFragment
import app.debug.DebugConfig
import app.activity.ActivityHolder
import app.log.PageTracker
import app.mvp.BaseActivity
import app.util.AppContextHelper
import app.util.DateUtils2
import app.util.Log2
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.caagrade.activity.MainActivity
import cn.seltenix.caagrade.activity.SimpleWebActivity
import cn.seltenix.caagrade.activity.WebActivity

object Navigator {
    fun releaseResources() { ActivityRegistry.reset(); PageTracker.reset() }
    /**
     * Starts MainActivity with tab 0, then finishes every other activity; finishOthers runs even
     * when startMainWithTab returned early because there was no current activity.
     */
    fun openHome() { startMainWithTab(0); ActivityHolder.instance.finishOthers(MainActivity::class.java) }
    fun openMainTab(tab: Int) { startMainWithTab(tab); ActivityHolder.instance.finishOthers(MainActivity::class.java) }

    fun startMainWithTab(tab: Int) {
        val activity = ActivityHolder.instance.currentActivity ?: return
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("tab", tab)
        startActivity(intent)
    }

    /**
     * Only http and https URLs are launched; null or any other scheme returns false. True means
     * only that the scheme check passed, since the launch may be posted to the main thread or
     * skipped.
     */
    fun openUrlInBrowser(url: String?): Boolean {
        if (url == null) return false
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
            // Clearing component and selector leaves the intent matched only by action, category
            // and data, so any app that handles the URL can take it.
            intent.component = null
            intent.selector = null
            startActivity(intent)
            return true
        }
        return false
    }

    fun startActivity(intent: android.content.Intent) {
        return dispatchActivity(intent, false)
    }

    fun dispatchActivity(intent: android.content.Intent, flag: Boolean) {
        // Off the main thread, the call reposts itself and returns at once, so the launch happens
        // later.
        if (!AppContextHelper.isMainThread()) { AppContextHelper.runOnMainThread { dispatchActivity(intent, flag) }; return }
        val cur = ActivityHolder.instance.currentActivity ?: return
        // A plain Activity has no fragment manager to search. If its start throws, the intent is
        // retried once with FLAG_ACTIVITY_NEW_TASK, and a second failure propagates.
        if (cur !is FragmentActivity) {
            try { cur.startActivity(intent) } catch (e: Exception) {
                if (DebugConfig.enabled) e.printStackTrace()
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                cur.startActivity(intent)
            }; return
        }
        val fragmentManager = cur.supportFragmentManager
        val list = fragmentManager.fragments
        if (list.size > 0) {
            try {
                var targetFragment: BaseFragment<*>? = null
                for (fragment in list) {
                    // The first BaseFragment that is not hidden and has userVisibleHint set is
                    // taken as the visible page; later matches are ignored.
                    if (fragment is BaseFragment<*> && !fragment.isHidden && fragment.userVisibleHint) { targetFragment = fragment; break }
                }
                if (targetFragment != null) {
                    val childFragmentManager = targetFragment.childFragmentManager
                    childFragmentManager.fragments
                    // A visible child fragment wins over its parent, so an inner page shown inside
                    // a tab fragment launches the intent itself; with no child match, the parent
                    // launches it.
                    if (childFragmentManager.fragments.size > 0) {
                        var childFragment: BaseFragment<*>? = null
                        for (fragment in childFragmentManager.fragments) {
                            if (fragment is BaseFragment<*> && !fragment.isHidden && fragment.userVisibleHint) { childFragment = fragment; break }
                        }
                        if (childFragment != null) { childFragment.startActivitySafely(intent, flag); return }
                        if (targetFragment != null) { targetFragment.startActivitySafely(intent, flag); return }
                    } else if (targetFragment != null) { targetFragment.startActivitySafely(intent, flag); return }
                }
            } catch (e: Exception) {
                // An error here is printed and, in debug builds, shown in a dialog whose action
                // retries through the activity. Execution then falls through to the activity-level
                // launch below.
                e.printStackTrace()
                if (DebugConfig.enabled) {
                    DialogUtils2.instance.showRogerDialog("startActivity error:" + e.message, Runnable {
                        try { (cur as BaseActivity).startActivityChecked(intent, flag) } catch (ex: Exception) {}
                    })
                }
            }
        }
        // Reached when no visible BaseFragment took the intent. If cur is not a BaseActivity, the
        // cast throws and plain startActivity is used instead.
        try { (cur as BaseActivity).startActivityChecked(intent, flag) } catch (e2: Exception) {
            if (DebugConfig.enabled) e2.printStackTrace()
            cur.startActivity(intent)
        }
    }

    fun launchActivityByClass(activityClass: Class<out Activity>?) {
        val current = ActivityHolder.instance.currentActivity
        if (current != null && activityClass != null) dispatchActivity(Intent(current, activityClass), false)
    }

    fun startActivityForResultWithBundle(intent: Intent, bundle: Bundle?, intentCallback: BaseActivity.IntentCallback?) {
        try {
            // Any progress dialog is dismissed first. The launch only happens from a BaseActivity;
            // otherwise nothing starts and intentCallback is never called. Exceptions are only
            // logged.
            DialogUtils2.instance.dismissProgress()
            val currentActivity = ActivityHolder.instance.currentActivity
            if (currentActivity is BaseActivity) currentActivity.launchIntent(intent, bundle, intentCallback)
        } catch (e: Exception) { Log2.logError("onActivityResult - e$e") }
    }

    fun startActivityForResult(intent: Intent, intentCallback: BaseActivity.IntentCallback?) {
        try {
            DialogUtils2.instance.dismissProgress()
            val currentActivity = ActivityHolder.instance.currentActivity
            if (currentActivity is BaseActivity) currentActivity.launchIntent(intent, null, intentCallback)
        } catch (e: Exception) { Log2.logError("onActivityResult - e$e") }
    }

    fun startActivityClassForResult(activityClass: Class<out Activity>, intentCallback: BaseActivity.IntentCallback?) {
        try {
            DialogUtils2.instance.dismissProgress()
            val currentActivity = ActivityHolder.instance.currentActivity
            if (currentActivity is BaseActivity) currentActivity.launchClass(activityClass, intentCallback)
        } catch (e: Exception) { Log2.logError("onActivityResult - e$e") }
    }

    fun openSimpleWeb(url: String, title: String) {
        // Launches directly from the current activity, so no fragment or startActivityChecked
        // handling applies.
        if (!AppContextHelper.isMainThread()) { AppContextHelper.runOnMainThread { openSimpleWeb(url, title) }; return }
        val current = ActivityHolder.instance.currentActivity ?: return
        val intent = Intent(current, SimpleWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        current.startActivity(intent)
    }

    fun openWeb(url: String) {
        if (!AppContextHelper.isMainThread()) { AppContextHelper.runOnMainThread { openWeb(url) }; return }
        val current = ActivityHolder.instance.currentActivity ?: return
        var finalUrl = url
        // 需要时追加 tm 时间戳参数(已带 tm 的不再追加)
        if (DebugConfig.ApiHostConstants.needsTimestamp(url)) {
            if (!url.contains("?tm=") && !url.contains("&tm=")) {
                val tm = DateUtils2.shortTimestamp()
                if (url.indexOf("?") == -1) {
                    finalUrl = url + "?tm=" + tm
                } else {
                    finalUrl = url + "&tm=" + tm
                }
            }
        }
        val intent = Intent(current, WebActivity::class.java)
        intent.putExtra("url", finalUrl)
        current.startActivity(intent)
    }
}
