// Stand-in for the face SDK (not served; an identity service): the liveness check and the face
// detection in a frame. There is no camera here, so the face it takes is what the preview view
// shows, every check answers "not passed" with similarity 0, and no face is found in a frame. Only
// a test's own calls change that: passNextCheckForTest makes the next check pass with the
// similarity given, seeFacesForTest sets how many faces the frames show; no setting or start
// option does.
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
    private static int facesSeen;

    private LivenessDetector() {
    }

    public static void passNextCheckForTest(float similarity) {
        nextPass = similarity;
    }

    public static void seeFacesForTest(int faces) {
        facesSeen = faces;
    }

    /**
     * The faces found in the frame, six values each: left, top, right, bottom, confidence and kind
     * (0, a frontal face), one below the other.
     */
    public static float[] detectFaces(Bitmap frame) {
        int faces = frame == null ? 0 : facesSeen;
        float[] rects = new float[faces * 6];
        float height = frame == null ? 0 : (float) frame.getHeight() / Math.max(1, faces);
        for (int i = 0; i < faces; i++) {
            rects[i * 6] = 0;
            rects[i * 6 + 1] = i * height;
            rects[i * 6 + 2] = frame.getWidth();
            rects[i * 6 + 3] = (i + 1) * height;
            rects[i * 6 + 4] = 1f;
        }
        return rects;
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
