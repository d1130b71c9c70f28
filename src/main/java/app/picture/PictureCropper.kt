/*
 * Starts a square crop with a circular overlay for one image path from an Activity. The result is
 * written as a generated-name JPEG in the app's external Pictures directory.
 */
package app.picture

import android.app.Activity
import android.net.Uri
import android.os.Environment
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.DateUtils
import java.io.File

/**
 * 图片裁剪工具类
 *
 * 封装 UCrop 裁剪功能，提供便捷的裁剪接口
 */
object PictureCropper {

    /**
     * 启动裁剪
     *
     * @param activity 当前 Activity
     * @param currentCropPath 待裁剪的图片路径
     * @param requestCode 请求码（用于接收裁剪结果）
     */
    fun startCropFromPath(activity: Activity, currentCropPath: String, requestCode: Int) {
        val dataSource = ArrayList<String>()
        // Paths that PictureMimeType reports as content or http are parsed as URIs; any other path
        // is wrapped as a local file.
        val inputUri = if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(
                currentCropPath
            )
        ) {
            Uri.parse(currentCropPath)
        } else {
            Uri.fromFile(File(currentCropPath))
        }
        val fileName = "${DateUtils.getCreateFileName("CROP_")}.jpg"
        val outputPath =
            File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, fileName)
        val outUri = Uri.fromFile(outputPath)
        dataSource.add(currentCropPath)

        val cropEngine = ImageFileCropEngine(true)
        cropEngine.startCrop(activity, inputUri, outUri, dataSource, requestCode)
    }
}
