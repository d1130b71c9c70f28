/*
 * Compression runs synchronously on the calling thread, and the result is the path of the file
 * Luban returns.
 */
package util

import app.media.MediaFileUtils
import app.util.AppContextHelper
import top.zibin.luban.Luban

/**
 * Picks the file to upload for an image: with imageOption 0 or less the image itself; with a
 * positive imageOption a copy compressed (Luban) to about that many KB, in the image directory.
 * Returns null when no file can be given.
 */
object ImageFileHelper {
    @JvmStatic
    fun resolve(filePath: String?, imageOption: Int): String? {
        if (filePath.isNullOrEmpty()) return null
        if (imageOption <= 0) return filePath
        // Any exception is printed and gives null, including the NullPointerException from !! when
        // there is no app context; Luban returning no file also gives null.
        return try {
            Luban.with(AppContextHelper.appContext!!)
                .ignoreBy(imageOption)
                .setTargetDir(MediaFileUtils.getImageDirectory())
                .get(filePath)?.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
