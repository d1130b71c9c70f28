package app.image;

import android.graphics.Bitmap;

/**
 * Receives a single Bitmap result through onBitmap.
 */
public interface BitmapCallback {
    public void onBitmap(Bitmap bitmap);
}
