package app.video

import android.graphics.Bitmap
import android.graphics.Canvas

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension
import com.tencent.smtt.sdk.WebView

/**
 * Whole-page snapshot helper.
 *
 * Uses [IX5WebViewExtension.snapshotWholePage] when the X5 extension is
 * available, otherwise draws the [WebView] onto the canvas.
 */
object WebViewSnapshot {

    /**
     * Capture the [webView] into a [Bitmap] sized to the full content height.
     *
     * @param webView the [WebView] to capture
     * @return [Bitmap] containing the captured page
     */
    fun snapshot(webView: WebView): Bitmap? {
        var ret: Bitmap? = null
        val scale = webView.scale
        // Content height is scaled to pixels and rounded to the nearest value. For example, 2000 ×
        // 1.5 + 0.5 gives 3000.
        val height = (webView.contentHeight * scale + 0.5).toInt()
        // RGB_565 uses 2 bytes per pixel, so a 1080 × 3000 page needs about 6.5 MB. createBitmap
        // throws if the width or height is 0.
        val bm = Bitmap.createBitmap(webView.width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bm)

        if (webView.x5WebViewExtension == null) {
            // System WebView — only current viewport is captured
            webView.draw(canvas)
            ret = bm
        } else {
            // X5 WebView — snapshot the whole page
            val ext = webView.x5WebViewExtension
            // The bitmap is returned even if the extension turns out to be null here.
            ext?.snapshotWholePage(canvas, false, false)
            ret = bm
        }
        // The shown branches always return the created bitmap.
        return ret
    }
}
