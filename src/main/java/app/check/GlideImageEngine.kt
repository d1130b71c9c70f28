package app.check

import android.content.Context
import android.widget.ImageView
import caagrade.caa.edu.cn.R
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper
import tc.k0_2
import tc.m_2

class GlideImageEngine : ImageEngine {
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        Glide.with(context).w().load(url).B0(180, 180).L0(0.5f).U0(
            m_2(), k0_2(8)
        ).C0(R.drawable.ps_image_placeholder).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        Glide.with(context).load(url).B0(200, 200).k().C0(R.drawable.ps_image_placeholder).into(imageView)
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).T()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).V()
    }

    override fun loadImage(context: Context, view: ImageView?, url: String?, width: Int, height: Int) {
        run { Glide.with(context).load(url).B0(width, height).into(view!!) }
    }
    companion object {
        private var singleton: GlideImageEngine? = null

        /** 懒加载单例 */
        val instance: GlideImageEngine?
            get() {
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
