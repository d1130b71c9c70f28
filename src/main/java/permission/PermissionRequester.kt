/*
 * Routes Android runtime-permission requests through one method, requestWithFlag; every
 * convenience wrapper calls it with nativeCheck true. That first pass reads each permission's
 * state locally and does one of three things: shows a settings dialog, shows a rationale tip, or
 * runs onGranted directly. Only when the user accepts the tip does the method call itself again
 * with nativeCheck false, which hands the request to RxPermissions. Results then go to
 * SinglePermissionConsumer for one permission or MultiPermissionConsumer for several.
 * PrivacyPolicyStore records refused permissions, and PermissionPointDao records per-tag points
 * that handlePermissionCheck reads.
 */
package permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import checker.PermissionStateChecker
import cn.seltenix.baselibrary.dialog.DialogUtils2
import app.db.PermissionPointDao
import app.db.PrivacyPolicyStore
import app.debug.DebugConfig
import io.reactivex.functions.Consumer
import rxpermissions.Permission
import rxpermissions.RxPermissions
import app.util.AppContextHelper

/**
 * 权限请求工具类
 * 使用 RxPermissions 简化权限申请流程
 */
object PermissionRequester {

    // ==================== 网络考试版本便捷方法 ====================
    // 统一使用 requestWithFlag 进行权限申请

    /**
     * 网络考试版本-从非Fragment类申请权限
     * @param permissions 需要申请的权限数组
     * @param permName 权限中文名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     */
    fun requestFromActivity(permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?) {
        // No rejection callback is passed, so every rejection path below falls back to a toast or
        // dialog instead.
        requestWithFlag(null, null, permissions, permName, purpose, onGranted, null, true, false)
    }

    /**
     * 网络考试版本-从非Fragment类申请权限（带回调）
     * @param permissions 需要申请的权限数组
     * @param permName 权限中文名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     * @param onRejected 权限拒绝回调
     */
    fun requestFromActivityWithFallback(permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?, onRejected: Runnable?) {
        requestWithFlag(null, null, permissions, permName, purpose, onGranted, onRejected, true, false)
    }

    /**
     * 网络考试版本-从非Fragment类申请权限（带回调和附加标志）
     * @param permissions 需要申请的权限数组
     * @param permName 权限中文名称
     * @param purpose 权限用途说明
     * @param extraFlag 附加标志，重新申请时原样传递
     * @param onGranted 权限通过回调
     * @param onRejected 权限拒绝回调
     */
    fun requestFromActivityWithFlag(permissions: Array<String>?, permName: String, purpose: String, extraFlag: Boolean, onGranted: Runnable?, onRejected: Runnable?) {
        // extraFlag is not read during the first pass; it is only handed unchanged to the retry
        // call that follows an accepted tip.
        requestWithFlag(null, null, permissions, permName, purpose, onGranted, onRejected, true, extraFlag)
    }

    /**
     * 网络考试版本-从 Fragment 申请权限
     * @param fragment 当前 Fragment
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     */
    fun requestInFragment(fragment: Fragment?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?) {
        requestWithFlag(null, fragment, permissions, permName, purpose, onGranted, null, true, false)
    }

    /**
     * 网络考试版本-从 Fragment 申请权限（带回调）
     * @param fragment 当前 Fragment
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     * @param onRejected 权限拒绝回调
     */
    fun requestInFragmentWithFallback(fragment: Fragment?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?, onRejected: Runnable?) {
        requestWithFlag(null, fragment, permissions, permName, purpose, onGranted, onRejected, true, false)
    }

    /**
     * 网络考试版本-带标签申请权限
     * @param tag 权限标识
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     */
    fun requestWithTag(tag: String?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?) {
        requestWithFlag(tag, null, permissions, permName, purpose, onGranted, null, true, false)
    }

    /**
     * 网络考试版本-带标签申请权限（带回调）
     * @param tag 权限标识
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     * @param onRejected 权限拒绝回调
     */
    fun requestWithTagAndFallback(tag: String?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?, onRejected: Runnable?) {
        requestWithFlag(tag, null, permissions, permName, purpose, onGranted, onRejected, true, false)
    }

