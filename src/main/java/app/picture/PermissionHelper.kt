/*
 * Checks and requests the picture selector's permissions from an Activity. requestPermissions
 * merges the groups and answers at once when all are held. Otherwise it adds a headless
 * RequestFragment that carries the permissions and callback. The fragment asks in onCreate,
 * reports once in onRequestPermissionsResult and removes itself. Plain Activities fall back to
 * ActivityCompat.
 */
package app.picture

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.permissions.PermissionResultCallback

/**
 * Permission checks and requests for the picture selector, made from an Activity. The request
 * goes through a headless fragment, which receives the result and reports it to the callback.
 */
object PermissionHelper {
    private const val TAG = "app.picture.PermissionHelper"
    private const val REQUEST_CODE = 10086

    /**
     * Lets Java callers reach the object through getInstance().
     */
    fun getInstance(): PermissionHelper = this

    /** Whether the read (and write) storage permissions for this mime type are granted. */
    fun hasMimeTypePermission(mimeType: Int, activity: Activity): Boolean =
        PermissionChecker.isCheckReadStorage(mimeType, activity)

    fun isCameraGranted(activity: Activity): Boolean = PermissionChecker.isCheckCamera(activity)

    /** Requests all permission groups at once; onGranted only when every one is granted. */
    fun requestPermissions(activity: Activity, groups: List<Array<String>>, callback: PermissionResultCallback) {
        // The groups become one request: [[A, B], [C]] becomes [A, B, C], and duplicates are kept.
        val permissions = groups.flatMap { it.asList() }.toTypedArray()
        // When everything is already held, onGranted runs synchronously and no fragment is added.
        if (PermissionChecker.checkSelfPermission(activity, permissions)) {
            callback.onGranted()
            return
        }
        // Without a FragmentActivity there is no fragment manager; the callback is not invoked
        // here, and the result goes to the Activity's own onRequestPermissionsResult.
        if (activity !is FragmentActivity) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        // commitAllowingStateLoss lets the request start even after the Activity has saved its
        // state; the fragment has no view and is tagged with TAG.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        /**
         * Set by requestPermissions before the commit, so onCreate already sees them.
         */
        var permissions: Array<String> = emptyArray()
        var callback: PermissionResultCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) {
                // Recreated after a configuration change: the callback is gone.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            @Suppress("DEPRECATION")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            val cb = callback
            // The callback is cleared and the fragment removed before reporting, so each fragment
            // calls its callback at most once.
            callback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (granted) cb?.onGranted() else cb?.onDenied()
        }
    }
}
