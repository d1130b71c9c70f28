/*
 * Configures and launches a UCrop crop with a fixed 1:1 ratio, from either an Activity (startCrop)
 * or a Fragment (onStartCrop). Both entry points build identical options through
 * createCropOptions. That method needs the app context, takes colors from the picker's global
 * selector style, and sends output to a Sandbox directory under external files. Crop screens load
 * images through the private CropImageLoader, which does nothing when the Context's Activity is
 * finishing or destroyed.
 */
package app.picture

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util.AppContextHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.R
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.engine.CropFileEngine
import com.luck.picture.lib.utils.StyleUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropImageEngine
import java.io.File

/**
 * 图片文件裁剪引擎
 *
 * 封装 UCrop 裁剪功能，支持圆形裁剪
 */
class ImageFileCropEngine(var circleDimmedLayer: Boolean) : CropFileEngine {

    private val cropWidth = -1
    private val cropHeight = -1

    /**
     * 创建裁剪配置
     */
    private fun createCropOptions(): UCrop.Options {
        // Throws NullPointerException if AppContextHelper.appContext is unset; createSandboxPath
        // has the same requirement.
        val context = AppContextHelper.appContext!!
        val options = UCrop.Options()
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)
        options.setShowCropFrame(true)
        options.setShowCropGrid(false)
        options.setCircleDimmedLayer(circleDimmedLayer)
        // The square ratio, with free-style cropping off, keeps every crop square; with
        // circleDimmedLayer true the dimmed overlay is drawn as a circle.
        options.withAspectRatio(1f, 1f)
        options.setCropOutputPathDir(createSandboxPath())
        options.isCropDragSmoothToCenter(false)
        options.isForbidSkipMultipleCrop(false)
        options.setMaxScaleMultiplier(100f)

        val selectorStyle = SelectorProviders.getInstance().selectorConfig.selectorStyle
        // Style colors are used only when a style exists and its status bar color is nonzero;
        // otherwise the else branch uses grey bars with white toolbar widgets.
        if (selectorStyle != null && selectorStyle.selectMainStyle.statusBarColor != 0) {
            val mainStyle = selectorStyle.selectMainStyle
            val isDarkStatusBar = mainStyle.isDarkStatusBarBlack
            val statusBarColor = mainStyle.statusBarColor
            options.isDarkStatusBarBlack(isDarkStatusBar)
            if (StyleUtils.checkStyleValidity(statusBarColor)) {
                options.setStatusBarColor(statusBarColor)
                options.setToolbarColor(statusBarColor)
            } else {
                options.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey))
                options.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey))
            }

            val titleBarStyle = selectorStyle.titleBarStyle
            // The title text color is checked on its own, so a valid status bar color can still
            // pair with white widgets.
            if (StyleUtils.checkStyleValidity(titleBarStyle.titleTextColor)) {
                options.setToolbarWidgetColor(titleBarStyle.titleTextColor)
            } else {
                options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white))
            }
        } else {
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey))
            options.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey))
            options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white))
        }

        return options
    }

    /**
     * 创建沙盒路径
     */
    private fun createSandboxPath(): String {
        val context = AppContextHelper.appContext!!
        // The !! throws if getExternalFilesDir returns null, for example when external storage is
        // unavailable.
        val imageDir = File(context.getExternalFilesDir("")!!.absolutePath, "Sandbox")
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        // Returned with a trailing separator, for example <external files>/Sandbox/.
        return imageDir.absolutePath + File.separator
    }

    /**
     * 开始裁剪
     */
    fun startCrop(
        activity: Activity,
        srcUri: Uri,
        destinationUri: Uri,
        dataSource: ArrayList<String>,
        requestCode: Int
    ) {
        // Same setup as onStartCrop, but started from an Activity, as PictureCropper does; the
        // result comes back to that activity under requestCode.
        val options = createCropOptions()
        val uCrop = UCrop.of(srcUri, destinationUri, dataSource)
        uCrop.withOptions(options)
        uCrop.setImageEngine(CropImageLoader())
        uCrop.start(activity, requestCode)
    }

    override fun onStartCrop(
        fragment: Fragment,
        srcUri: Uri,
        destinationUri: Uri,
        dataSource: ArrayList<String>,
        requestCode: Int
    ) {
        val options = createCropOptions()
        val uCrop = UCrop.of(srcUri, destinationUri, dataSource)
        uCrop.withOptions(options)
        uCrop.setImageEngine(CropImageLoader())
        // If the fragment is no longer attached to an activity, no crop screen opens and no error
        // is raised.
        fragment.activity?.let { uCrop.start(it, fragment, requestCode) }
    }

    /**
     * 裁剪图片加载器（用于裁剪界面内的加载回调）
     */
    private class CropImageLoader : UCropImageEngine {
        /**
         * Thumbnails are always requested at 180 by 180 pixels, whatever the ImageView's size.
         */
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            if (!ActivityAliveChecker.isContextAlive(context)) return
            Glide.with(context).load(url).override(180, 180).into(imageView)
        }

        override fun loadImage(
            context: Context,
            url: Uri,
            maxWidth: Int,
            maxHeight: Int,
            call: UCropImageEngine.OnCallbackListener<Bitmap?>?
        ) {
            // When the context is dead the callback is never called, so the caller receives
            // neither a bitmap nor null.
            if (!ActivityAliveChecker.isContextAlive(context)) return
            // The bitmap is decoded to fit within maxWidth by maxHeight; success passes it to
            // call, failure passes null, and a null call means both outcomes are dropped.
            Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        call?.onCall(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        call?.onCall(null)
                    }

                    // Empty, so this target does nothing with the bitmap once it has been passed
                    // on.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }
}
