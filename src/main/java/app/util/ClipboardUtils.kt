/*
 * Puts plain text on the system clipboard through the application context.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Copies text to the system clipboard.
 */
object ClipboardUtils {
    fun copyToClipboard(text: String?) {
        // Returns silently when there is no context or no clipboard service; null text is copied
        // as an empty string.
        val clipboard = AppContextHelper.appContext?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
}
