/*
 * Exposes showImage to page JavaScript and forwards its string to the current ImageClickListener,
 * doing nothing when none is set.
 */
package app.webbridge;

import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

public final class JsImageBridge {
    @Nullable
    public ImageClickListener listener;

    @JavascriptInterface
    public final void showImage(@Nullable final String imgUrls) {
        // The field is read once into a local because JavaScript calls arrive on a WebView
        // background thread while setListener may change it.
        ImageClickListener imageClickListener = listener;
        if (imageClickListener != null) {
            if (imageClickListener != null) {
                imageClickListener.onImageClick(imgUrls);
            }
        }
    }

    public JsImageBridge(@Nullable ImageClickListener imageClickListener) {
        this.listener = imageClickListener;
    }

    public final void setListener(@Nullable ImageClickListener imageClickListener) {
        this.listener = imageClickListener;
    }
}
