/*
 * Loads images into ImageViews or into callbacks through Glide. It picks placeholder and error
 * drawables from ImageConfig presets and appends x-oss-process resize query suffixes to remote
 * URLs. The companion's init block builds those suffixes from the screen width and fills the
 * presets; Kotlin runs it once, on first use of the companion, before any loader reads them. Most
 * loaders pass the same gates in order: main thread, non-null view, non-empty URL (else a fallback
 * icon), a current activity that is not finishing or destroyed, then a Glide request bound to that
 * activity. Bitmap results reach callers through private SimpleTarget classes, and displayGifImage
 * routes gif and bitmap loads, retrying a failed gif on the bitmap path. The instance members
 * measure the Glide disk cache folder, while the companion clears the memory and disk caches on
 * the threads Glide requires.
 */
package app.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import cn.seltenix.caagrade.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.util.Util
import app.debug.BackgroundExecutor
import imageloader.ImageLoadCallback
import app.util.AppContextHelper
import java.io.File
import java.lang.reflect.Field
import java.math.BigDecimal
import java.util.UUID

/**圖片加載工具類 */
class ImageUtils {
    
    /**
     * 獲取圖片緩存大小
     */
    val cacheSize: String
        get() {
            // Sums the Glide photo cache folder and formats the total with formatByteSize. Any
            // exception falls through to the fixed failure text below, including the
            // NullPointerException thrown when the app context is missing.
            try {
                val context = AppContextHelper.appContext!!
                return formatByteSize(
                    calculateDirSize(Glide.getPhotoCacheDir(context)).toDouble()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "获取失败"
        }
    
    /**
     * 計算目錄或文件大小
     *
     * @param dir 目录
     */
    @Throws(Exception::class)
    fun calculateDirSize(dir: File?): Long {
        // Walks the tree depth first: a directory adds whatever its own recursive call returns,
        // and a file adds length(). For a folder holding a.bin (100 bytes) and sub/b.bin (50
        // bytes) the result is 150. A null dir counts as 0, and an exception keeps whatever was
        // summed before it.
        var size: Long = 0
        try {
            if (dir == null) {
                return 0
            }
            // listFiles() gives null when dir is a plain file or cannot be read, so passing a
            // single file returns 0 rather than its length.
            val files = dir.listFiles() ?: return 0
            for (i in files.indices) {
                size += if (files[i].isDirectory) {
                    calculateDirSize(files[i])
                } else {
                    files[i].length()
                }
            }
        } catch (e: Exception) {
            // Each recursive call catches its own failures. An unreadable subfolder therefore
            // contributes its partial sum, and the parent loop carries on with the next entry.
            e.printStackTrace()
        }
        return size
    }
    
    /**
     * Holds all shared state and loaders. The first touch of any member, from Kotlin or from Java
     * through the static fields, triggers the init block below.
     */
    companion object {
        
        /** The companion under the names Java callers use. */
        @JvmField val companion = this
        /**
         * All three fields hold the same companion object, so there is only one set of suffixes
         * and configs whichever name is used.
         */
        @JvmField val instance = this
        @JvmField val INSTANCE = this
        
        // 圖片處理參數
        @JvmStatic var maxWidthSuffix: String?      // 最大寬度圖片
        var screenWidthSuffix: String?        // 匹配屏幕大小圖片
        var watermarkSuffix: String?          // 水印圖片
        var videoSnapshotSuffix: String?  // 視頻封面
        @JvmStatic var watermarkCornerSuffix: String?    // 圖片加水印角標
        @JvmStatic var halfWatermarkSuffix: String?      // 縮小一半并加水印圖片
        var thumbSize360: String? = "?x-oss-process=image/resize,w_360"
        var thumbSize240: String? = "?x-oss-process=image/resize,w_240"
        @JvmStatic var thumbSize150: String? = "?x-oss-process=image/resize,w_150"
        var thumbSize1000: String? = "?x-oss-process=image/resize,w_1000"
        @JvmStatic var thumbSize2048: String? = "?x-oss-process=image/resize,w_2048"
        var thumbSize120: String? = "?x-oss-process=image/resize,w_120"
        var thumbSize400: String? = "?x-oss-process=image/resize,w_400"
        var thumbSize75: String? = "?x-oss-process=image/resize,w_75"
        /**
         * Each ImageConfig pairs a placeholder (loadingUrl) with an error image (loadErrorUrl),
         * and despite the names both hold R.mipmap resource ids. Loaders read the presets with !!,
         * so they depend on init having assigned them.
         */
        var defaultConfig: ImageConfig? = null
        /**
         * middleConfig is read only by loadMiddleBitmap.
         */
        private var middleConfig: ImageConfig? = null
        /**
         * bigConfig replaces defaultConfig wherever a loader is called with matchScreen true, and
         * loadBigImage uses it unconditionally.
         */
        private var bigConfig: ImageConfig? = null
        private var indexConfig: ImageConfig? = null
        
        /**
         * Runs once, on first use of the companion, and reads screenWidth at that moment. The
         * width-based suffixes are not rebuilt afterwards.
         */
        init {
            val screenWidth = AppContextHelper.screenWidth
            // maxWidthSuffix never asks for less than 1800 pixels: a 1080-wide screen gives
            // w_1800, and a 2560-wide screen gives w_2560.
            maxWidthSuffix = if (screenWidth < 1800) {
                "?x-oss-process=image/resize,w_1800"
            } else {
                "?x-oss-process=image/resize,w_$screenWidth"
            }
            // screenWidthSuffix uses the width as is, so a 1080-wide screen gives
            // ?x-oss-process=image/resize,w_1080.
            this.screenWidthSuffix = "?x-oss-process=image/resize,w_$screenWidth"       // 匹配屏幕大小圖片
            // Each of the three watermark suffixes chains a resize (to 600 wide, to screen width,
            // or by p_50) with a watermark step. The watermark parameter is an opaque encoded
            // value passed to the server unchanged.
            watermarkSuffix = "?x-oss-process=image/resize,w_600/watermark,image_d2F0ZXJtYXJrLnBuZz94LW9zcy1wcm9jZXNzPWltYWdlL3Jlc2l6ZSxwXzYwL2JyaWdodCwwL2NvbnRyYXN0LDA"
            // videoSnapshotSuffix asks the server for a still frame from a video URL rather than
            // an image resize.
            this.videoSnapshotSuffix = "?x-oss-process=video/snapshot,t_1000,m_fast" // 視頻封面
            this.watermarkCornerSuffix = "?x-oss-process=image/resize,w_$screenWidth/watermark,image_d2F0ZXJtYXJrLnBuZz94LW9zcy1wcm9jZXNzPWltYWdlL3Jlc2l6ZSxwXzYwL2JyaWdodCwwL2NvbnRyYXN0LDA,g_se,x_30,y_10"
            this.halfWatermarkSuffix = "?x-oss-process=image/resize,p_50/watermark,image_d2F0ZXJtYXJrLnBuZz94LW9zcy1wcm9jZXNzPWltYWdlL3Jlc2l6ZSxwXzYwL2JyaWdodCwwL2NvbnRyYXN0LDA"
            // The four presets differ only in their drawables: defaultConfig and indexConfig fail
            // with img_loading_fail, while middleConfig and bigConfig fail with
            // ic_loading_big_fail.
            defaultConfig = ImageConfig()
            defaultConfig!!.loadErrorUrl = R.mipmap.img_loading_fail
            defaultConfig!!.loadingUrl = R.mipmap.img_loading
            middleConfig = ImageConfig()
            middleConfig!!.loadErrorUrl = R.mipmap.ic_loading_big_fail
            middleConfig!!.loadingUrl = R.mipmap.ic_loading_middle
            bigConfig = ImageConfig()
            bigConfig!!.loadErrorUrl = R.mipmap.ic_loading_big_fail
            bigConfig!!.loadingUrl = R.mipmap.ic_loading_big
            indexConfig = ImageConfig()
            indexConfig!!.loadErrorUrl = R.mipmap.img_loading_fail
            indexConfig!!.loadingUrl = R.mipmap.ic_loading_index_info
        }
        
        /**
         * Only pauses Glide requests in the RequestManager for this activity; nothing is freed.
         * Off the main thread it does nothing, and any exception is swallowed.
         */
        fun clearActivityMemory(activity: Activity?) {
            if (!Util.isOnMainThread()) {
                return
            }
            try {
                if (activity != null) {
                    Glide.with(activity).pauseRequests()
                }
            } catch (e: Exception) {
            }
        }
        
        /**
         * 判斷圖片是否緩存
         */
        fun isImageCached(url: String?): Boolean {
            // Submits a download that may only be served from Glide's disk cache, then reads the
            // future's private resource field by reflection without waiting on it. The answer is
            // true only when that field already holds a File at that instant. A missing app
            // context throws before the try, while any reflection or Glide exception returns
            // false.
            val context = AppContextHelper.appContext!!
            try {
                val future =
                    Glide.with(context).downloadOnly().load(url).apply(RequestOptions().onlyRetrieveFromCache(true))
                        .submit()
                val cls: Class<*>? = future?.javaClass
                if (future != null) {
                    synchronized(future) {}
                }
                // getDeclaredField looks only at the runtime class of the future. If that class
                // has no field named resource, the NoSuchFieldException is caught and the result
                // is false.
                val field: Field? = cls?.getDeclaredField("resource")
                field?.isAccessible = true
                val file = field?.get(future) as File?
                return file != null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        
        /**
         * 是否為gif圖片
         */
        fun isGif(extension: String): Boolean {
            return !TextUtils.isEmpty(extension) && (extension.contains(".gif") || extension.contains(".GIF"))
        }
        
        /**
         * Activity是否被銷毁
         */
        fun isActivityDestroyed(activity: Activity?): Boolean {
            // A null activity counts as destroyed, so loaders that check this bail out when there
            // is no current activity. Glide.with rejects a destroyed activity, which is why
            // callers check this before building a request.
            return activity == null || activity.isFinishing || activity.isDestroyed
        }
        
        /**加载中等占位配置的圖片并通过回調返回 */
        fun loadMiddleBitmap(view: ImageView?, url: String?, callback: ImageLoadCallback?) {
            // The bitmap only reaches the callback; the view is passed along but never set here.
            // Off the main thread, or with a null url or view, it returns without calling back. An
            // empty url reports failure at once with a null url and message, so callback must be
            // non-null in that case because of the !!. It uses the view's context, so it is not
            // gated on the current activity.
            if (!Util.isOnMainThread()) {
                return
            }
            if (url != null && view != null) {
                if (url.isEmpty()) {
                    callback!!.onLoadFailed(view, null, null)
                    return
                }
                val target: SimpleTarget<Bitmap> = ViewCallbackTarget(callback, view, url)
                val options = RequestOptions()
                    .placeholder(middleConfig!!.loadingUrl)
                    .error(middleConfig!!.loadErrorUrl)
                Glide.with(view.context).asBitmap().load(url).apply(options).into(target)
            }
        }
        
        /**
         * 加载头像图片
         */
        fun loadAvatar(view: ImageView?, url: String?) {
            // A null or empty url shows the default avatar right away. A failed load shows it as
            // the error drawable, and dontAnimate drops the crossfade so the view switches image
            // at once.
            if (!Util.isOnMainThread()) {
                return
            }
            if (view == null) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.ic_default_avatar)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            if (activity != null) {
                Glide.with(activity).asBitmap().load(url)
                    .error(R.mipmap.ic_default_avatar).dontAnimate()
                    .into(view)
            }
        }
        
        /**
         * 显示图片，支持gif和圖片
         *
         * @param gif          是否为gif圖片
         * @param checkWidth   是否按屏幕宽度缩放
         */
        private fun displayGifImage(
            view: ImageView?, url: String?,
            gif: Boolean, checkWidth: Boolean,
            callback: ImageLoadCallback?
        ): String? {
            // Returns a status rather than a result. It returns null when nothing was started,
            // when the call was reposted to the main thread, or when an uncached load started. It
            // returns activity is destroy when skipped, img url cached when the load started for a
            // URL already in the disk cache, or otherwise the exception message.
            if (view == null) {
                return null
            }
            // Called off the main thread, it reposts itself with the same arguments and returns
            // null at once, so the caller never sees the status of the real attempt.
            if (!AppContextHelper.isMainThread()) { //保证在主线程加载图片
                AppContextHelper
                    .runOnMainThread {
                        displayGifImage(view, url, gif, checkWidth, callback)
                    }
                return null
            }
            if (url == null) {
                return null
            }
            // trim { it <= ' ' } strips spaces and control characters from both ends, so a url of
            // only whitespace stops here. The untrimmed url is what gets loaded.
            if (url.trim { it <= ' ' }.isEmpty()) {
                return null
            }
            // 是否存在图片缓存
            var url = url
            val cached = isImageCached(url)
            if (!cached && !url.contains("?") && url.contains("img.example/")) {
                url = url + maxWidthSuffix
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return "activity is destroy"
            }
            try {
                // options is applied only on the gif branch. The bitmap branch has no placeholder
                // or error drawable of its own and leaves the view as it is until
                // ResizeBitmapTarget sets the result.
                val options = RequestOptions()
                    .placeholder(R.mipmap.ic_loading_big).error(R.mipmap.ic_loading_big)
                if (gif) {
                    val target = GifDrawableTarget(view, callback, url, checkWidth)
                    if (activity != null) {
                        // The gif request is bound to the current activity's lifecycle.
                        Glide.with(activity).asGif().load(url).apply(options).into(target)
                    }
                } else {
                    val target = ResizeBitmapTarget(checkWidth, view, callback, url)
                    val context = AppContextHelper.appContext!!
                    // The bitmap request uses the application context, so it follows the
                    // application's lifecycle rather than the activity's. DiskCacheStrategy.DATA
                    // keeps the fetched source bytes in the disk cache rather than the decoded
                    // result.
                    Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.DATA).into(target)
                }
                return if (cached) "img url cached" else null
            } catch (e: Exception) {
                return e.message
            }
        }
        
        /**加载指定分辨率图片 */
        fun loadImageSized(
            view: ImageView?, url: String?,
            width: Int, height: Int,
            matchScreen: Boolean, callback: ImageLoadCallback?
        ) {
            // Decodes at exactly the width and height given through override and hands the bitmap
            // to the callback only; the view keeps its current image. A null or empty url shows
            // the app icon and reports nothing, and a destroyed activity also returns without a
            // callback.
            if (!Util.isOnMainThread()) {
                return
            }
            if (view == null) {
                return
            }
            if (url == null) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            if (url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val target: SimpleTarget<Bitmap> =
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        callback?.onLoadSuccess(view, resource)
                    }
                    
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback?.onLoadFailed(view, url, "onLoadFailed")
                    }
                }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            // matchScreen only picks the drawable preset: bigConfig when true, defaultConfig
            // otherwise.
            val opts = RequestOptions()
                .placeholder(if (matchScreen) bigConfig!!.loadingUrl else defaultConfig!!.loadingUrl)
                .error(if (matchScreen) bigConfig!!.loadErrorUrl else defaultConfig!!.loadErrorUrl)
                .override(width, height)
            if (activity != null) {
                Glide.with(activity).asBitmap().load(url).apply(opts).into(target)
            }
        }
        
        /**使用默认配置加载圖片并回調 */
        fun loadImageAuto(view: ImageView?, url: String?, callback: ImageLoadCallback?) {
            // Uses matchScreen false, so the bitmap is set on the view through ViewBitmapTarget
            // and then reported.
            loadImageWithCallback(view, url, false, callback)
        }
        
        /**加载圖片，matchScreen 時使用大圖占位配置 */
        fun loadImageWithPlaceholder(view: ImageView?, url: String?, matchScreen: Boolean) {
            // Loads the trimmed url through Glide's default drawable path, which also plays
            // animated gifs. A url that is null or blank after trimming shows the app icon
            // instead.
            if (!Util.isOnMainThread()) {
                return
            }
            if (view == null) {
                return
            }
            if (url == null) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val url2 = url.trim { it <= ' ' }
            if (url2.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options = RequestOptions()
                .placeholder(if (matchScreen) bigConfig!!.loadingUrl else defaultConfig!!.loadingUrl)
                .error(if (matchScreen) bigConfig!!.loadErrorUrl else defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(url2).apply(options).into(view)
            }
        }
        
        /**加载屏幕宽度圖片 */
        fun loadSmallImage(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (url == null || url.isEmpty()) {
                return
            }
            var imgUrl = url
            if ((imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))
                && !imgUrl.contains("?x-oss-process")
            ) {
                imgUrl = imgUrl + screenWidthSuffix
            }
            // This main-thread gate runs after the URL is built, and loadImageWithPlaceholder
            // checks the thread again and trims the result.
            if (!Util.isOnMainThread()) {
                return
            }
            loadImageWithPlaceholder(view, imgUrl, false)
        }
        
        /**
         * 加載大圖
         */
        fun loadBigImage(view: ImageView?, url: String?) {
            // Loads the url unchanged with the bigConfig drawables. A null or empty url shows
            // img_loading_fail rather than the app icon used by the smaller loaders.
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.img_loading_fail)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions().placeholder(bigConfig!!.loadingUrl)
                    .error(bigConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(url)
                    .apply(options).into(view)
            }
        }
        
