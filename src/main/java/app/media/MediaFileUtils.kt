/*
 * Collects static file and media helpers exposed to Java through @JvmStatic: writing strings,
 * streams and byte arrays to disk, appending log text, copying files with FileChannel.transferTo,
 * encoding NV21 frames and Bitmaps to JPEG, and building per-type folders under the app's external
 * files directory. Most methods report failure by returning false or null and printing the stack
 * trace instead of throwing. The directory getters build on getMediaDirectory and create the
 * folder on first use, and saveBitmapToTempFile and saveBitmapWithName place their output under
 * getImageDirectory. Gallery saving inserts through MediaStore, sends a media scan broadcast and
 * then posts a toast to the main thread; downloadImageToGallery loads a bitmap through GlideUtils
 * on the main thread and hands it to that path.
 */
package app.media

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import app.util.AppContextHelper
import app.callback.CopyErrorListener
import imageloader.ImageLoadCallback
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.UserSession
import imageloader.GlideUtils
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import org.apache.commons.lang3.StringUtils
import toast.ToastUtils

object MediaFileUtils {
    /**
     * Type codes accepted by getMediaDirectory; each selects a subfolder name, and any other value
     * leaves the path ending at the separator after yks_tmp.
     */
    const val TYPE_IMAGE = 1
    const val TYPE_AUDIO = 2
    const val TYPE_VIDEO = 3

    /**
     * Zero-length array used as a monitor: writeLogToFile synchronizes on it so its appends run
     * one at a time within this process.
     */
    @JvmField
    val LOCK = arrayOfNulls<Any>(0)