    /**
     * 网络考试版本-从 Fragment 带标签申请权限
     * @param tag 权限标识
     * @param fragment 当前 Fragment
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     */
    fun requestWithTagInFragment(tag: String?, fragment: Fragment?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?) {
        requestWithFlag(tag, fragment, permissions, permName, purpose, onGranted, null, true, false)
    }

    /**
     * 网络考试版本-统一权限申请方法（带标签、Fragment、回调和nativeCheck标志）
     * @param tag 权限标识（可为 null）
     * @param fragment 当前 Fragment（可为 null，null 时从 Activity 申请）
     * @param permissions 需要申请的权限数组
     * @param permName 权限名称
     * @param purpose 权限用途说明
     * @param onGranted 权限通过回调
     * @param onRejected 权限拒绝回调（可为 null）
     * @param nativeCheck 是否使用原生权限检查
     * @param extraFlag 附加标志，重新申请时原样传递
     */
    fun requestWithFlag(tag: String?, fragment: Fragment?, permissions: Array<String>?, permName: String, purpose: String, onGranted: Runnable?, onRejected: Runnable?, nativeCheck: Boolean, extraFlag: Boolean) {
        // A null or empty array returns silently, and neither callback runs.
        if (permissions == null || permissions.size == 0) {
            return
        }
        // Without onGranted nothing is requested at all, even when onRejected is supplied.
        if (onGranted == null) {
            return
        }

        // If the app context is not ready, only the protocol dialog is shown and the request is
        // dropped. The caller must ask again later; no callback fires.
        if (!AppContextHelper.isReady) {
            DialogUtils2.showPermissionProtocol()
            return
        }

        // 先尝试本地权限检测
        if (nativeCheck) {
            // This path relies on appContext being non-null whenever isReady is true.
            val context = AppContextHelper.appContext!!
            var checkResult = 0
            var deniedPermission = ""

            // 0=已授权，-1=已拒绝，-2=已拒绝且不再提示
            for (permission in permissions) {
                // Keeps the last non-zero state it sees, but -2 ends the loop at once, so -2 wins
                // over -1. For example, states [-1, 0, -2] give checkResult -2 for the third
                // permission, and [-1, -1] give -1 for the second.
                val result = PermissionStateChecker.checkPermissionState(context, permission)
                if (result == 0) continue
                deniedPermission = permission
                checkResult = result
                if (result == -2) {
                    break
                }
            }

            // A -2 state means the system prompt cannot be shown again, so the only way forward is
            // the app settings screen.
            if (checkResult == -2) {
                val message = "该功能需要您授权" + permName + "，用于" + purpose +
                        ",\n但已被拒绝并勾选不再提示，如您需要打开请到设置--应用管理中找到网络考试手动打开"

                DialogUtils2.showMessageDefault("操作提示", message, "关闭", "去设置", {
                    // 放弃按钮：检查是否有拒绝回调，有则执行，否则Toast提示
                    if (onRejected != null) {
                        onRejected.run()
                    } else {
                        DialogUtils2.showToastDefault(permName + "申请未完全通过")
                    }
                }, {
                    // Going to settings here does not run onRejected, unlike the matching button
                    // in the -1 branch.
                    AppContextHelper.openAppSettings()
                    Unit
                })
                return
            }

            if (checkResult == -1) {
                // Only the last denied permission found by the loop is looked up, so a refusal
                // stored for another permission in the array is not consulted.
                if (PrivacyPolicyStore.isRefused(deniedPermission)) {
                    val message = "该功能需要您授权" + permName + "，用于" + purpose + "。\n" +
                            "但已被您拒绝，如您需要打开请到设置--应用管理中找到网络考试手动打开"
                    DialogUtils2.showMessageDefault("操作提示", message, "关闭", "去设置", {
                        // 放弃按钮：执行拒绝回调
                        if (onRejected != null) {
                            onRejected.run()
                        }
                    }, {
                        // onRejected runs before settings open, so the caller sees a rejection
                        // even if the user then grants the permission in settings.
                        onRejected?.run()
                        AppContextHelper.openAppSettings()
                        Unit
                    })
                } else {
                    val requestMessage = "该功能需要您授权" + permName + "，用于" + purpose
                    // The first button rejects and stores the refusal, so the next request takes
                    // the settings-dialog branch above. The second button retries with nativeCheck
                    // false, so RxPermissions shows the system prompt.
                    DialogUtils2.showPermissionTip(requestMessage, {
                        onRejected?.run()
                        PrivacyPolicyStore.saveRefused(deniedPermission)
                        Unit
                    }, {
                        // 改用 RxPermissions 重新申请权限
                        requestWithFlag(tag, fragment, permissions, permName, purpose, onGranted, onRejected, false, extraFlag)
                        Unit
                    })
                }
                // From either dialog, onGranted can run only through the retry, never directly
                // from this branch.
                return
            }

            // 本地检测通过，如果有标签则检查权限点
            if (tag != null) {
                // A non-null message is passed, so handlePermissionCheck returns false only when
                // the array holds more than one permission. In that case onGranted runs directly
                // below.
                val message = "该功能需要您授权" + permName + "，用于" + purpose
                val granted = handlePermissionCheck(permissions, tag, message, onGranted, onRejected)
                if (granted) {
                    return
                }
            }
            // Reached when every permission checked 0, and either no tag was given or the tag
            // check declined the array.
            onGranted.run()
            return
        }

        // RxPermissions 处理
        var rxPermissions: RxPermissions? = null

        // The RxPermissions instance is bound to the fragment if one is given, otherwise to the
        // current activity.
        if (fragment == null) {
            // 从 Activity 申请
            val activity = AppContextHelper.currentActivity
            if (activity is FragmentActivity) {
                rxPermissions = RxPermissions(activity)
            }
        } else {
            rxPermissions = RxPermissions(fragment)
        }

        // With no fragment and no FragmentActivity this returns with no callback; the hint appears
        // only when DebugConfig.enabled.
        if (rxPermissions == null) {
            if (DebugConfig.enabled) {
                DialogUtils2.showRogerDefaultStatic("使用RxPermissions管理权限的Activity类必须继承FragmentActivity类")
            }
            return
        }

        // Several permissions use request, whose single result goes to the multi consumer. One
        // permission uses requestEach, whose result carries a name and a rationale flag.
        if (permissions.size > 1) {
            rxPermissions.request(*permissions)
                .subscribe(MultiPermissionConsumer(onGranted, permName, purpose, "网络考试", onRejected))
        } else {
            rxPermissions.requestEach(*permissions)
                .subscribe(SinglePermissionConsumer(tag, permissions, onGranted, onRejected, permName, purpose, "网络考试"))
        }
    }

