/*
 * Wraps Glide to load images into views, bitmap callbacks and the disk cache, with shared
 * placeholder and error drawables and a screen-width resize suffix for image URLs. The placeholder
 * and error fields are read each time a request is built, so changing them affects only requests
 * started afterwards. In loadBitmapCallback a URL is checked, gets the resize suffix if it has
 * none, and is loaded through the current activity into CallbackTarget, which forwards the bitmap
 * or the failure to an ImageLoadCallback. restartRequests clears the memory cache on the main
 * thread and the disk cache off it, and onResumeEvent triggers that. The two cache probes block
 * until their request finishes.
 */
package imageloader

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import app.activity.ActivityHolder
import com.bumptech.glide.load.DataSource
import app.debug.BackgroundExecutor
import cn.seltenix.caagrade.R
import com.bumptech.glide.util.Util
import app.util.AppContextHelper
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.util.concurrent.ExecutionException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * 图片加载基础封装类.
 */
object GlideUtils {
    /**
     * Exposes the object itself as a static field for Java callers, so GlideUtils.instance is the
     * same reference as the Kotlin object.
     */
    @JvmField
    val instance = this

    var placeholderRes = R.drawable.image_loading_ic
    var errorRes = R.drawable.image_error_ic
    /**
     * Built once, when the object is first initialized, so it keeps the screen width of that
     * moment; a width of 1080 gives the suffix "?x-oss-process=image/resize,w_1080".
     */
    val ossResizeParam = "?x-oss-process=image/resize,w_${AppContextHelper.screenWidth}"

    fun pauseRequests() {
        // Despite the name, this clears Glide's memory cache, which Glide only allows on the main
        // thread.
        Glide.get(AppContextHelper.appContext!!).clearMemory()
    }

    fun resumeRequests() {
        // Clears Glide's disk cache, which Glide only allows off the main thread; restartRequests
        // arranges that.
        Glide.get(AppContextHelper.appContext!!).clearDiskCache()
    }

