package imageloader

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import app.activity.ActivityHolder
import app.callback.ImageLoadCallback
import app.debug.BackgroundExecutor
import app.res.ResourceIds
import app.text.StringUtils
import app.util.AppUtils
import cd.g_2
import cd.h_2
import cd.i_2
import com.bumptech.glide.Glide
import dd.e_2
import dd.p_2
import ed.f_2
import java.io.File
import java.util.concurrent.ExecutionException
import lc.j_2
import lc.q_2
import tc.k0_2

/**
 * 图片加载基础封装类.
 */
object GlideUtils {
    /**
     * Shared defaults read by several loaders below; reassigning them changes every later request
     * that uses them.
     */
    var placeholderRes = ResourceIds.drawable.image_loading_ic
    var errorRes = ResourceIds.drawable.image_error_ic
    /**
     * Built once when the object is first used, so a later change in screen width is not picked
     * up; with a width of 1080 this is "?x-oss-process=image/resize,w_1080".
     */
    val ossResizeParam = "?x-oss-process=image/resize,w_${AppUtils.screenWidth}"

    fun pauseRequests() {
        Glide.get(AppUtils.getApplicationContext()).c()
    }

    fun resumeRequests() {
        Glide.get(AppUtils.getApplicationContext()).b()
    }

    /**
     * Blocks the calling thread until the request finishes; returns false when it fails or the
     * wait is interrupted.
     */
    fun isInCache(url: String?): Boolean {
        val options = i_2().x(j_2.c);
        Glide.with(AppUtils.getApplicationContext()).load(url).b(options).E1()
        var downloadOnly = false
        try {
            val request = Glide.with(AppUtils.getApplicationContext()).w().load(url).b(options).r0(true)
            val image = request.submit().get()
            // Only a decoded image with both sides above zero counts as cached.
            downloadOnly = image != null && image.width > 0 && image.height > 0
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return downloadOnly;
    }

    fun restartRequests() {
        // The first call runs on the main thread, the second one off it
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pauseRequests()
        }else{
            AppUtils.runOnMainThread {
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

    fun downloadFile(context: Context, url: String, requestListener: h_2<File>) {
        Glide.with(context).D()
            .load(url)
            .Y0(requestListener)
            .E1()
    }

    fun isDownloaded(url: String): Boolean {
        val context = AppUtils.getApplicationContext()
        var ret = false
        try {
            val futureTarget = Glide.with(context).D().load(url).b(i_2().r0(true)).submit() as g_2<File>
            val clazz: Class<*> = futureTarget.javaClass
            synchronized(futureTarget) {
                Thread.currentThread()
            }
            // Read the loaded file from the target's private field
            val declaredField = clazz.getDeclaredField("resource")
            declaredField.isAccessible = true
            ret = declaredField.get(futureTarget) as File? != null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    fun loadImageFromAppContext(url: String?, imageView: ImageView) {
        // The application context ties this request to no activity lifecycle.
        Glide.with(AppUtils.getApplicationContext()).load(url).x(j_2.c).into(imageView)
    }

    fun loadCroppedImage(context: Context, url: String, imageView: ImageView, radius: Float) {
        Glide.with(context).load(url).b(i_2.Y0(CallbackImageTransform(context, radius))).into(imageView)
    }

    fun loadPriorityImage(context: Context, url: String, imageView: ImageView) {
        val options: i_2 =
            i_2().k().q().C0(placeholderRes).D(errorRes).E0(com.bumptech.glide.Priority.HIGH)
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun loadImageWithPlaceholders(
        context: Context,
        placeholderResId: Int,
        errorResId: Int,
        url: String,
        imageView: ImageView,
    ) {
        val options = i_2().C0(placeholderResId).D(errorResId)
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun loadImageWithDefaults(context: Context, url: String, imageView: ImageView) {
        val options = i_2().C0(placeholderRes).D(errorRes)
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun loadImage(imageView: ImageView, url: String) {
        // Does nothing when no activity context is available.
        AppUtils.activityContext?.apply {
            loadImageWithDefaults(this, url, imageView)
        }
    }

    fun loadBitmapCallback(url: String?, isCache: Boolean, callback: ImageLoadCallback?) {
        if (!StringUtils.isReady()) {
            return
        }
        if (url == null) return
        // Whitespace-only urls are dropped here, but the url that is loaded is the untrimmed one.
        val trimmedUrl = url.trim { it <= ' ' }
        if (trimmedUrl.isEmpty()) return
        var imageUrl = url
        // A url that already carries x-oss-process keeps its own parameters instead of getting the
        // screen-width resize.
        if (!imageUrl.contains("x-oss-process")) {
            imageUrl += ossResizeParam
        }
        if (callback == null) {
            return
        }
        // Loads are bound to the current activity, so nothing is loaded while no live activity is
        // held.
        val activity = ActivityHolder.getInstance().currentActivity
        if (isActivityDestroyed(activity)) {
            return
        }
        val target = CallbackTarget(callback, imageUrl)
        if (isCache) {
            val options = i_2()
                .C0(placeholderRes)
                .D(errorRes)
            if (activity != null) {
                Glide.with(activity).w()
                    .load(imageUrl).b(options).into(target)
            }
        } else {
            val options = i_2()
                .C0(placeholderRes)
                .D(errorRes)
            if (activity != null) {
                Glide.with(activity).w()
                    .load(imageUrl).b(options).into(target)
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
        val options = i_2()
            .C0(placeholderRes)
            .D(errorRes)
            .B0(width, height)
            .E0(com.bumptech.glide.Priority.HIGH)
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun loadImageNoCache(context: Context, url: String, imageView: ImageView) {
        val options = i_2()
            .C0(placeholderRes)
            .D(errorRes)
            .M0(true)
            .x(j_2.b)
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun loadImageRounded(
        context: Context,
        placeholderResId: Int,
        errorResId: Int,
        url: String,
        imageView: ImageView,
        radius: Int,
    ) {
        val options = i_2()
            .C0(placeholderResId)
            .D(errorResId)
            .R0(k0_2(radius))
        Glide.with(context).load(url).b(options).into(imageView)
    }

    fun preloadImage(url: String) {
        var imageUrl = url
        if (imageUrl.indexOf("?") == -1 && imageUrl.contains("cdn.example/")) {
            imageUrl += ossResizeParam
        }
        Glide.with(AppUtils.getApplicationContext()).load(imageUrl).x(j_2.c).s1(
            EmptyRequestListener()).E1()
    }

    fun loadImageWithListener(url: String?, listener: LoadListener?) {
        Glide.with(AppUtils.getApplicationContext()).load(url).x(j_2.c).s1(
            CallbackRequestListener(listener)).E1()
    }

    fun prefetchImage(context: Context, url: String) {
        Glide.with(context).load(url).E1()
    }

    fun onResumeEvent(url: String?) {
        restartRequests()
    }

    /**
     * 判断 Activity 有没有被销毁
     */
    fun isActivityDestroyed(activity: Activity?): Boolean {
        // A missing activity counts as destroyed, so callers skip the load.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return true
        }
        return false
    }

    class CallbackTarget(
        private val callback: ImageLoadCallback,
        private val url: String
    ) : e_2<Bitmap>() {
        override fun j(resource: Bitmap, transition: f_2<in Bitmap>?) {
            // The first argument is always null; only the bitmap is passed on.
            callback.onLoaded(null, resource)
        }

        override fun k(placeholder: Drawable?) {
            // Failures always report the same fixed message together with the requested url.
            callback.onFailed(null,url, "onLoadFailed")
        }

        /**
         * Nothing is released here; the callback keeps any bitmap it was given.
         */
        override fun r(placeholder: Drawable?) {}
    }

    interface LoadListener {
        fun onSuccess()
        fun onFailure()
    }

    class EmptyRequestListener : h_2<Drawable> {
        override fun e(
            resource: Drawable?,
            model: Any,
            target: p_2<Drawable>,
            dataSource: jc.a_2,
            isFirstResource: Boolean,
        ): Boolean {
            // Both handlers return false and do nothing else.
            return false
        }

        override fun c(
            e: q_2?,
            model: Any,
            target: p_2<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            return false
        }
    }

    class CallbackRequestListener(private val listener: LoadListener?) : h_2<Drawable> {
        override fun e(
            resource: Drawable?,
            model: Any,
            target: p_2<Drawable>,
            dataSource: jc.a_2,
            isFirstResource: Boolean,
        ): Boolean {
            // The listener may be null, in which case the result is swallowed.
            listener?.onSuccess()
            // Unlike EmptyRequestListener, both handlers here return true.
            return true
        }

        override fun c(
            e: q_2?,
            model: Any,
            target: p_2<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            listener?.onFailure()
            return true
        }
    }
}
