/*
 * Launches a SimpleCameraX camera when the picker hands over a camera request. Output goes to the
 * app's image directory, and captured images are shown through Glide. Nothing starts when the
 * fragment is null.
 */
package app.picture

import androidx.fragment.app.Fragment
import app.media.MediaFileUtils
import com.bumptech.glide.Glide
import com.luck.lib.camerax.SimpleCameraX
import com.luck.picture.lib.interfaces.OnCameraInterceptListener

/**
 * 相机拦截监听器
 *
 * 使用 SimpleCameraX 打开自定义相机，并通过 Glide 加载图片
 */
class CameraInterceptListener : OnCameraInterceptListener {

    override fun openCamera(fragment: Fragment?, type: Int, requestCode: Int) {
        val builder = SimpleCameraX.of()
        builder.isAutoRotation(true)
        builder.setCameraMode(1)
        builder.setVideoFrameRate(25)
        // 3 * 1024 * 1024 evaluates to 3,145,728.
        builder.setVideoBitRate(3 * 1024 * 1024)
        builder.isDisplayRecordChangeTime(true)
        builder.isManualFocusCameraPreview(true)
        builder.isZoomCameraPreview(true)
        builder.setOutputPathDir(MediaFileUtils.getImageDirectory())
        builder.setImageEngine { context, url, imageView ->
            Glide.with(context).load(url).into(imageView)
        }
        // Only a non-null fragment starts the camera; requireActivity throws instead of returning
        // null when the fragment has no activity.
        fragment?.requireActivity()?.let {
            builder.start(it, fragment, requestCode)
        }
    }
}
