/*
 * Entry points for taking a photo or choosing images or videos with PictureSelector. Each public
 * method checks media permission for its mime type and camera permission. If either is missing, it
 * requests both groups through PermissionHelper and goes on only from onGranted; otherwise it
 * opens the picker directly. A denial shows a toast and opens nothing. Galleries return results
 * under request code 188, and the intercepted camera returns under PictureConfig.REQUEST_CAMERA.
 */
package app.picture

import android.Manifest
import android.app.Activity
import app.media.MediaFileUtils
import app.permission.MediaPermissions
import cn.seltenix.baselibrary.dialog.DialogUtils2
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.interfaces.OnCameraInterceptListener
import com.luck.picture.lib.permissions.PermissionResultCallback
import com.luck.picture.lib.style.PictureSelectorStyle

/**
 * 图片选择/相机辅助类
 *
 * 提供图片选择与拍照的快捷方法，内部处理权限请求和配置
 */
object PictureSelectHelper {
    /** The object under the names Java callers use. */
    @JvmField
    val instance = this
    @JvmField
    val Companion = this

    /**
     * 拍摄图片（带权限检查）
     *
     * @param activity 当前 Activity
     * @param isNeedCrop 是否需要裁剪
     */
    fun selectImage(activity: Activity, isNeedCrop: Boolean) {
        // Both checks must pass to skip the request, so a missing camera grant alone also triggers
        // the full request.
        if (!PermissionHelper.hasMimeTypePermission(
                SelectMimeType.ofImage(),
                activity
            ) || !PermissionHelper.isCameraGranted(activity)
        ) {
            // 动态权限适配
            val arraySelectHashSet: Array<String> =
                MediaPermissions.getReadWritePermissionArray(SelectMimeType.ofImage())
            val cameraHashSet = arrayOf(Manifest.permission.CAMERA)
            // The list holds two groups: index 0 is the media read/write permissions and index 1
            // is CAMERA.
            val mergeArray = ArrayList<Array<String>>()
            mergeArray.add(arraySelectHashSet)
            mergeArray.add(cameraHashSet)
            PermissionHelper.getInstance().requestPermissions(activity, mergeArray,
                object : PermissionResultCallback {
                    // Only here, after the grant, does the camera open; the calling method has
                    // already returned.
                    override fun onGranted() {
                        openCameraWithCrop(activity, isNeedCrop)
                    }

                    override fun onDenied() {
                        DialogUtils2.showToastDefault("读取内存卡权限被拒绝!")
                    }
                }
            )
        } else {
            openCameraWithCrop(activity, isNeedCrop)
        }
    }

    /**
     * 打开相机（带裁剪引擎）
     */
    private fun openCameraWithCrop(activity: Activity, isNeedCrop: Boolean) {
        // Each call creates a new crop engine with a circular overlay, or passes null when
        // isNeedCrop is false.
        val cropFileEngine = if (isNeedCrop) ImageFileCropEngine(true) else null
        // Photos go to the same image directory that CameraInterceptListener uses; forResult()
        // takes no request code here, unlike the gallery pickers.
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .setOutputCameraDir(MediaFileUtils.getImageDirectory())
            .setOutputAudioDir(MediaFileUtils.getAudioDirectory())
            .setCropEngine(cropFileEngine)
            .setLanguage(-1)
            .forResult()
    }

    /**
     * 打开相机（带权限检查）
     */
    fun openCameraWithPermission(activity: Activity) {
        if (!PermissionHelper.hasMimeTypePermission(
                SelectMimeType.ofImage(),
                activity
            ) || !PermissionHelper.isCameraGranted(activity)
        ) {
            // 动态权限适配
            val arraySelectHashSet: Array<String> =
                MediaPermissions.getReadWritePermissionArray(SelectMimeType.ofImage())
            val cameraHashSet = arrayOf(Manifest.permission.CAMERA)

            val mergeArray = ArrayList<Array<String>>()
            mergeArray.add(arraySelectHashSet)
            mergeArray.add(cameraHashSet)
            PermissionHelper.getInstance().requestPermissions(activity, mergeArray,
                object : PermissionResultCallback {
                    override fun onGranted() {
                        openCameraIntercept(activity)
                    }

                    override fun onDenied() {
                        DialogUtils2.showToastDefault("读取内存卡权限被拒绝!")
                    }
                }
            )
        } else {
            openCameraIntercept(activity)
        }
    }

    /**
     * The picker calls CameraInterceptListener.openCamera, which starts SimpleCameraX with its own
     * settings; no crop engine is set on this path.
     */
    private fun openCameraIntercept(activity: Activity) {
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .setCameraInterceptListener(CameraInterceptListener())
            .setLanguage(-1)
            .forResultActivity(PictureConfig.REQUEST_CAMERA)
    }