    // ==================== 单权限申请 ====================

    /**
     * 单权限申请结果处理器
     */
    private class SinglePermissionConsumer(
        private val tag: String?,
        private val permissions: Array<String>,
        private val onGranted: Runnable,
        private val onRejected: Runnable?,
        private val permName: String,
        private val purpose: String,
        private val appName: String
    ) : Consumer<Permission> {

        /**
         * Called for each result of requestEach; with a one-element array that is a single call.
         */
        override fun accept(permission: Permission) {
            if (permission.granted) {
                // 权限通过
                if (tag != null) {
                    // The message is null, so handlePermissionCheck shows no tip. Codes 1 and 2
                    // run onGranted there; any other code returns false, and onGranted runs here
                    // without storing a point.
                    val granted = handlePermissionCheck(permissions, tag, null, onGranted, onRejected)
                    if (!granted) {
                        onGranted.run()
                    }
                } else {
                    onGranted.run()
                }
            } else if (permission.shouldShowRequestPermissionRationale) {
                // 权限被拒绝（但可以再问）
                if (onRejected != null) {
                    onRejected.run()
                } else {
                    DialogUtils2.showToastDefault(permName + "申请被拒绝")
                }
                // Storing the refusal makes the next nativeCheck pass show the settings dialog
                // instead of the rationale tip.
                PrivacyPolicyStore.saveRefused(permission.name)
            } else {
                // 权限被拒绝且不再询问
                if (onRejected != null) {
                    // Unlike the rationale branch, this permanent-denial branch stores no refusal.
                    onRejected.run()
                } else {
                    val message = "该功能需要您授权" + permName + "。用于" + purpose + ",\n但已被您拒绝，如您需要打开请到设置--应用管理中找到" + appName + "手动打开"
                    // Passing null for the close action means closing the dialog does nothing.
                    DialogUtils2.showMessageDefault("操作提示", message, "关闭", "去设置", null, {
                        AppContextHelper.openAppSettings()
                        Unit
                    })
                }
            }
        }
    }