    /**
     * Overwrites the file at path with content encoded as UTF-8 and returns true once the writer
     * is closed; null or blank content returns false without touching the file.
     */
    @JvmStatic
    fun writeStringToFile(content: String?, path: String?): Boolean {
        // trim with it <= ' ' strips spaces and all control characters, so content made only of
        // whitespace counts as empty.
        if (content == null || content.trim { it <= ' ' }.length == 0)
            return false
        var writer: BufferedWriter? = null
        try {
            // Passing false opens in truncate mode, replacing any existing content rather than
            // appending.
            writer =
                BufferedWriter(OutputStreamWriter(FileOutputStream(path, false), StandardCharsets.UTF_8))
            writer!!.write(content)
            try {
                writer!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when opening or writing threw; the writer is closed if it was created, then
        // false is reported.
        if (writer != null) {
            try {
                writer!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return false

    }

    /**
     * Encodes a raw NV21 frame of width by height pixels into a JPEG at quality 80 and writes it
     * to targetFile, creating missing parent directories; errors are printed and swallowed, so
     * callers get no result.
     */
    @JvmStatic
    fun saveYuvAsJpeg(origin: ByteArray, targetFile: String, width: Int, height: Int) {
        var out: FileOutputStream? = null
        try {
            val outputSteam = ByteArrayOutputStream()
            // NV21 stores width*height luma bytes followed by half as many interleaved chroma
            // bytes, so a 640 by 480 frame needs 460800 bytes; null strides let YuvImage derive
            // them from width.
            val yuvImage = YuvImage(origin, ImageFormat.NV21, width, height, null)
            // The crop rectangle covers the whole frame, so the JPEG keeps the input dimensions.
            yuvImage.compressToJpeg(Rect(0, 0, width, height), 80, outputSteam)
            val jpegByte = outputSteam.toByteArray()
            try {
                outputSteam.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val targetf = File(targetFile)
            val dppath = targetf.getParentFile()
            if (dppath != null && !dppath.exists()) {
                dppath.mkdirs()
            }
            out = FileOutputStream(targetf)
            out!!.write(jpegByte)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Closing happens outside the try so the stream is released whether the write succeeded or
        // failed.
        try {
            if (out != null) {
                out!!.close()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Appends content to targetFilePath, falling back to a per-user log path built from
     * UserSession's user id when the path is blank; returns true only when the append completed.
     */
    @JvmStatic
    fun appendToLogFile(content: String?, targetFilePath: String?): Boolean {
        if (content == null || content!!.trim { it <= ' ' }.length == 0) {
            // 没有日志内容，不记录
            return false
        }
        var targetFilePath = targetFilePath
        if (targetFilePath == null || targetFilePath!!.trim { it <= ' ' }.length == 0) {
            targetFilePath = "/storage/emulated/0/yks/log/temp_操作日志_" + UserSession.getInstance().getUserId() + ".txt"
        }
        try {
            val file = File(targetFilePath)
            // A directory at that path cannot be appended to, so it is rejected before any stream
            // is opened.
            if (file.isDirectory()) {
                return false
            }
            val parent = file.getParentFile()
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
            // Creating parents and then the empty file up front lets a failure here return false
            // before writing begins.
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            return false//过程中出现了问题
        }

        try {
            // Append mode true adds to the end of the existing file; the writer uses the platform
            // default charset, which is UTF-8 on Android.
            val fout = FileOutputStream(targetFilePath, true)
            val myOutWriter = OutputStreamWriter(fout)
            myOutWriter.append(content)
            // Closing the writer flushes its buffered characters into fout.
            myOutWriter.close()
            fout.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * Appends content to logFile, or to the per-user default log path when logFile is null, under
     * the LOCK monitor; returns true only if the file was writable and the write finished.
     */
    @JvmStatic
    fun writeLogToFile(content: String?, logFile: File?): Boolean {
        // 1.创建文件
        var logFile = logFile
        // For the default path the file is created here, because the canWrite check below is false
        // for a missing file; a failure to create it is ignored and shows up as a false result.
        if (logFile == null) {
            logFile = File("/storage/emulated/0/yks/log/temp_操作日志_" + UserSession.getInstance().getUserId() + ".txt")
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile()
                }
            } catch (e: Exception) {

            }

        }

        var flag = false
        try {
            synchronized(LOCK) {
                // canWrite guards the append, so an unwritable or missing file leaves flag false
                // without throwing.
                if (logFile.canWrite()) {
                    logFile.createNewFile()
                    // FileWriter with true appends; 1024 is the character buffer size, and close
                    // flushes it.
                    val writer = BufferedWriter(FileWriter(logFile, true), 1024)
                    writer.write(content)
                    writer.close()
                    flag = true
                }
            }
        } catch (ex: IOException) {
        }

        return flag
    }

    /**
     * Scales bitmap so its longer side is at most lengthLimit, keeping aspect ratio, and writes it
     * as a quality-90 JPEG to path; returns the absolute path, or null when path is null or
     * writing failed.
     */
    @JvmStatic
    fun saveScaledBitmap( bitmap: Bitmap, path: String?, lengthLimit: Int): String? {
        if (path == null)
            return null
        var writer: FileOutputStream? = null
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }

            val absolutePath = file.absolutePath
            writer = FileOutputStream(file)

            val bitmapHeight = bitmap.height
            val bitmapWidth = bitmap.width


            // 长边超过限制时按比例缩小，否则保持原尺寸
            var width = lengthLimit
            var height = lengthLimit
            // Example: a 3000 by 4000 bitmap with lengthLimit 1000 is portrait, so height becomes
            // 1000 and width 3000*1000/4000 = 750; with lengthLimit 5000 it keeps 3000 by 4000.
            // Square bitmaps take the else branch with the same result, and integer division
            // truncates any fraction.
            if (bitmapHeight > bitmapWidth) {
                if (lengthLimit <= bitmapHeight) {
                    height = lengthLimit
                    width = bitmapWidth * lengthLimit / bitmapHeight
                } else {
                    width = bitmapWidth
                    height = bitmapHeight
                }
            } else {
                if (lengthLimit <= bitmapWidth) {
                    width = lengthLimit
                    height = bitmapHeight * lengthLimit / bitmapWidth
                } else {
                    width = bitmapWidth
                    height = bitmapHeight
                }
            }
            // true：图像质量比较高
            val scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, writer)//jpeg格式支持100，参数越大，质量越大
            try {
                writer.flush()
            } catch (e: Exception) {

            }

            try {
                writer.close()
            } catch (e: Exception) {

            }

            return absolutePath
        } catch (exception: Exception) {
            exception.printStackTrace()
            // writer is null if opening the stream threw, so the !! throws NullPointerException,
            // which the surrounding empty catch absorbs before null is returned.
            try {
                writer!!.flush()
            } catch (e: Exception) {

            }

            try {
                writer!!.close()
            } catch (e: Exception) {

            }

        }

        return null
    }

    /**
     * Copies source over target through FileChannel.transferTo and returns true on success; a
     * missing, non-regular or unreadable source returns false before the target is touched.
     */
    @JvmStatic
    fun copyFile(source: File, target: File): Boolean {
        if (!source.exists()) {
            return false
        }
        if (!source.isFile()) {
            return false
        }
        if (!source.canRead()) {
            return false
        }
        // target must have a parent path, since a null parent makes the !! throw out of this
        // method.
        val targetParent = target.getParentFile()
        if (!targetParent!!.exists()) {
            targetParent!!.mkdirs()
        }
        // The old target is removed and an empty one created first; a createNewFile failure is
        // only printed, and FileOutputStream below still tries to open the path.
        if (target.exists()) {
            target.delete()
        }
        try {
            target.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        try {
            inChannel = FileInputStream(source).getChannel()

            outChannel = FileOutputStream(target).getChannel()
            // The copy is one transferTo call from position 0 covering the source channel's full
            // size.
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } catch (e: Exception) {
            // On failure both channels are closed, each in its own try so one failing close
            // doesn't skip the other, and false is returned.
            e.printStackTrace()
            try {
                inChannel?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            try {
                outChannel?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            return false
        }
        // inChannel is non-null here because reaching this point means the whole try finished.
        try {
            inChannel!!.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        try {
            outChannel?.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return true
    }

    /**
     * Same copy as copyFile but with string paths; it must run off the main thread and reports
     * each failure as a message through callback, which may be null; returns true only when
     * transferTo finished.
     */
    @JvmStatic
    fun copyFileWithCallback(
        sourceFile: String?,
        outputFile: String?,
        callback: CopyErrorListener<String>?
    ): Boolean {
        // This check runs first: on the main thread it shows a dialog and returns false without
        // copying, since file I/O there would block the UI.
        if (AppContextHelper.isMainThread()) {
            DialogUtils2.instance.showDefaultMessage("请在非主线程中处理")
            return false
        }

        // Blank paths return false with no callback message, unlike the source checks below.
        if (sourceFile == null || sourceFile!!.trim { it <= ' ' }.length == 0) {
            return false
        }
        if (outputFile == null || outputFile!!.trim { it <= ' ' }.length == 0) {
            return false
        }
        val source = File(sourceFile)
        if (!source.exists()) {
            callback?.onResult("拷贝过程出现了异常，源文件不存在：$sourceFile")
            return false
        }
        if (!source.isFile()) {
            callback?.onResult("拷贝过程出现了异常，源文件不是正常的文件：$sourceFile")
            return false
        }
        if (!source.canRead()) {
            callback?.onResult("拷贝过程出现了异常，源文件不可读：$sourceFile")
            return false
        }
        val target = File(outputFile)
        val targetParent = target.parentFile
        if (!targetParent.exists()) {
            targetParent.mkdirs()
        }
        if (target.exists()) {
            target.delete()
        }
        // A failed createNewFile reports through callback but does not stop the copy; opening the
        // channels below decides the result.
        try {
            target.createNewFile()
        } catch (e: Exception) {
            callback?.onResult("拷贝过程出现了异常，目标文件创建失败：$sourceFile")
            e.printStackTrace()
        }

        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        try {
            inChannel = FileInputStream(source).getChannel()
            outChannel = FileOutputStream(target).getChannel()
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } catch (e: Exception) {
            // The exception's string form is appended so the callback sees the cause; the close
            // failures below can send further messages, so one call may invoke callback several
            // times.
            callback?.onResult("拷贝过程出现了异常，transferTo过程出错2：$sourceFile,$outputFile,$e")
            e.printStackTrace()
            try {
                inChannel?.close()
            } catch (e1: IOException) {
                callback?.onResult("拷贝过程出现了异常，Channel close过程出错：$sourceFile,$outputFile,$e1")
                e1.printStackTrace()
            }

            try {
                outChannel?.close()
            } catch (e1: IOException) {
                callback?.onResult("拷贝过程出现了异常，Channel close过程出错：$sourceFile,$outputFile,$e1")
                e1.printStackTrace()
            }

            return false
        }
        // After a successful transfer, close errors are reported but the method still returns
        // true.
        try {
            inChannel!!.close()
        } catch (e1: IOException) {
            callback?.onResult("拷贝过程出现了异常，Channel close过程出错：$sourceFile,$outputFile,$e1")
            e1.printStackTrace()
        }

        try {
            outChannel?.close()
        } catch (e1: IOException) {
            callback?.onResult("拷贝过程出现了异常，Channel close过程出错：$sourceFile,$outputFile,$e1")
            e1.printStackTrace()
        }

        return true
    }

    /**
     * Builds externalFilesDir/Files/yks_tmp/ plus a type folder, for example
     * .../Files/yks_tmp/Image for TYPE_IMAGE, without creating it; returns null when
     * getExternalFilesDir returns null.
     */
    @JvmStatic
    fun getMediaDirectory(type: Int): String? {
        // appContext must be set before any call, otherwise the !! throws.
        val context = AppContextHelper.appContext!!
        val sb = StringBuilder()
        val externalFilesDir = context.getExternalFilesDir(null) ?: return null
        sb.append(externalFilesDir.absolutePath)
        val fgf = File.separator
        sb.append(fgf)
        sb.append("Files")
        sb.append(fgf)
        sb.append("yks_tmp")
        sb.append(fgf)
        when (type) {
            TYPE_AUDIO -> {
                sb.append("Audio")
            }
            TYPE_IMAGE -> {
                sb.append("Image")
            }
            TYPE_VIDEO -> {
                sb.append("Video")
            }
        }
        return sb.toString()
    }

    /**
     * File(null) throws NullPointerException, which the catch turns into false, so a null path
     * reads as missing.
     */
    @JvmStatic
    fun fileExists(filePath: String?): Boolean {
        try {
            val file = File(filePath)
            return file.exists()
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * Reads the internal files directory through the current activity, returning null when no
     * activity is tracked; AppContextHelper.instance must be set.
     */
    @JvmStatic
    fun getFilesDirPath(): String? {
        val appContextHelper = AppContextHelper.instance
        val activity = appContextHelper!!.currentActivity ?: return null
        return activity.filesDir?.absolutePath
            ?: return null
    }

    /**
     * Returns the text after the last slash, the whole string when there is no slash, and an empty
     * string when the path ends with one; for example a/b/c.jpg gives c.jpg.
     */
    @JvmStatic
    fun getFileName(filePath: String?): String? {
        if (filePath == null) {
            return null
        }
        val index = filePath.lastIndexOf("/")
        if (index == -1) {
            return filePath
        }
        return filePath.substring(index + 1)
    }

    /**
     * Returns the byte length of a regular file and 0 for blank paths, missing files and
     * directories, so 0 does not tell an empty file from a missing one.
     */
    @JvmStatic
    fun getFileSize(filePath: String?): Long {
        if (filePath == null || filePath.trim { it <= ' ' }.length == 0) {
            return 0
        }
        val file = File(filePath)
        return if (file.exists() && file.isFile()) {
            file.length()
        } else 0
    }

    /**
     * Divides by 1024 twice and rounds half up to two decimals; for example 1572864 bytes gives
     * 1.5, and 1000000 bytes gives 0.9536... which rounds to 0.95.
     */
    @JvmStatic
    fun getFileSizeMb(filePath: String?): Double {
        val size = getFileSize(filePath)
        if (size == 0L) {
            return 0.0
        }
        val bigDecimal = BigDecimal(size / 1024.0 / 1024.0).setScale(2, RoundingMode.HALF_UP)
        return bigDecimal.toDouble()
    }

    /**
     * Creates the audio folder if needed and returns its path; a null from getMediaDirectory makes
     * File(null) throw, which yields null here.
     */
    @JvmStatic
    fun getAudioDirectory(): String? {
        try {
            val c = getMediaDirectory(TYPE_AUDIO)
            val f = File(c)
            if (!f.exists()) {
                f.mkdirs()
            }
            return c
        } catch (ex: Exception) {
            return null
        }

    }

    /**
     * Returns the image folder, creating it when possible; when getMediaDirectory yields null or
     * throws, the finally block substitutes a fixed external path built from the package name.
     */
    @JvmStatic
    fun getImageDirectory(): String? {
        var c: String? = null
        try {
            c = getMediaDirectory(TYPE_IMAGE)
            if (c != null) {
                val f = File(c)
                if (!f.exists()) {
                    f.mkdirs()
                }
            }
        } catch (ex: Exception) {

        } finally {
            if (c == null || c!!.trim { it <= ' ' }.length == 0) {
                c =
                    "/storage/emulated/0/Android/data/" + AppContextHelper.instance!!.packageName + "/files/Files/yks_tmp/Image"
            }
        }
        return c
    }

    /**
     * Builds externalFilesDir/threePartFiles and creates it if absent, returning null when no
     * context or external directory is available.
     */
    @JvmStatic
    fun getThreePartDirectory(): String? {
        val context = AppContextHelper.appContext
                ?: return null
        val externalFilesDir =
            context.getExternalFilesDir(null)
                ?: return null
        val sb = StringBuilder()
        sb.append(externalFilesDir.absolutePath)
        sb.append(File.separator)
        sb.append("threePartFiles")
        val f = File(sb.toString())
        if (!f.exists()) {
            f.mkdirs()
        }
        return sb.toString()
    }

    /**
     * Same pattern as getAudioDirectory for the video folder.
     */
    @JvmStatic
    fun getVideoDirectory(): String? {
        try {
            val c = getMediaDirectory(TYPE_VIDEO)
            val f = File(c)
            if (!f.exists()) {
                f.mkdirs()
            }
            return c
        } catch (ex: Exception) {
            return null
        }

    }

    /**
     * Copies dataIn into filePath in 8192-byte chunks, truncating any existing file, and tries to
     * close dataIn on every return path, so the caller hands over the stream; returns true only
     * when the whole stream was written.
     */
    @JvmStatic
    fun writeStreamToFile(dataIn: InputStream?, filePath: String?): Boolean {
        if (dataIn == null || filePath == null) {
            try {
                dataIn?.close()
            } catch (e: Exception) {

            }

            return false
        }

        if (filePath!!.trim { it <= ' ' }.length == 0) {
            try {
                dataIn.close()
            } catch (e: Exception) {

            }

            return false
        }

        try {

            val fileWriter = FileOutputStream(filePath)
            val bytes = ByteArray(8192)
            var readLength = -1
            try {
                readLength = dataIn.read(bytes)
                // read returns -1 only at end of stream; each pass writes just the readLength
                // bytes it filled, since the rest of the buffer can hold bytes from an earlier
                // read.
                while (readLength != -1) {
                    fileWriter.write(bytes, 0, readLength)
                    readLength = dataIn.read(bytes)
                }
                fileWriter.flush()
            } catch (e: Exception) {
                try {
                    fileWriter.close()
                    dataIn.close()
                } catch (e1: Exception) {

                }

                return false
            }

            try {
                fileWriter.close()
                dataIn.close()
            } catch (e: Exception) {

            }

            return true
        } catch (exception: Exception) {
            try {
                dataIn.close()
            } catch (e: Exception) {

            }

            return false
        }

    }

    /**
     * Shows the toast only for true; null and false do nothing.
     */
    @JvmStatic
    fun showSaveSuccessToast(working: Boolean?) {
        working?.let {
            if (it) {
                ToastUtils.show("图片保存成功")
            }
        }
    }

    /**
     * Reads a whole asset into a byte array sized by available(), returning null on any failure,
     * including a null name or unset context.
     */
    @JvmStatic
    fun readAssetBytes(name: String?): ByteArray? {
        var inputStream: InputStream? = null
        try {
            val context = AppContextHelper.appContext
            inputStream = context!!.getAssets().open(name!!)
            val buffer = ByteArray(inputStream!!.available())
            inputStream!!.read(buffer)

            try {
                inputStream!!.close()
            } catch (e: Exception) {

            }

            return buffer
        } catch (exception: Exception) {
            try {
                inputStream?.close()
            } catch (e1: Exception) {
            }

        }

        return null
    }

    /**
     * Paths shorter than five characters are ignored, and only regular files are deleted;
     * directories and missing paths are left alone, and the delete result is discarded.
     */
    @JvmStatic
    fun deleteFile(filePath: String?) {
        if (filePath == null || filePath!!.length < 5) {
            return
        }
        val file = File(filePath)
        if (file.exists() && file.isFile()) {
            file.delete()
        }

    }

    /**
     * The file name comes from the current millisecond time, so two calls in the same millisecond
     * target the same path and the later one replaces the earlier.
     */
    @JvmStatic
    fun saveBitmapToTempFile(bitmap: Bitmap): String? {
        return saveBitmapAsJpeg(
            bitmap,
            MediaFileUtils.getImageDirectory() + "/temp_image_" + System.currentTimeMillis() + ".jpg"
        )
    }

    /**
     * Writes bitmap as a quality-100 JPEG to path, deleting any existing file first, and returns
     * the absolute path or null on failure; a null path makes File throw into the catch.
     */
    @JvmStatic
    fun saveBitmapAsJpeg(bitmap: Bitmap, path: String?): String? {
        var writer: FileOutputStream? = null
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }

            val absolutePath = file.getAbsolutePath()
            writer = FileOutputStream(file)

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, writer!!)//jpeg格式支持100，参数越大，质量越大
            try {
                writer!!.flush()
            } catch (e: Exception) {
            }

            try {
                writer!!.close()
            } catch (e: Exception) {
            }

            return absolutePath
        } catch (ex: Exception) {
            ex.printStackTrace()
            try {
                if (writer != null) {
                    writer!!.flush()
                }
            } catch (e: Exception) {
            }

            try {
                if (writer != null) {
                    writer!!.close()
                }
            } catch (e: Exception) {
            }

            return null
        }

    }

    /**
     * name is used as given plus .jpg, so a null name produces null.jpg in the image folder.
     */
    @JvmStatic
    fun saveBitmapWithName(bitmap: Bitmap, name: String?): String? {
        return saveBitmapAsJpeg(bitmap, MediaFileUtils.getImageDirectory() + "/" + name + ".jpg")
    }

    /**
     * Writes data to targetFilePath through a 1024-byte buffer, truncating any existing file;
     * errors are printed and not reported to the caller.
     */
    @JvmStatic
    fun writeBytesToFile(data: ByteArray, targetFilePath: String?) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(targetFilePath)
            inputStream = ByteArrayInputStream(data)
            val ew = ByteArray(1024)
            var temp = 0
            // also stores each read count in temp before the -1 comparison, so only the filled
            // bytes are written.
            while ((inputStream!!.read(ew).also { temp = it }) != -1) {
                outputStream!!.write(ew, 0, temp)
            }

            try {
                inputStream!!.close()
            } catch (e: Exception) {

            }

            try {
                outputStream!!.close()
            } catch (e: Exception) {
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }

            try {
                outputStream?.close()
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Inserts bitmap into the MediaStore images collection under a time-stamped title, broadcasts
     * a scan request for the public Pictures directory, and posts the success toast to the main
     * thread when callback is true; returns false for a null bitmap or when insertion throws.
     */
    @JvmStatic
    fun saveBitmapToGallery(bitmap: Bitmap?, callback: Boolean?): Boolean {
        if (bitmap == null) {
            return false
        }
        // instance is read before the try for the toast posting below; it must be non-null, or the
        // !! there throws after the image is already saved.
        val instance = AppContextHelper.instance
        try {
            val context = AppContextHelper.appContext!!
            MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                "yss_download_" + System.currentTimeMillis(),
                null
            )
            val context2 = AppContextHelper.appContext!!
            context2.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        instance!!.runOnMainThread(fn@{
            MediaFileUtils.showSaveSuccessToast(callback)
        })


        return true
    }

    /**
     * Checks url, then starts a GlideUtils bitmap load on the main thread and returns true at
     * once; true only means the load was started, and the outcome arrives later as a toast.
     */
    @JvmStatic
    fun downloadImageToGallery(url: String?): Boolean {
        if (StringUtils.isBlank(url)) {
            ToastUtils.show("图片地址异常")
            return false
        }
        AppContextHelper.instance!!.runOnMainThread {
            // On success the bitmap goes to saveBitmapToGallery with true, so a completed save
            // posts the success toast; a failed load shows an error toast instead.
            GlideUtils.instance.loadBitmapCallback(url,true, object : ImageLoadCallback {

                override fun onLoadFailed(resource: ImageView?, key: String?, message: String) {
                    ToastUtils.show("图片保存异常")
                }

                override fun onLoadSuccess(resource: ImageView?, bitmap: Bitmap) {
                    MediaFileUtils.saveBitmapToGallery(bitmap,true)
                }

            })
        }
        return true
    }
}