    /**
     * 选择相册图片（带权限检查）
     *
     * @param activity 当前 Activity
     * @param isMultiple 是否多选
     * @param isNeedCrop 是否需要裁剪
     * @param isDisplayCamera 是否显示相机
     */
    fun selectImageGallery(
        activity: Activity,
        isMultiple: Boolean,
        isNeedCrop: Boolean,
        isDisplayCamera: Boolean
    ) {
        // Camera permission is demanded even when isDisplayCamera is false.
        if (!PermissionHelper.hasMimeTypePermission(
                SelectMimeType.ofImage(),
                activity
            ) || !PermissionHelper.isCameraGranted(activity)
        ) {
            // 动态权限适配
            val arraySelectHashSet: Array<String> =
                MediaPermissions.getReadWritePermissionArray(SelectMimeType.ofImage())

            val cameraHashSet = arrayOf(Manifest.permission.CAMERA)

            val mergeArray = ArrayList<Array<String>>()
            mergeArray.add(arraySelectHashSet)
            mergeArray.add(cameraHashSet)
            PermissionHelper.getInstance().requestPermissions(activity, mergeArray,
                object : PermissionResultCallback {
                    override fun onGranted() {
                        openGalleryPicker(activity, isMultiple, isNeedCrop, isDisplayCamera)
                    }

                    override fun onDenied() {
                        DialogUtils2.showToastDefault("读取内存卡权限被拒绝!")
                    }
                }
            )
        } else {
            openGalleryPicker(activity, isMultiple, isNeedCrop, isDisplayCamera)
        }
    }

    /**
     * 打开相册选择器
     */
    private fun openGalleryPicker(
        activity: Activity,
        isMultiple: Boolean,
        isNeedCrop: Boolean,
        isDisplayCamera: Boolean
    ) {
        // The holder starts with the Glide engine (GlideImageEngine).
        val imageEngine = ImageEngineHolder.getOrCreateInstance()?.imageEngine
        // SINGLE or MULTIPLE comes straight from isMultiple; maxSelectNum of 9 is passed in both
        // modes.
        val selectionModel =
            if (isMultiple) SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE
        val cropFileEngine = if (isNeedCrop) ImageFileCropEngine(true) else null
        val maxSelectNum = 9

        // Each call applies a fresh default PictureSelectorStyle and shows previews full screen.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setImageEngine(imageEngine)
            .setCropEngine(cropFileEngine)
            .setSelectionMode(selectionModel)
            .setLanguage(-1)
            .isDisplayTimeAxis(true)
            .isPageStrategy(true)
            .isDisplayCamera(isDisplayCamera)
            .isPreviewFullScreenMode(true)
            .isPreviewImage(true)
            .setMaxSelectNum(maxSelectNum)
            .forResult(188)
    }

    /**
     * 选择视频（带权限检查）
     */
    fun selectVideo(activity: Activity) {
        // Video picking checks video media permission and still requires CAMERA before opening.
        if (!PermissionHelper.hasMimeTypePermission(
                SelectMimeType.ofVideo(),
                activity
            ) || !PermissionHelper.isCameraGranted(activity)
        ) {
            // 动态权限适配
            val arraySelectHashSet: Array<String> =
                MediaPermissions.getReadWritePermissionArray(SelectMimeType.ofVideo())
            val cameraHashSet = arrayOf(Manifest.permission.CAMERA)
            val mergeArray = ArrayList<Array<String>>()
            mergeArray.add(arraySelectHashSet)
            mergeArray.add(cameraHashSet)
            PermissionHelper.getInstance().requestPermissions(activity, mergeArray,
                object : PermissionResultCallback {
                    override fun onGranted() {
                        openVideoGallery(activity)
                    }

                    override fun onDenied() {
                        DialogUtils2.showToastDefault("读取内存卡权限被拒绝!")
                    }
                }
            )
        } else {
            openVideoGallery(activity)
        }
    }

    /**
     * Unlike openGalleryPicker, this sets no crop engine and no selection mode.
     */
    private fun openVideoGallery(activity: Activity) {
        // It uses the same request code 188 as the image gallery, so the result handler cannot
        // tell the two apart by code alone.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofVideo())
            .setSelectorUIStyle(PictureSelectorStyle())
            .setImageEngine(ImageEngineHolder.getOrCreateInstance()?.imageEngine)
            .isDisplayTimeAxis(true)
            .isPageStrategy(true)
            .setMaxSelectNum(9)
            .forResult(188)
    }

    /**
     * 创建相机拦截监听器
     */
    fun createCameraInterceptListener(): OnCameraInterceptListener {
        // Returns a new listener on each call; CameraInterceptListener has no fields, so any
        // instance behaves the same.
        return CameraInterceptListener()
    }
}
