/*
 * Connects Glide to the picture selector's ImageEngine interface, giving each kind of thumbnail
 * its own decode size and crop. One shared engine is exposed through instance.
 */
package app.check

import android.content.Context
import android.widget.ImageView
import cn.seltenix.caagrade.R
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class GlideImageEngine : ImageEngine {
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        // Returns without loading when the context fails this check, so no Glide request is bound
        // to it.
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        // The 180x180 override with sizeMultiplier 0.5 decodes at about 90x90. CenterCrop runs
        // before RoundedCorners, so the 8-pixel corners are cut on the already squared image.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f).transform(
            CenterCrop(), RoundedCorners(8)
        ).placeholder(R.drawable.ps_image_placeholder).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView)
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        // With no override, Glide sizes the request from the ImageView's own dimensions.
        Glide.with(context).load(url).into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    override fun loadImage(context: Context, view: ImageView?, url: String?, width: Int, height: Int) {
        // The caller sets the target size; a null view throws at view!!, and this load skips the
        // context check the others make.
        run { Glide.with(context).load(url).override(width, height).into(view!!) }
    }
    companion object {
        private var singleton: GlideImageEngine? = null

        /** 懒加载单例 */
        val instance: GlideImageEngine?
            get() {
                // The first call creates the engine; the null re-check inside the lock stops a
                // thread that waited on the lock from building a second one.
                if (singleton == null) {
                    synchronized(GlideImageEngine::class.java) {
                        if (singleton == null) {
                            singleton = GlideImageEngine()
                        }
                    }
                }
                return singleton
            }
    }
}
