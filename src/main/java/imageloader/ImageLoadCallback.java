/*
 * Callback pair for an image load: the view with its bitmap, or the view, url and message.
 */
package imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of an image load: the loaded bitmap, or the url and a message when it failed.
 */
public interface ImageLoadCallback {
    void onLoadSuccess(ImageView view, Bitmap bitmap);

    void onLoadFailed(ImageView view, String url, String message);
}
