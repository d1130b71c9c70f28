/*
 * Streams a Bitmap as an OkHttp request body by compressing it at quality 100 straight into the
 * sink, in the chosen format.
 */
package app.http

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class BitmapRequestBody(
    val bitmap: Bitmap,
    val format: CompressFormat = CompressFormat.JPEG
) : RequestBody() {
    /**
     * Any format other than JPEG, PNG or WEBP falls back to the JPEG media type.
     */
    override fun contentType() = MediaType.parse(if (format == CompressFormat.JPEG) "image/jpeg" else if (format == CompressFormat.PNG) "image/png" else if (format == CompressFormat.WEBP) "image/webp" else "image/jpeg")
    override fun writeTo(sink: BufferedSink) {
        bitmap.compress(format, 100, sink.outputStream())
    }
}
