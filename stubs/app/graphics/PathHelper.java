// Stand-in for Lottie's path utility (com.airbnb.android:lottie, not on the class path): applies one
// trim (app.draw.FenreZoData) to a path, keeping only the trimmed part of its first contour.
package app.graphics;

import android.graphics.Path;
import android.graphics.PathMeasure;

import app.draw.FenreZoData;

public final class PathHelper {
    private PathHelper() {
    }

    /**
     * Keeps the part from start to end (fractions of the length, moved on by offset). A part that
     * runs past the end of the contour continues from its beginning. A null trim, or one keeping the
     * whole length, leaves the path as it is.
     */
    public static void appendTo(Path path, FenreZoData trim) {
        if (path == null || trim == null) {
            return;
        }
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        float from = Math.min(trim.start, trim.end);
        float to = Math.max(trim.start, trim.end);
        if (length <= 0f || to - from >= 1f) {
            return;
        }
        float shift = trim.offset % 1f;
        if (shift < 0f) {
            shift += 1f;
        }
        float startDistance = (from + shift) * length;
        float endDistance = (to + shift) * length;
        Path trimmed = new Path();
        if (startDistance >= length) {
            startDistance -= length;
            endDistance -= length;
        }
        if (endDistance > length) {
            measure.getSegment(startDistance, length, trimmed, true);
            measure.getSegment(0f, endDistance - length, trimmed, true);
        } else {
            measure.getSegment(startDistance, endDistance, trimmed, true);
        }
        path.set(trimmed);
    }
}
