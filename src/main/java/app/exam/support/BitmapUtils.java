/*
 * Produces scaled and mirrored copies of bitmaps; every method returns a new bitmap and leaves the
 * input as it is.
 */
package app.exam.support;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the people-count detection.
 */
public class BitmapUtils {

    /** A copy scaled to fit within maxWidth x maxHeight, keeping the aspect ratio; null for null. */
    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;
        // The smaller ratio wins, so both sides fit. For example, 1920x1080 into 960x960 gives
        // min(0.5, 0.889) = 0.5 and a 960x540 result. A smaller source gets a ratio above 1 and is
        // enlarged.
        float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // Math.max keeps each side at least 1. For example, 1x1000 into 100x100 has ratio 0.1; the
        // width would round to 0, so it becomes 1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** A horizontally mirrored copy (front camera frames); null for null. */
    public static Bitmap mirror(Bitmap bitmap) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the image left to right. createBitmap applies the matrix over
        // the whole source area.
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