    // ==================== 多权限申请 ====================

    /**
     * 多权限申请结果处理器
     */
    private class MultiPermissionConsumer(
        private val onGranted: Runnable,
        private val permName: String,
        private val purpose: String,
        private val appName: String,
        private val onRejected: Runnable?
    ) : Consumer<Any?> {

        /**
         * The result is cast straight to Boolean; false covers any mix of denials, and no refusal
         * is stored for them.
         */
        override fun accept(granted: Any?) {
            if (granted as Boolean) {
                onGranted.run()
            } else {
                val message = "该功能需要您授权" + permName + "，用于" + purpose +
                        ",\n但已被您拒绝，如您需要打开请到设置--应用管理中找到" + appName + "手动打开"
                // Closing runs onRejected, or shows a toast if there is none; going to settings
                // does neither.
                DialogUtils2.showMessageDefault("操作提示", message, "关闭", "去设置", {
                    // 放弃按钮：检查是否有拒绝回调，有则执行，否则Toast提示
                    if (onRejected != null) {
                        onRejected.run()
                    } else {
                        DialogUtils2.showToastDefault(permName + "申请未完全通过")
                    }
                }, {
                    AppContextHelper.openAppSettings()
                    Unit
                })
            }
        }
    }

    // ==================== 权限点检查 ====================

    /**
     * 检查权限点
     * @param permissions 需要申请的权限数组（仅支持单个权限）
     * @param tag 权限标识
     * @param msg 提示信息（为空时不弹提示）
     * @param yesClick 确定按钮点击回调
     * @param cancelClick 取消按钮点击回调
     * @return true=已处理（已执行回调或已弹出提示），false=未处理
     */
    fun handlePermissionCheck(permissions: Array<String>?, tag: String, msg: String?, yesClick: Runnable, cancelClick: Runnable?): Boolean {
        // Only a one-element array is checked; any other size returns false so the caller handles
        // it itself.
        if (permissions == null || permissions.size != 1) {
            return false
        }

        val permission = permissions[0]
        // Codes 1 and 2 are both treated as approved, but only code 2 inserts a point before
        // running yesClick.
        val checkResult = PermissionPointDao.checkPermissionPoint(permission, tag)

        when (checkResult) {
            1 -> {
                yesClick.run()
                return true
            }
            2 -> {
                PermissionPointDao.insertPermissionPoint(permission, tag)
                yesClick.run()
                return true
            }
            else -> {
                // With a null msg no tip is shown, and the method falls through to return false.
                if (msg != null) {
                    DialogUtils2.showPermissionTip(msg, {
                        // Rejecting runs cancelClick and also stores the refusal for later
                        // nativeCheck passes.
                        runAndMarkDenied(cancelClick, permission)
                        Unit
                    }, {
                        // Accepting stores a point for this permission and tag, then runs
                        // yesClick.
                        grantAndRun(permission, tag, yesClick)
                        Unit
                    })
                    return true
                }
            }
        }
        return false
    }

    /**
     * 执行回调并标记权限被拒绝
     */
    private fun runAndMarkDenied(callback: Runnable?, permission: String) {
        // The callback runs before the refusal is stored, so a callback that requests again still
        // sees the old refusal state.
        callback?.run()
        PrivacyPolicyStore.saveRefused(permission)
    }

    /**
     * 插入权限点并执行回调
     */
    private fun grantAndRun(permission: String, tag: String, callback: Runnable) {
        // Same order as the code-2 branch: the point is inserted first, then the callback runs.
        PermissionPointDao.insertPermissionPoint(permission, tag)
        callback.run()
    }
}
