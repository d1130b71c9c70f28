/*
 * Glide bitmap transformation identified only by its pixel radius. transform crops first, so the
 * rounded corners fall on the final output size. equals, hashCode and the disk cache key are all
 * built from the same ID and radius, so Glide's caches treat two instances with equal radii as one
 * transformation.
 */
package imageloader

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: center-crops the bitmap and rounds its corners by [radiusDp] dp.
 */
class CallbackImageTransform(context: Context, radiusDp: Float) : BitmapTransformation() {
    /**
     * Pixels come from the system display density and are truncated, e.g. density 2.75 with 5 dp
     * gives 13.75, stored as 13.
     */
    private val radius: Int = (Resources.getSystem().displayMetrics.density * radiusDp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is CallbackImageTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() * 31 + radius

    private companion object {
        const val ID = "imageloader.CallbackImageTransform"
    }
}
