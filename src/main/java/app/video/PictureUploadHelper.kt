package app.video

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import app.http.HttpClientHelper

import app.model.CameraInfo

import app.pay3.AppConfig

import app.picture.PictureSelectHelper

import app.debug.BackgroundExecutor

import app.exam.task.TimedTaskListener

import app.util.AppContextHelper
import app.util.DateUtils2
import app.util.Log2

import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils

import toast.ToastUtils

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Locale

/**
 * Camera / gallery selection helper.
 *
 * Responsibilities:
 *   1. Inspect LocalMedia  — fill in missing width/height for image + video
 *   2. Upload file         — via HttpClientHelper.uploadFile
 *   3. Deliver result      — JavaScript callback string passed to [UploadResultListener]
 */
class PictureUploadHelper(
    var activity: Activity,
    var config: CameraInfo?,
    val callback: UploadResultListener?
) {
    interface UploadResultListener {
        /** Called on the main thread after a successful upload.
         *  [jsCallback] is the "javascript:<updateCallbackUrl> ('<result>')" string. */
        fun onResult(jsCallback: String?)
    }

    /**
     * Runs on the main looper, so the dialog and the listener are always touched from the UI
     * thread. Message 4 means failure and 200 means success. Returning false leaves the message
     * unconsumed, which has no further effect here.
     */
    var handler: Handler? = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            // upload failed
            4 -> DialogUtils2.dismissProgress()

            // upload succeeded; msg.obj holds the string returned by the server
            200 -> {
                DialogUtils2.dismissProgress()
                val data = msg.obj
                // A non-String payload is ignored, but the progress dialog has already been
                // dismissed above.
                if (data == null || data is String) {
                    val base64 = data as? String
                    // Results of 3 characters or fewer are dropped without calling the listener.
                    if (base64 != null && base64.length > 3) {
                        val jsCallback = "javascript:" + config?.updateCallbackUrl + " ('" + escapeJsString(base64) + "')"
                        callback?.onResult(jsCallback)
                    }
                }
            }
        }
        false
    }

    // ------------------------------------------------------------------ //
    // 1. Picture / video metadata helpers (fill missing w/h via SDK utils) //
    // ------------------------------------------------------------------ //

    /**
     * Iterate [result] and write width/height back to any item that is missing them,
     * log each item's details, then upload the first item.
     * Only calls MediaUtils when [LocalMedia.width]==0 or [LocalMedia.height]==0.
     */
    fun handleSelectedMedia(result: ArrayList<LocalMedia>) {
        // An empty selection returns before any progress dialog is shown, so there is nothing to
        // dismiss.
        if (result.isEmpty()) {
            return
        }
        for (localMedia in result) {
            // Items whose mime type is neither image nor video keep their zero width or height.
            if (localMedia.width == 0 || localMedia.height == 0) {
                when {
                    PictureMimeType.isHasImage(localMedia.mimeType) -> {
                        val imageExtraInfo = MediaUtils.getImageSize(
                            AppContextHelper.appContext!!,
                            localMedia.path
                        )
                        localMedia.width  = imageExtraInfo.width
                        localMedia.height = imageExtraInfo.height
                    }
                    PictureMimeType.isHasVideo(localMedia.mimeType) -> {
                        val videoExtraInfo = MediaUtils.getVideoSize(
                            AppContextHelper.appContext!!,
                            localMedia.path
                        )
                        localMedia.width  = videoExtraInfo.width
                        localMedia.height = videoExtraInfo.height
                    }
                }
            }
            Log2.logDebug("文件名: " + localMedia.fileName)
            Log2.logDebug("是否压缩:" + localMedia.isCompressed)
            Log2.logDebug("压缩:" + localMedia.compressPath)
            Log2.logDebug("初始路径:" + localMedia.path)
            Log2.logDebug("绝对路径:" + localMedia.realPath)
            Log2.logDebug("是否裁剪:" + localMedia.isCut)
            Log2.logDebug("裁剪:" + localMedia.cutPath)
            Log2.logDebug("是否开启原图:" + localMedia.isOriginal)
            Log2.logDebug("原图路径:" + localMedia.originalPath)
            Log2.logDebug("沙盒路径:" + localMedia.sandboxPath)
            Log2.logDebug("水印路径:" + localMedia.watermarkPath)
            Log2.logDebug("视频缩略图:" + localMedia.videoThumbnailPath)
            Log2.logDebug("原始宽高: " + localMedia.width + "x" + localMedia.height)
            Log2.logDebug("裁剪宽高: " + localMedia.cropImageWidth + "x" + localMedia.cropImageHeight)
            Log2.logDebug("文件大小: " + localMedia.size)
        }

        // Upload the first (lead) selected file
        val firstMedia = result[0]
        // A cropped but uncompressed item uses cutPath. Any compressed item uses compressPath,
        // whether cropped or not. Everything else uses realPath.
        val uploadPath = if (firstMedia.isCut && !firstMedia.isCompressed) {
            firstMedia.cutPath
        } else if (firstMedia.isCompressed || (firstMedia.isCut && firstMedia.isCompressed)) {
            firstMedia.compressPath
        } else {
            firstMedia.realPath
        }
        // This check runs before showProgress, so a bad path never leaves the dialog open.
        if (TextUtils.isEmpty(uploadPath)) {
            ToastUtils.show("图片地址异常，请重试")
            return
        }

        // Only a 4 or 200 message from the upload callback dismisses this dialog.
        DialogUtils2.showProgress(false, "正在上传,请稍候...")
        uploadImage(uploadPath)
    }

    // ------------------------------------------------------------------ //
    // 2. PictureSelector launcher                                           //
    // ------------------------------------------------------------------ //

    /**
     * Launch the picture selector according to [config].isCamera (0, 1 or 2);
     * any other value does nothing.
     */
    fun launchPictureSelector() {
        // A null config, or any value other than 0, 1 or 2, falls to else and opens nothing.
        when (config?.isCamera) {
            0  -> PictureSelectHelper.selectImageGallery(activity, false, false, true)
            1  -> PictureSelectHelper.selectImage(activity, false)
            2  -> PictureSelectHelper.selectImageGallery(activity, false, false, false)
            else -> { /* no action needed */ }
        }
    }

    // ------------------------------------------------------------------ //
    // 3. File upload                                                        //
    // ------------------------------------------------------------------ //

    /**
     * Upload [path] to the server on a background thread.
     *
     * The result is forwarded to the JS callback via a [handler] message.
     */
    fun uploadImage(path: String) {
        // No extra form fields are sent with the file.
        val params: MutableMap<String, Any?> = HashMap()
        val type = StringResultType().type   // Type for RespDataBase<String>
        // The remote file name is the current time string, not the local file name.
        val fileName = DateUtils2.now()

        // The network call must stay off the main thread. Its results come back only through
        // handler messages.
        BackgroundExecutor.execute(Runnable {
            uploadWithParams(params, type, fileName, path, this@PictureUploadHelper)
        })
    }

    /** Clear all pending messages from the handler (call from onDestroy). */
    fun clearMessages() {
        // A null token removes every pending callback and message on this handler.
        handler?.removeCallbacksAndMessages(null)
    }

    // ------------------------------------------------------------------ //
    // Inner type helper                                                     //
    // ------------------------------------------------------------------ //

    private class StringResultType : TypeToken<RespDataBase<String>>()

    /** Encode [value] for use inside a single-quoted JavaScript string literal. */
    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || "+/=-_.".indexOf(c) >= 0) {
                sb.append(c)
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", c.code))
            }
        }
        return sb.toString()
    }


    /**
     * This is static and receives the helper explicitly, so the listener reaches the handler
     * without capturing an outer instance.
     */
    companion object {

        // ================================================================== //
        // HTTP upload via HttpClientHelper.uploadFile                          //
        // ================================================================== //
        private fun uploadWithParams(
            params: MutableMap<String, Any?>,
            type: Type,
            fileName: String,
            path: String,
            helper: PictureUploadHelper
        ) {
            HttpClientHelper.uploadFile(
                AppConfig.urlMobileFileUpload,
                params,
                type,
                fileName,
                path,
                0,
                helper.requestCode,
                object : TimedTaskListener {
                    override fun onTick(millisUntilFinished:Long, progress:Long){
                    }
                    // A null bean, or data that is not a String, sends message 4.
                    override fun <T : Any> onItemLoaded(bean: RespDataBase<T>?, requestCode: Int) {
                        val msg = Message()
                        if (bean == null || bean.data !is String) {
                            msg.what = 4
                            helper.handler?.sendMessage(msg)
                            return
                        }
                        if (bean.data is String) {
                            val module = bean.data as String
                            // A String payload with success true becomes message 200 carrying that
                            // string. With success false it becomes message 4.
                            if (bean.success) {
                                msg.what = 200
                                msg.obj  = module
                                helper.handler?.sendMessage(msg)
                            } else {
                                msg.what = 4
                                helper.handler?.sendMessage(msg)
                            }
                        }
                    }

                    // Every onResult call is treated as failure and sends message 4.
                    override fun onResult(requestCode: Int, errorMsg: String?, value: Int) {
                        val msg = Message()
                        msg.what = 4
                        helper.handler?.sendMessage(msg)
                    }
                })
        }
    }

    // Request code passed to the upload request
    private val requestCode: Int = 5001
}
