/*
 * start creates the FaceDetectManager on first use and sets its running flag, and snapshot
 * forwards frames to it. pauseDetection only clears the flag. stop also releases the manager and
 * drops the reference, so the next start builds a fresh one. Calls made before start or after stop
 * are ignored. The login code lives in one TextView, created on first show and removed by reset.
 */
package facedetect;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.VideoSnapshotHandle;

/**
 * The record screens' detection and assist-device login helper: runs the people-count detection
 * (FaceDetectManager) on snapshots while started, and shows the assist device's login code.
 */
public class FaceDetectController {
    private final Activity activity;
    private final FenreZoConfig config;
    private FaceDetectManager detector;
    private TextView codeView;

    public FaceDetectController(Activity activity, FenreZoConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void start() {
        // Reused after a pause, so start resumes the same manager and its state.
        if (detector == null) detector = new FaceDetectManager(activity, config);
        detector.running = true;
    }

    /** Counts the people in the frame that the recording of fileName shows at second time. */
    public void snapshot(VideoSnapshotHandle handle, long time, String fileName) {
        if (detector != null) detector.snapshot(handle, time, fileName);
    }

    public void pauseDetection() {
        // Keeps the manager, so start can resume it without rebuilding.
        if (detector != null) detector.running = false;
    }

    public void stop() {
        if (detector != null) {
            detector.running = false;
            detector.release();
            detector = null;
        }
    }

    /** Clears the detection state and removes a shown login code. */
    public void reset() {
        if (detector != null) detector.reset();
        // Removes the view only while it is still attached to a ViewGroup; the reference is
        // cleared either way, so the next showLoginCode creates a new view.
        if (codeView != null && codeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) codeView.getParent()).removeView(codeView);
        }
        codeView = null;
    }

    /** Shows the assist device's login code in root when login by code is on. */
    public void showLoginCode(boolean isLogin, String code, ViewGroup root) {
        if (!isLogin || TextUtils.isEmpty(code) || root == null) return;
        // The view is added to root only on first show; later calls reuse it and change only its
        // text, even when a different root is passed.
        if (codeView == null) {
            codeView = new TextView(activity);
            root.addView(codeView);
        }
        codeView.setText("辅助设备登录码：" + code);
    }

    public void showAssistDeviceCode() {
        // A null config counts as a missing code and shows the no-code dialog.
        String code = config == null ? null : config.getLoginQrCodeStr();
        if (TextUtils.isEmpty(code)) {
            DialogUtils2.INSTANCE.showSimpleDialog("暂无辅助设备登录码");
        } else {
            DialogUtils2.INSTANCE.showSimpleDialog("辅助设备登录码：" + code);
        }
    }
}
