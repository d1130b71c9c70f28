/*
 * Runs the app-upgrade check. checkUpgrade posts an empty request for the latest version, and the
 * listener hands the parsed info to the main thread. onVersion then compares version codes and
 * starts UpgradeManager when the server's version is newer. updateEnabled holds back a check the
 * user asked for until onActivityResume, which runs it once.
 */
package app.check

import app.exam.task.ProgressTaskListener
import app.http.HttpClientHelper
import app.pay3.ApiAddress
import app.update.AppUpdateInfo
import app.util.AppContextHelper
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase
import com.google.gson.reflect.TypeToken

/**
 * Asks the app server for the latest version and, when it is newer than this app, offers the
 * upgrade (forced below the minimum version) through UpgradeManager.
 */
object UpgradeManager2 {
    @JvmField
    val instance = this

    /** Set when the user asked for a check; the home screen runs it when it comes back. */
    var updateEnabled = false

    /**
     * @param force a check the user asked for: also says when the app is up to date
     */
    fun checkUpgrade(force: Boolean) {
        val type = object : TypeToken<RespDataBase<AppUpdateInfo>>() {}.type
        HttpClientHelper.postWithType(ApiAddress.App.latestVersion, HashMap(), type, 0, object : ProgressTaskListener {
            override fun <T> onItemReady(respData: RespDataBase<T>?, key: String?, index: Int) {
                // A response without AppUpdateInfo data is dropped with no message, even for a
                // forced check.
                val info = respData?.data as? AppUpdateInfo ?: return
                AppContextHelper.runOnMainThread { onVersion(info, force) }
            }

            override fun checkAnswer(index: Int, action: Int, data: String?): Boolean = false

            override fun onResult(taskId: Int, message: String?, resultCode: Int) {
            }

            override fun isPlaying(): Boolean = false

            override fun isFinished(): Boolean = false
        })
    }

    private fun onVersion(info: AppUpdateInfo, force: Boolean) {
        val current = AppContextHelper.getVersionCode()
        val latest = info.appVersion ?: 0
        if (latest <= current) {
            if (force) DialogUtils2.showToast("当前已是最新版本")
            return
        }
        // Example: current 12, appVersion 15 and minAppVersion 14 give required true and the file
        // caagrade_15.apk. A minAppVersion of 12 gives an optional upgrade. A missing appVersion
        // counts as 0 and never beats a real version.
        val required = current < (info.minAppVersion ?: 0)
        UpgradeManager().checkUpdate(null, required, info.downloadUrl, "caagrade_$latest.apk", null)
    }

    /** Runs the check that the user asked for elsewhere. */
    fun onActivityResume() {
        if (updateEnabled) {
            // Cleared first, so one request triggers exactly one check.
            updateEnabled = false
            checkUpgrade(true)
        }
    }

    /** The APK file of the upgrade being offered. */
    var apkFileName: String? = null
}