    fun isInCache(url: String?): Boolean {
        // DATA caches the fetched source bytes, so the cache probe below and the preload at the
        // end use the same disk entries.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        var downloadOnly = false
        try {
            // onlyRetrieveFromCache makes a miss fail instead of going to the network, and get()
            // blocks, so this must run off the main thread.
            val request = Glide.with(AppContextHelper.appContext!!).asBitmap().load(url).apply(options).onlyRetrieveFromCache(true)
            val image = request.submit().get()
            // A cache miss surfaces as ExecutionException and leaves the result false.
            downloadOnly = image != null && image.width > 0 && image.height > 0
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Runs whatever the probe found, so on a miss the image is fetched into the disk cache and
        // a later call can return true.
        Glide.with(AppContextHelper.appContext!!).load(url).apply(options).preload()
        return downloadOnly;
    }

    fun restartRequests() {
        // The first call runs on the main thread, the second one off it
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pauseRequests()
        }else{
            // Posted to the main thread, so when called off it the memory clear may finish after
            // the disk clear below.
            AppContextHelper.runOnMainThread {
                pauseRequests()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundExecutor.execute(Runnable {
                resumeRequests()
            })
        } else {
            resumeRequests()
        }
    }

    fun downloadFile(context: Context, url: String, requestListener: RequestListener<File>) {
        // downloadOnly stores the source file in the disk cache and hands the listener the File or
        // the failure; preload needs no view.
        Glide.with(context).downloadOnly()
            .load(url)
            .listener(requestListener)
            .preload()
    }

    fun isDownloaded(url: String): Boolean {
        val context = AppContextHelper.appContext!!
        var ret = false
        try {
            // Reads only from the cache, so an image that isn't cached throws from get() below and
            // the method returns false.
            val futureTarget = Glide.with(context).downloadOnly().load(url).apply(RequestOptions().onlyRetrieveFromCache(true)).submit() as FutureTarget<File>
            val clazz: Class<*> = futureTarget.javaClass
            synchronized(futureTarget) {
                futureTarget.get()
            }
            // Read the loaded file from the target's private field
            val declaredField = clazz.getDeclaredField("resource")
            declaredField.isAccessible = true
            // True only when the completed target holds a non-null File.
            ret = declaredField.get(futureTarget) as File? != null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    fun loadImageFromAppContext(url: String?, imageView: ImageView) {
        // Uses the application context, so the load is not tied to any activity's lifecycle.
        Glide.with(AppContextHelper.appContext!!).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView)
    }

    fun loadCroppedImage(context: Context, url: String, imageView: ImageView, radius: Float) {
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(CallbackImageTransform(context, radius))).into(imageView)
    }

    fun loadPriorityImage(context: Context, url: String, imageView: ImageView) {
        val options: RequestOptions =
            RequestOptions().centerCrop().dontAnimate().placeholder(placeholderRes).error(errorRes).priority(com.bumptech.glide.Priority.HIGH)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadImageWithPlaceholders(
        context: Context,
        placeholderResId: Int,
        errorResId: Int,
        url: String,
        imageView: ImageView,
    ) {
        val options = RequestOptions().placeholder(placeholderResId).error(errorResId)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadImageWithDefaults(context: Context, url: String, imageView: ImageView) {
        val options = RequestOptions().placeholder(placeholderRes).error(errorRes)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadImage(imageView: ImageView, url: String) {
        // Does nothing when there is no activity context.
        AppContextHelper.activityContext?.apply {
            loadImageWithDefaults(this, url, imageView)
        }
    }

    fun loadBitmapCallback(url: String?, isCache: Boolean, callback: ImageLoadCallback?) {
        // Every early return here is silent: off the main thread, a null or blank URL, a null
        // callback or a gone activity all skip the load without calling the callback.
        if (!Util.isOnMainThread()) {
            return
        }
        if (url == null) return
        // Trimming only decides blankness, so "   " returns here, while the untrimmed url is what
        // gets loaded.
        val trimmedUrl = url.trim { it <= ' ' }
        if (trimmedUrl.isEmpty()) return
        var imageUrl = url
        // A URL ending in "a.png" becomes "a.png?x-oss-process=image/resize,w_1080" on a
        // 1080-pixel screen, while one that already has x-oss-process is left as is.
        if (!imageUrl.contains("x-oss-process")) {
            imageUrl += ossResizeParam
        }
        if (callback == null) {
            return
        }
        // Loading through the current activity ties the request to that activity's lifecycle.
        val activity = ActivityHolder.getInstance().currentActivity
        if (isActivityDestroyed(activity)) {
            return
        }
        val target = CallbackTarget(callback, imageUrl)
        // Both branches build the same options and request, so isCache does not change the load.
        if (isCache) {
            val options = RequestOptions()
                .placeholder(placeholderRes)
                .error(errorRes)
            if (activity != null) {
                Glide.with(activity).asBitmap()
                    .load(imageUrl).apply(options).into(target)
            }
        } else {
            val options = RequestOptions()
                .placeholder(placeholderRes)
                .error(errorRes)
            if (activity != null) {
                Glide.with(activity).asBitmap()
                    .load(imageUrl).apply(options).into(target)
            }
        }
    }


    fun loadImageResized(
        context: Context,
        url: String,
        imageView: ImageView,
        width: Int,
        height: Int,
    ) {
        val options = RequestOptions()
            .placeholder(placeholderRes)
            .error(errorRes)
            .override(width, height)
            .priority(com.bumptech.glide.Priority.HIGH)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadImageNoCache(context: Context, url: String, imageView: ImageView) {
        val options = RequestOptions()
            .placeholder(placeholderRes)
            .error(errorRes)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun loadImageRounded(
        context: Context,
        placeholderResId: Int,
        errorResId: Int,
        url: String,
        imageView: ImageView,
        radius: Int,
    ) {
        val options = RequestOptions()
            .placeholder(placeholderResId)
            .error(errorResId)
            .transform(RoundedCorners(radius))
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    fun preloadImage(url: String) {
        var imageUrl = url
        // Adds the resize suffix only to URLs with no query string that contain the CDN host; a
        // URL already holding "?" is loaded unchanged.
        if (imageUrl.indexOf("?") == -1 && imageUrl.contains("cdn.example/")) {
            imageUrl += ossResizeParam
        }
        Glide.with(AppContextHelper.appContext!!).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA).addListener(
            EmptyRequestListener()).preload()
    }

    fun loadImageWithListener(url: String?, listener: LoadListener?) {
        Glide.with(AppContextHelper.appContext!!).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).addListener(
            CallbackRequestListener(listener)).preload()
    }

    fun prefetchImage(context: Context, url: String) {
        Glide.with(context).load(url).preload()
    }

    fun onResumeEvent(url: String?) {
        // Ignores url and clears both caches through restartRequests.
        restartRequests()
    }

    /**
     * 判断 Activity 有没有被销毁
     */
    fun isActivityDestroyed(activity: Activity?): Boolean {
        // A null activity counts as destroyed, so callers treat it like a finishing one.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return true
        }
        return false
    }

    class CallbackTarget(
        private val callback: ImageLoadCallback,
        private val url: String
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Sends null as the first argument and the decoded bitmap as the second.
            callback.onLoadSuccess(null, resource)
        }

        override fun onLoadFailed(placeholder: Drawable?) {
            // Reports the URL that was actually requested, resize suffix included, with a fixed
            // message.
            callback.onLoadFailed(null,url, "onLoadFailed")
        }

        /**
         * The target stores no reference to the bitmap, so there is nothing to release when Glide
         * clears it.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    interface LoadListener {
        fun onSuccess()
        fun onFailure()
    }

    class EmptyRequestListener : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // False lets Glide go on to deliver the resource to its target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // False lets Glide go on with its normal failure handling.
            return false
        }
    }

    class CallbackRequestListener(private val listener: LoadListener?) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            listener?.onSuccess()
            // True marks the event as handled, so Glide skips the target's own onResourceReady.
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            listener?.onFailure()
            // True marks the failure as handled, so Glide skips the target's own failure callback.
            return true
        }
    }
}
