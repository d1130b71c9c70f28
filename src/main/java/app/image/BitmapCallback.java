package app.image;

import android.graphics.Bitmap;

/**
 * Receives a single Bitmap result through onBitmapLoaded.
 */
public interface BitmapCallback {
    public void onBitmapLoaded(Bitmap bitmap);
}
