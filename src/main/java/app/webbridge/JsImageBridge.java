package app.webbridge;

import android.webkit.JavascriptInterface;

import uj.i_2;

public final class JsImageBridge {
    @i_2
    public ImageClickListener listener;

    /**
     * Page script calls this, and WebView runs it on a background thread, not the UI thread.
     * listener is read into a local once, so setListener cannot change it partway through.
     */
    @JavascriptInterface
    public final void showImage(@i_2 final String imgUrls) {
        ImageClickListener imageClickListener = listener;
        if (imageClickListener != null) {
            if (imageClickListener != null) {
                imageClickListener.onImageClick(imgUrls);
            }
        }
    }

    public JsImageBridge(@i_2 ImageClickListener imageClickListener) {
        this.listener = imageClickListener;
    }

    public final void setListener(@i_2 ImageClickListener imageClickListener) {
        this.listener = imageClickListener;
    }
}
