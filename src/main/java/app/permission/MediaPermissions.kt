/*
 * Asks the picture library for the storage permissions that match a media type, using the
 * application context.
 */
package app.permission

import app.util.AppContextHelper
import com.luck.picture.lib.permissions.PermissionConfig

/**
 * Storage permissions needed to read (and, below Android 13, write) media of a PictureSelector
 * mime type (SelectMimeType.ofImage() / ofVideo() ...).
 */
object MediaPermissions {
    @JvmStatic
    fun getReadWritePermissionArray(mimeType: Int): Array<String> =
        PermissionConfig.getReadPermissionArray(AppContextHelper.appContext!!, mimeType)
}
