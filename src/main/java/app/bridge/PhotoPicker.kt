/*
 * Turns the page's photo action into a camera request on the web screen. The reply is returned
 * before the screen acts: the onAuthResult call is posted to the main thread, so "1" means the
 * request was sent, not that it was done. A listener that is not a WebBridgeView also gets "".
 */
package app.bridge

import app.model.CameraInfo
import app.util.AppContextHelper
import app.util.JsonUtilsKt
import app.webbridge.VideoEventCallback
import app.webview.WebBridgeView

/**
 * The page's "photo" action: reads the camera settings from the action's params and asks the web
 * screen to pick or take a picture, whose upload URL goes to the params' updateCallbackUrl.
 */
object PhotoPicker {
    /** "1" when the request went to the screen, "" when the params could not be read. */
    @JvmStatic
    fun takePhoto(map: Map<String, Any>, listener: VideoEventCallback): String {
        val params = map["params"] ?: return ""
        val info = JsonUtilsKt.fromJson<CameraInfo>(params.toString(), CameraInfo::class.java) ?: return ""
        if (listener !is WebBridgeView) return ""
        AppContextHelper.runOnMainThread { listener.onAuthResult(info) }
        return "1"
    }
}
