/*
 * Combines three inputs into one code: the platform's permission check, the app's stored refusal
 * flag and the rationale flag. The rationale test needs the current Activity.
 */
package checker

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.db.PrivacyPolicyStore
import app.util.AppContextHelper

/**
 * The platform's answer for a permission before asking: 0 granted, -1 denied, -2 denied with
 * "don't ask again" (refused before and the system no longer shows its rationale).
 */
object PermissionStateChecker {
    @JvmStatic
    fun checkPermissionState(context: Context, permission: String): Int {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return 0
        // Without a current Activity the rationale can't be asked, so a denied permission reports
        // -1 here, never -2.
        val activity = AppContextHelper.currentActivity as? Activity ?: return -1
        // -2 needs PrivacyPolicyStore.isRefused to be true and the rationale to be off. The
        // platform also reports no rationale for a permission never requested, so the stored flag
        // is what tells the two apart.
        val neverAsk = PrivacyPolicyStore.isRefused(permission) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        return if (neverAsk) -2 else -1
    }
}
