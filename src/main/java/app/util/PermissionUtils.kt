package app.util

import android.Manifest

/**
 * Permission groups the screens ask for.
 */
object PermissionUtils {
    /** Reading and writing shared storage. */
    @JvmStatic
    fun getReadWritePermissionArray(): Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
