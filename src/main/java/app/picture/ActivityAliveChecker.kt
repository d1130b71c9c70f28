package app.picture

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import kotlin.jvm.JvmStatic

/**
 * Activity 存活状态检查工具类
 *
 * 用于在图片加载前检查 Context 对应的 Activity 是否仍然存活。
 */
internal object ActivityAliveChecker {

    /**
     * 检查 Context 对应的 Activity 是否仍然存活
     *
     * @param context 待检查的 Context 对象
     * @return true 表示 Context 不是 Activity 或 Activity 仍然存活；
     *         false 表示 Activity 已 finishing 或 destroyed
     */
    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        val activity: Activity
        if (context is Activity) {
            activity = context
        } else if (context is ContextWrapper && context.baseContext is Activity) {
            activity = context.baseContext as Activity
        } else {
            // Application contexts, services and null count as alive, so loads for them always go
            // ahead.
            return true
        }
        return !isFinishedOrDestroyed(activity)
    }

    private fun isFinishedOrDestroyed(activity: Activity?): Boolean {
        // A null activity counts as gone.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }
}
