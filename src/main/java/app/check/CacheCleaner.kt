/*
 * Clears and measures the app's cache. clearAppCache wipes web view history and form data, empties
 * the internal and external cache folders, and clears the QbSdk cache. getCacheSize adds up file
 * lengths under the same two folders and formats the total with formatSize. Every step in
 * clearAppCache dereferences AppContextHelper.appContext with !!, so it throws if that context is
 * not yet set.
 */
package app.check

import android.content.Context
import android.os.Environment
import app.util.AppContextHelper
import cn.seltenix.caagrade.x5webview.IWebView
import com.tencent.smtt.sdk.QbSdk
import java.io.File

object CacheCleaner {
    fun clearAppCache() {
        IWebView(AppContextHelper.appContext!!).clearHistory()
        IWebView(AppContextHelper.appContext!!).clearFormData()
        deleteRecursively(AppContextHelper.appContext!!.cacheDir.absoluteFile)
        // External cache is touched only when storage is mounted; externalCacheDir can still be
        // null, and deleteRecursively ignores null.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteRecursively(AppContextHelper.appContext!!.externalCacheDir)
        }
        AppContextHelper.appContext!!.cacheDir.delete()
        QbSdk.clearAllWebViewCache(AppContextHelper.appContext!!, true)
    }

    /**
     * Works depth first, removing children before their folder, because File.delete fails on a
     * non-empty directory; a null or missing file does nothing.
     */
    fun deleteRecursively(file: File?) {
        if (file == null || !file.exists()) return
        if (file.isFile) {
            file.delete()
        } else if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (child in files) { deleteRecursively(child) }
            }
        }
        file.delete()
    }

    @Throws(Exception::class)
    fun getCacheSize(context: Context): String {
        var totalSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            totalSize += getFolderSize(context.externalCacheDir)
        }
        return formatSize(totalSize)
    }

    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            val files = file?.listFiles()
            if (files != null) {
                for (child in files) {
                    size += if (child.isDirectory) getFolderSize(child) else child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Integer division drops leftover bytes: 3,145,728 bytes gives 3 megabytes and 0 kilobytes, so
     * "3.0M".
     */
    fun formatSize(size: Long): String {
        val megabytes = (size / 1024 / 1024).toInt()
        val kilobytes = (size / 1024 % 1024).toInt()
        return "$megabytes.${kilobytes}M"
    }

    fun clearWebViewCache(context: Context) {
        QbSdk.clearAllWebViewCache(context, true)
    }
}