        /**加载缩略圖360P */
        fun loadThumbnail360(view: ImageView?, url: String?) {
            var url = url
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            url = url + thumbSize360
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions()
                    .placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(url)
                    .apply(options).into(view)
            }
        }
        
        /**加载缩略圖120P */
        fun loadThumbnail120(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val url2 = url + thumbSize120
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            // Unlike its siblings, this loader checks defaultConfig for null instead of using !!.
            // An unset preset therefore means no request rather than an exception.
            if (defaultConfig != null && activity != null) {
                val options =
                    RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                        .error(defaultConfig!!.loadErrorUrl)
                Glide.with(activity).load(url2)
                    .apply(options).into(view)
            }
        }
        
        /**加载缩略圖400P */
        fun loadThumbnail400(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (url == null || url.isEmpty()) {
                return
            }
            var imgUrl = url
            if ((imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))
                && !imgUrl.contains("?x-oss-process") && !imgUrl.contains(".gif")
            ) {
                imgUrl = imgUrl + thumbSize400
            }
            if (!Util.isOnMainThread()) {
                return
            }
            loadImageWithPlaceholder(view, imgUrl, false)
        }
        
        /**
         * 異步加载图片并獲取回調
         *
         * @param imgUrl   图片地址
         * @param callback 回調接口
         */
        fun loadBitmapAsync(imgUrl: String?, callback: BitmapCallback?) {
            // Returns at once, while the work runs on BackgroundExecutor. The callback is invoked
            // on that background thread, so any UI work inside it must be posted to the main
            // thread. A null imgUrl or callback means no callback at all.
            if (imgUrl == null || callback == null) {
                return
            }
            BackgroundExecutor.execute {
                try {
                    // The two Int.MIN_VALUE arguments are Glide's Target.SIZE_ORIGINAL value, and
                    // get() blocks only the executor thread until the bitmap is decoded or the
                    // request fails.
                    val context = AppContextHelper.appContext!!
                    // 以原始尺寸同步獲取
                    val bitmap = Glide.with(context).asBitmap().load(imgUrl).centerCrop().submit(
                        Int.MIN_VALUE,
                        Int.MIN_VALUE
                    ).get()
                    if (bitmap != null) {
                        callback.onBitmapLoaded(bitmap)
                    } else {
                        loadCallbackImage(imgUrl, true, ViewCallbackAdapter(callback))
                    }
                } catch (e: Exception) {
                    // Any failure, including an interrupted or failed get(), is reported as a null
                    // bitmap, the same value ViewCallbackAdapter uses for failure.
                    callback.onBitmapLoaded(null)
                }
            }
        }
        
        /**加载图片并回調圖片數據 */
        fun loadCallbackImage(url: String?, matchScreen: Boolean, callback: ImageLoadCallback?) {
            var url = url
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null) {
                return
            }
            if (url.trim { it <= ' ' }.isEmpty()) {
                return
            }
            if (!url.contains("x-oss-process")) {
                url = url + screenWidthSuffix
            }
            if (callback == null) {
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val target: SimpleTarget<Bitmap> = CallbackTarget(callback, url)
            val opts = RequestOptions()
                .placeholder(if (matchScreen) bigConfig!!.loadingUrl else defaultConfig!!.loadingUrl)
                .error(if (matchScreen) bigConfig!!.loadErrorUrl else defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).asBitmap().load(url).apply(opts).into(target)
            }
        }
        
        /**使用默认配置加载圖片 */
        fun loadImageConfigured(view: ImageView?, url: String?) {
            // Loads the url unchanged with the default drawables. The thumbnail loaders around it
            // do the same after appending a size suffix.
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(url)
                    .apply(options).into(view)
            }
        }
        
        /**
         * 加载240寬縮略圖
         */
        fun loadImage(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            var imgUrl = url
            imgUrl = imgUrl + thumbSize240
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(imgUrl)
                    .apply(options).into(view)
            }
        }
        
        /**加载圖片 */
        fun loadImageSafely(view: ImageView?, url: String?) {
            // Loads the 75-wide variant (thumbSize75) with the default drawables. Unlike
            // loadThumbnail, it checks defaultConfig for null and prints exceptions from building
            // the request instead of throwing them.
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val imgUrl = url + thumbSize75
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            try {
                if (defaultConfig != null && activity != null) {
                    val options =
                        RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                            .error(defaultConfig!!.loadErrorUrl)
                    Glide.with(activity).load(imgUrl)
                        .apply(options).into(view)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        /**加载缩略圖 */
        fun loadThumbnail(view: ImageView?, url: String?) {
            // Makes the same request as loadImageSafely (thumbSize75 appended, default drawables),
            // but without its null check on defaultConfig or its try block.
            var url = url
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            url = url + thumbSize75
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(url)
                    .apply(options).into(view)
            }
        }
        
        /**加载gif資源 */
        fun loadGifResource(view: ImageView?, resourceId: Int) {
            // Forces gif decoding of a resource id, with no destroyed-activity check. A resource
            // that is not a gif fails to decode rather than showing as a still image.
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            val activity = AppContextHelper.currentActivity
            if (activity != null) {
                Glide.with(activity).asGif().load(resourceId).into(view)
            }
        }
        
        /**加载圖片，使用隨機key避免讀取缓存 */
        fun loadImageWithRandomKey(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            // [随机key避免圖片缓存]
            val options =
                RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
                    .signature(ObjectKey(UUID.randomUUID().toString()))
            // The fresh UUID signature changes the cache key on every call, so no earlier cache
            // entry matches and the image is fetched again each time, even for the same url.
            if (activity != null) {
                Glide.with(activity).load(url).apply(options).into(view)
            }
        }
        
        /**加载圖片通过回調返回 */
        fun loadImageWithCallback(view: ImageView?, url: String?, matchScreen: Boolean, callback: ImageLoadCallback?) {
            // Sets the decoded bitmap on the view through ViewBitmapTarget, then reports it. A
            // null or empty url shows the app icon without a callback, and the main-thread and
            // activity gates also return without one.
            if (!Util.isOnMainThread()) {
                return
            }
            if (view == null) {
                return
            }
            if (url == null) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            if (url.isEmpty()) {
                view.setImageResource(R.mipmap.icon) // icon
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val target: SimpleTarget<Bitmap> = ViewBitmapTarget(callback, view, url)
            val opts = RequestOptions()
                .placeholder(if (matchScreen) bigConfig!!.loadingUrl else defaultConfig!!.loadingUrl) //设置占位圖
                .error(if (matchScreen) bigConfig!!.loadErrorUrl else defaultConfig!!.loadErrorUrl) //设置错误圖
            if (activity != null) {
                Glide.with(activity).asBitmap().load(url).apply(opts).into(target)
            }
        }
        
        /**加载圖片通过回調返回 */
        fun loadImageWithKeyAndCallback(view: ImageView?, url: String?, callback: ImageLoadCallback?) {
            // Pairs a fresh UUID signature, so the cache never answers, with BitmapCallbackTarget,
            // which reports the bitmap without setting it on the view.
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.icon) // icon
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val opts = RequestOptions()
                .placeholder(defaultConfig!!.loadingUrl) //设置占位圖
                .error(defaultConfig!!.loadErrorUrl) //设置错误圖
                .signature(ObjectKey(UUID.randomUUID().toString()))
            if (activity != null) {
                val target: SimpleTarget<Bitmap> =
                    BitmapCallbackTarget(callback, view, url)
                Glide.with(activity).asBitmap().load(url).apply(opts).into(target)
            }
        }
        
        /**
         * 加载網絡圖片或 mipmap 資源，無圖時隱藏
         */
        fun loadVisibleImage(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.visibility = View.GONE
                return
            }
            var url = url
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.visibility = View.VISIBLE
                // The network path uses the view's own context and skips the destroyed-activity
                // check the other loaders make.
                Glide.with(view.getContext()).load(url).into(view)
            } else {
                if (url.startsWith("res://")) {
                    url = url.substring(6)
                }
                try {
                    // With no current activity the method returns and leaves visibility as it was.
                    // getIdentifier gives 0 for an unknown name, which the < 1 test catches.
                    val resources = AppContextHelper.currentActivity?.resources ?: return
                    val identifier = resources.getIdentifier(
                        url, "mipmap",
                        AppContextHelper.currentActivity?.packageName
                    )
                    if (identifier < 1) {
                        view.visibility = View.GONE
                        return
                    }
                    view.visibility = View.VISIBLE
                    view.setImageResource(identifier)
                } catch (e: Exception) {
                    view.visibility = View.GONE
                }
            }
        }
        
        /**自动判断加载圖 */
        fun loadImageOrResource(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.ic_loading_index_info)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            var imgUrl = url
            // 加载网络圖
            if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                val options =
                    RequestOptions()
                        .placeholder(R.mipmap.ic_loading_index_info)
                        .error(R.mipmap.icon)
                if (activity != null) {
                    Glide.with(activity).load(url).apply(options).into(view)
                }
                return
            }
            // 加载 mipmap 資源
            if (imgUrl.startsWith("res://")) {
                imgUrl = imgUrl.substring(6)
            }
            try {
                // currentActivity was seen non-null by isActivityDestroyed above. If it has become
                // null by now, the !! throws and the catch below just prints the error.
                val icon1 = AppContextHelper.currentActivity!!.resources.getIdentifier(
                    imgUrl, "mipmap",
                    AppContextHelper.currentActivity!!.packageName
                )
                val icon2 = AppContextHelper.currentActivity!!.resources
                    .getIdentifier("ic_$imgUrl", "mipmap", AppContextHelper.currentActivity!!.packageName)
                if (icon1 < 1 && icon2 < 1) {
                    view.setImageResource(R.mipmap.ic_loading_index_info)
                    return
                }
                if (icon1 < 1) {
                    view.setImageResource(icon2)
                    return
                }
                view.setImageResource(icon1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        /**Base64方式加载圖片 */
        fun loadBase64Image(view: ImageView?, url: String?) {
            if (view == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (url == null || url.isEmpty()) {
                view.setImageResource(R.mipmap.img_loading_fail)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            // url must be raw base64 without a data: prefix. It is wrapped in a PNG data URI and
            // split on commas, so list[1] is the text up to the first comma of url; an input of
            // abc,def gives list[1] = abc, and only abc is decoded.
            val s = "data:image/png;base64,$url"
            val list = s.split(",")
            // Invalid base64 makes Base64.decode throw; the failure image is shown instead.
            val bitmapArray = try {
                Base64.decode(list[1], Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                view.setImageResource(R.mipmap.img_loading_fail)
                return
            }
            // Decoding happens on the main thread. decodeByteArray returns null when the bytes are
            // not a supported image format, and that result is still handed to Glide.
            val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
            if (activity != null) {
                Glide.with(activity).load(bitmap).into(view)
            }
        }
        
        /** Same as loadImageTrimmed; the name most callers use. */
        fun loadImage(view: ImageView?, url: String?, matchScreen: Boolean, callback: ImageLoadCallback?): String? =
            loadImageTrimmed(view, url, matchScreen, callback)
        
        /** Loads a (gif) resource, as loadGifResource. */
        fun loadImage(view: ImageView?, resourceId: Int) = loadGifResource(view, resourceId)
        
        /** Loads with rounded corners, as loadRoundedImage. */
        fun loadImage(view: ImageView?, url: String?, corner: Int) = loadRoundedImage(view, url, corner)
        
        /** loadImageWithCallback without the large placeholder config. */
        fun loadImageWithCallback(view: ImageView?, url: String?, callback: ImageLoadCallback?) =
            loadImageWithCallback(view, url, false, callback)
        
        /** Loads the image into the cache and reports the bitmap, as loadCallbackImage. */
        fun cacheImage(url: String?, matchScreen: Boolean, callback: ImageLoadCallback?) =
            loadCallbackImage(url, matchScreen, callback)
        
        /**加载圖片,并自动判斷gif */
        fun loadImageTrimmed(view: ImageView?, url: String?, matchScreen: Boolean, callback: ImageLoadCallback?): String? {
            // matchScreen is passed on as checkWidth, so here it means scaling a wide bitmap down
            // to screen width, not choosing the bigConfig drawables as in the other loaders. The
            // gif test runs on the raw url, so .gif anywhere in it picks the gif path.
            view ?: return null
            // The inner it shadows the outer one. A blank url returns null, but displayGifImage
            // receives the untrimmed url.
            url?.takeIf { it.trim { it <= ' ' }.isNotEmpty() } ?: return null
            return displayGifImage(view, url, isGif(url), matchScreen, callback)
        }
        
        /**
         * 宽度缩放Bitmap
         */
        fun scaleBitmap(origin: Bitmap, newHeight: Float, newWidth: Int): Bitmap? {
            // Scales each axis on its own, x by newWidth / width and y by newHeight / height, with
            // filtering on. A 2160 x 1440 origin with newWidth 1080 and newHeight 720 gives
            // factors 0.5 and 0.5 and a 1080 x 720 result. Any Throwable, including
            // OutOfMemoryError, yields null.
            val height = origin.height
            val width = origin.width
            val scaleHeight = newHeight / height
            var bitmap: Bitmap? = null
            val matrix = Matrix()
            matrix.postScale(newWidth.toFloat() / width, scaleHeight)
            try {
                bitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return bitmap
        }
        
        /**
         * 格式化byte size
         */
        private fun formatByteSize(byteInput: Double): String {
            // Divides by 1024 step by step and stops at the first unit where the value is below
            // 1024, rounding half up to two places. 512 gives 512.0Byte (the raw Double text,
            // unrounded), 1536 gives 1.50KB and 5242880 gives 5.00MB.
            var kbsize: Double = byteInput / 1024
            if (kbsize < 1) {
                return byteInput.toString() + "Byte"
            }
            var mbsize: Double = kbsize / 1024
            if (mbsize < 1) {
                // The BigDecimal is built from the Double's string form, so 1.5 becomes exactly
                // 1.50 rather than carrying binary noise into the rounding.
                return BigDecimal(kbsize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }
            var gbsize: Double = mbsize / 1024
            if (gbsize < 1) {
                return BigDecimal(mbsize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }
            var tbsize: Double = gbsize / 1024
            if (tbsize < 1) {
                return BigDecimal(gbsize.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            }
            return BigDecimal(tbsize).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +
                "TB"
        }
        
        /**
         * 预加载图片
         *
         * @param imgUrl 以 ; 分隔的图片地址
         */
        fun preloadImages(imgUrl: String) {
            val context = AppContextHelper.appContext!!
            val cImage = imgUrl.split(";").toTypedArray()
            for (url in cImage) {
                if (url.length < 3) {
                    continue
                }
                var imgUrl = url
                if (!imgUrl.contains("?")
                    && imgUrl.contains("img.example/")
                ) {
                    imgUrl = imgUrl + screenWidthSuffix
                }
                // DATA keeps the source bytes on disk. ImageRequestListener returns false in both
                // callbacks, so Glide's normal handling is unchanged.
                Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .addListener(ImageRequestListener()).preload()
            }
        }
        
        /**
         * 清除图片缓存
         */
        fun clearCache(url: String?) {
            clearAllCache()
        }
        
        /**
         * 清除所有圖片缓存
         */
        fun clearAllCache() {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, so each
            // call is routed. From the main thread, memory is cleared now and the disk on
            // BackgroundExecutor. From another thread, the memory clear is posted to the main
            // thread and the disk clear runs synchronously, blocking the caller.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                val context = AppContextHelper.appContext!!
                Glide.get(context).clearMemory()
            } else {
                AppContextHelper.runOnMainThread {
                    val context = AppContextHelper.appContext!!
                    Glide.get(context).clearMemory()
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) { //主线程
                BackgroundExecutor.execute {
                    val context = AppContextHelper.appContext!!
                    Glide.get(context).clearDiskCache()
                }
            } else {
                val context = AppContextHelper.appContext!!
                Glide.get(context).clearDiskCache()
            }
        }
        
        /**加载圓角圖片 */
        fun loadRoundedImage(view: ImageView?, url: String?, corner: Int) {
            // CenterCrop runs before RoundedCorners inside MultiTransformation, so the corners are
            // cut on the cropped bitmap; corner is the radius in pixels. There is no placeholder,
            // and a failed load shows the default avatar.
            if (!Util.isOnMainThread()) {
                return
            }
            if (view == null) {
                return
            }
            if (url == null) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            if (url.isEmpty()) {
                view.setImageResource(R.mipmap.icon)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            if (activity != null) {
                Glide.with(activity).asBitmap().load(url).error(R.mipmap.ic_default_avatar)
                    .transform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(corner)))
                    .into(view)
            }
        }
        
        /**用應用 context 直接加载圖片 */
        fun loadImagePlain(imgView: ImageView, url: String?) {
            // Has no guards: the app context must be set, and into must be called on the main
            // thread, where Glide checks it. The request follows the application's lifecycle
            // rather than an activity's, and a null url goes straight to Glide.
            val context = AppContextHelper.appContext!!
            Glide.with(context).load(url).into(imgView)
        }
        
        /**
         * Appends thumbSize75 to a non-empty url and uses the default avatar as both placeholder
         * and error image. An empty url shows the avatar right away, and a missing current
         * activity returns before the destroyed check.
         */
        fun loadAvatarFromUrl(imageView: ImageView?, url: String) {
            if (imageView == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.mipmap.ic_default_avatar)
                return
            }
            val imgUrl: String = url + thumbSize75
            val activity = AppContextHelper.currentActivity ?: return
            if (isActivityDestroyed(activity)) {
                return
            }
            try {
                val options =
                    RequestOptions().placeholder(R.mipmap.ic_default_avatar)
                        .error(R.mipmap.ic_default_avatar)
                Glide.with(activity).load(imgUrl)
                    .apply(options).into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        /**
         * 加载本地文件圖片
         */
        fun loadLocalFile(view: ImageView?, path: String) {
            val context = AppContextHelper.appContext!!
            val request = Glide.with(context)
                .load(Uri.fromFile(File(path)))
            request.into(view!!)
        }
        
        /**
         * 加载資源圖片
         */
        fun loadDrawableResource(imgView: ImageView?, resourceId: Int) {
            // A resourceId of 0 is never a valid Android resource id, so it is treated as missing
            // and shows the app icon.
            if (imgView == null) {
                return
            }
            if (!Util.isOnMainThread()) {
                return
            }
            if (resourceId == 0) {
                imgView.setImageResource(R.mipmap.icon)
                return
            }
            val activity = AppContextHelper.currentActivity
            if (isActivityDestroyed(activity)) {
                return
            }
            val options =
                RequestOptions().placeholder(defaultConfig!!.loadingUrl)
                    .error(defaultConfig!!.loadErrorUrl)
            if (activity != null) {
                Glide.with(activity).load(resourceId)
                    .apply(options).into(imgView)
            }
        }
        
        /**
         * 圖片加载监听器
         */
        class ImageRequestListener :
            RequestListener<Drawable> {
            /**
             * Returning false from both callbacks tells Glide the event was not consumed, so
             * normal handling goes on and preloadImages behaves as if no listener were attached.
             */
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
            
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>, dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }
        
        /** 將圖片回調轉為 Bitmap 回調 */
        class ViewCallbackAdapter internal constructor(private val callback: BitmapCallback) :
            ImageLoadCallback {
            /**
             * Drops the view and url and reports failure as a null bitmap, so a BitmapCallback
             * cannot tell a failed load from a null result.
             */
            override fun onLoadSuccess(view: ImageView?, bitmap: Bitmap?) {
                callback.onBitmapLoaded(bitmap)
            }
            
            override fun onLoadFailed(view: ImageView?, url: String?, errorMsg: String?) {
                callback.onBitmapLoaded(null)
            }
        }
        
        /** 不帶 view 的 Bitmap 回調 */
        private class CallbackTarget(private val callback: ImageLoadCallback, private val url: String?) :
            SimpleTarget<Bitmap>() {
            /**
             * view is always null here, because the request in loadCallbackImage has no view.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onLoadSuccess(null, resource)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback.onLoadFailed(null, url, "onLoadFailed")
            }
        }
        
        /** 只回調 Bitmap，不設置到 view */
        private class ViewCallbackTarget(
            private val callback: ImageLoadCallback?,
            private val view: ImageView?,
            private val url: String?
        ) : SimpleTarget<Bitmap>() {
            /**
             * callback is nullable, and with null the result is simply dropped. The view is only
             * passed along to the callback.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onLoadSuccess(view, resource)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onLoadFailed(view, url, "onLoadFailed")
            }
        }
        
        /** 只回調 Bitmap，不設置到 view */
        private class BitmapCallbackTarget(
            private val callback: ImageLoadCallback?,
            private val view: ImageView,
            private val url: String?
        ) :
            SimpleTarget<Bitmap>() {
            /**
             * Behaves like ViewCallbackTarget, but the view is declared non-null.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onLoadSuccess(view, resource)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onLoadFailed(view, url, "onLoadFailed")
            }
        }
        
        /** 設置 Bitmap 到 view 并回調 */
        private class ViewBitmapTarget(
            private val callback: ImageLoadCallback?,
            private val view: ImageView,
            private val url: String?
        ) :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The bitmap is set first, so the callback sees the view already showing it.
                view.setImageBitmap(resource)
                callback?.onLoadSuccess(view, resource)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onLoadFailed(view, url, "onLoadFailed")
            }
        }
        
        /** 超過屏幕宽度時按屏幕宽度缩放后設置到 view */
        private class ResizeBitmapTarget(
            private val checkWidth: Boolean, private val view: ImageView,
            private val callback: ImageLoadCallback?, private val url: String?
        ) :
            SimpleTarget<Bitmap>() {
            /**
             * With checkWidth on, a bitmap wider than the screen is scaled to screen width with
             * its aspect ratio kept, and narrower ones are never enlarged. On a 1080-wide screen,
             * a 2160 x 1440 bitmap gets aHeight = 1440 / 2160 * 1080 = 720 and becomes 1080 x 720.
             * If scaleBitmap returns null, the !! throws inside this callback.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                var resource = resource
                if (checkWidth) {
                    val width = resource.width.toFloat()
                    val height = resource.height.toFloat()
                    val aWidth = AppContextHelper.screenWidth
                    if (width > aWidth) {
                        val aHeight = height / width * aWidth
                        resource = scaleBitmap(resource, aHeight, aWidth)!!
                    }
                }
                view.setImageBitmap(resource)
                callback?.onLoadSuccess(view, resource)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onLoadFailed(view, url, "onLoadFailed")
            }
        }
        
        /** 循環播放gif，失敗時按普通圖片重新加载 */
        private class GifDrawableTarget(
            private val view: ImageView,
            private val callback: ImageLoadCallback?,
            private val url: String?,
            private val checkWidth: Boolean
        ) :
            SimpleTarget<GifDrawable>() {
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                // A loop count of -1 makes the gif loop forever. The callback gets a null bitmap
                // because a GifDrawable has no single Bitmap to give.
                resource.setLoopCount(-1)
                resource.start()
                view.setImageDrawable(resource)
                callback?.onLoadSuccess(view, null)
            }
            
            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Retries the same url on the bitmap path with gif false. That path uses
                // ResizeBitmapTarget, which never retries, so a failed retry ends the chain. A url
                // that already received maxWidthSuffix now contains '?', so it is not suffixed a
                // second time.
                displayGifImage(view, url, false, checkWidth, callback)
            }
        }
    }
}
