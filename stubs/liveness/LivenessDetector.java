// Stand-in for the face liveness SDK (not served; an identity service). There is no camera here,
// so the face it takes is what the preview view shows, and every check answers "not passed" with
// similarity 0. Only a test's own call to passNextCheckForTest makes the next check pass, with the
// similarity given; no setting or start option passes it.
package liveness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class LivenessDetector {
    public interface Callback {
        void onResult(boolean passed, float similarity, Bitmap face);
    }

    private static Float nextPass;

    private LivenessDetector() {
    }

    public static void passNextCheckForTest(float similarity) {
        nextPass = similarity;
    }

    /** Checks the face in the preview while the user does the action; answers on the main thread. */
    public static void check(View preview, int action, Callback callback) {
        Bitmap face = Bitmap.createBitmap(Math.max(1, preview.getWidth()), Math.max(1, preview.getHeight()),
                Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(face));
        Float similarity = nextPass;
        nextPass = null;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onResult(similarity != null, similarity != null ? similarity : 0f, face));
    }
}
