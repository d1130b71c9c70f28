/*
 * Answers which apps are installed and whether this app is in front, using PackageManager and
 * ActivityManager from a passed Context or from AppContextHelper.appContext. Members without a
 * Context parameter need appContext set beforehand. Installation is checked two ways: a direct
 * getPackageInfo lookup, or a scan of the full installed list.
 */
package app.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import app.util.AppContextHelper

object PackageChecker {
 

    /**
     * A missing package, or a null appContext, throws inside the try and yields false.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        return try {
            val packageManager = AppContextHelper.appContext!!
                .packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo != null) {
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns at the first installed name, so with ["a", "b"] and only "b" installed it checks
     * "a", then "b", and returns true; an empty array gives false.
     */
    fun isAnyPackageInstalled(akp: Array<String>): Boolean {
        for (i in akp.indices) {
            if (isPackageInstalled(akp[i])) {
                return true
            }
        }
        return false
    }

    /**
     * 判断App是否在后台
     */
    fun isAppInBackground(context: Context): Boolean {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Starts as true, so no foreground process listing this app's package means background;
        // the loops keep scanning after a match.
        var isInBackground = true
        for (processInfo in activityManager.runningAppProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in processInfo.pkgList) {
                    if (activeProcess == context.packageName) {
                        isInBackground = false
                    }
                }
            }
        }
        return isInBackground
    }

    // 检查顶层的Activity是不是当前应用
    val isOtherAppOnTop: Boolean
        get() {
            val context = AppContextHelper.appContext!!
            val activityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the top task is requested; an empty list gives false, which reports no other
            // app on top.
            val tasks = activityManager.getRunningTasks(1)
            if (tasks.isNotEmpty()) {
                val topActivity = tasks[0].topActivity
                val packageName = topActivity!!.packageName
                return packageName != context.packageName
            }
            return false
        }

    /**
     * 检测是否安装了某个应用
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun hasInstalledPackage(context: Context, packageName: String): Boolean {
        // Matches by name across every installed package; any exception during listing gives
        // false.
        val packageManager = context.packageManager ?: return false
        try {
            val packages = packageManager.getInstalledPackages(0)
            for (packageInfo in packages) {
                if (packageInfo.packageName == packageName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Here appContext!! runs outside the try, so a null context throws.
     */
    val isWeiboInstalled: Boolean
        get() = hasInstalledPackage(AppContextHelper.appContext!!, "com.sina.weibo")

}
