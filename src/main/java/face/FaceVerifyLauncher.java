/*
 * Needs the current Activity. The listener is registered with FaceManager before the screen
 * starts, so the outcome has a receiver, and the screen is started for result with request code
 * 9005.
 */
package face;

import android.app.Activity;
import android.content.Intent;

import app.util.AppContextHelper;
import cn.seltenix.fenrezo.act.check.FaceDetectionActivity;

/**
 * Starts the liveness check screen (FaceDetectionActivity); its outcome reaches listener through
 * FaceManager, and a failed check also comes back as the screen's result (request 9005).
 */
public class FaceVerifyLauncher {

    /**
     * retryCount becomes the screen's maxTestingNum. The other options (cache use, user name, pass
     * value, silent and debug mode) belong to the verification service and are not used by the
     * screen.
     */
    public static void launch(boolean useCache, String userName, double passValue, int retryCount,
                              boolean isSilent, boolean isDebug, FaceListener listener) {
        Activity activity = AppContextHelper.INSTANCE.getCurrentActivity();
        // With no foreground Activity nothing starts. The listener, if there is one, gets onFailed
        // at once with a fixed message, 0f and null.
        if (activity == null) {
            if (listener != null) listener.onFailed("无法启动人脸识别", 0f, null);
            return;
        }
        // Registered before the screen is started, so an outcome that comes back quickly still
        // finds the listener.
        FaceManager.getInstance(activity).setListener(listener);
        Intent intent = new Intent(activity, FaceDetectionActivity.class);
        intent.putExtra("maxTestingNum", retryCount);
        activity.startActivityForResult(intent, 9005);
    }
}
