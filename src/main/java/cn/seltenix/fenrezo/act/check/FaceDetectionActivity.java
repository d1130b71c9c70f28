/*
 * Runs a liveness check on the live camera preview and reports the outcome to FaceManager. Once
 * camera, audio and storage permissions are granted, startPreview opens the preview through the
 * recorder SDK handle, and detectNextAction asks for one action per try, cycling blink, open mouth
 * and shake head. Each detector result arrives in onDetected, which reports success, starts
 * another try until maxTestingNum tries are used, or reports failure and returns a "scanResult" of
 * "1". The back view and back press also report failure with the last captured face, and every
 * exit goes through finish, which releases the SDK handle.
 */
package cn.seltenix.fenrezo.act.check;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.exam.support.RecordViewHelper;
import app.image.ImageUtils;
import app.mvp.BaseActivity2;
import app.util.PermissionUtils;
import app.sdk.UgcSdkUtils;
import app.util.AppContextHelper;
import app.util.DensityUtils;
import cn.seltenix.caagrade.R;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.widget.FaceFinderView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUgcSdkHandle;

import app.exam.support.SoundPlayer;
import face.FaceManager;
import liveness.LivenessDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionRequester;

public class FaceDetectionActivity extends BaseActivity2 implements TXRecordCommon.ITXVideoRecordListener {
    public TXCloudVideoView previewView;
    public FaceFinderView finderView;
    public View backView;
    public ImageView gifImage;
    public View cameraErrorLayout;
    public TextView cameraErrorView, cameraErrorSubmitView;
    public TXUgcSdkHandle sdkHandle;
    /**
     * Total number of tries across all actions, not per action; the "maxTestingNum" intent extra
     * can override it in onCreate.
     */
    public int maxTestingNum = 3;
    /**
     * Only passed along to FaceManager in the failure reports; it is not used to judge the
     * detector's result here.
     */
    public float threshold = 0.85f;
    /**
     * Count of finished detections; taken modulo 3 it picks which action the next try asks for.
     */
    private int testedNum;
    /**
     * Face bitmap from the latest detection, passed or not; it stays null until the first result,
     * so an early back press reports a null face.
     */
    private Bitmap lastFace;

    @Override
    public int getLayoutId() {
        return R.layout.act_face_dectection;
    }

    @Override
    public String getTitleText() {
        return "活体检测";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps 3; a value of 0 or less still allows one try, because
            // onDetected increments testedNum to 1 before comparing it.
            maxTestingNum = intent.getIntExtra("maxTestingNum", 3);
        }
    }

    public final void initSdkHandle() {
        // Guard so that repeated startPreview calls reuse one handle instead of creating a second
        // recorder.
        if (sdkHandle != null) return;
        sdkHandle = UgcSdkUtils.createRecorder(true);
        sdkHandle.setErrorListener((severe, code, msg) -> onRecordError(severe, code, msg));
    }

    private void onRecordError(boolean severe, String code, String msg) {
        String device = Build.MODEL;
        // The severe flag only changes the wording of the logged line; neither branch stops
        // detection.
        if (severe) logError("code:" + code + ",严重中断," + device + ",msg:" + msg);
        else logError("code:" + code + ",Model:" + device + ",msg:" + msg);
    }

    private void onPermissionDenied() {
        String msg = "相机、录音、SD卡读取权限申请失败";
        showToast(msg);
        // Closing the dialog finishes the screen, so a denial never reaches startDetection.
        DialogUtils2.INSTANCE.showRogerDialog(msg, this::finish);
    }

    @Override
    public void initData() {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the add
        // calls below would throw.
        List<String> permissions = new ArrayList<>(Arrays.asList(PermissionUtils.getReadWritePermissionArray()));
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        String[] permissionArray = permissions.toArray(new String[0]);
        // startDetection runs only on grant, and onPermissionDenied runs otherwise.
        PermissionRequester.INSTANCE.requestFromActivityWithFallback(permissionArray,
                "相机、录音和SD卡读写权限", "进行语音及视频录制及文件存储读写",
                this::startDetection, this::onPermissionDenied);
    }

    @Override
    public void initViews() {
        previewView = findViewById(R.id.video_view);
        finderView = findViewById(R.id.finderView);
        backView = findViewById(R.id.backView);
        gifImage = findViewById(R.id.gifImage);
        cameraErrorLayout = findViewById(R.id.cameraErrorLayout);
        cameraErrorView = findViewById(R.id.cameraErrorView);
        cameraErrorSubmitView = findViewById(R.id.cameraErrorSubmitView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back view counts as a failed check and carries whatever face
                // was last seen.
                FaceManager.getInstance(AppContextHelper.INSTANCE.getActivityContext()).notifyFailed("活体认证失败", threshold, lastFace);
                finish();
            }
        });
        cameraErrorSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the camera-error panel the user can only leave with a failure result.
                finishWithResult();
            }
        });
        finderView.setListener(new FaceFinderView.MeasureListener() {
            @Override
            public void onMeasured() {
                // The finder circle's position is known only after it is measured, so the
                // animation is placed here rather than in initViews.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gifImage.getLayoutParams();
                if (params == null) return;
                // place the action animation below the finder circle
                float circleBottom = finderView.getCircleBottom();
                int screenHeight = AppContextHelper.INSTANCE.getActivityScreenHeight();
                Context context = getBaseContext();
                float density = DensityUtils.INSTANCE.getDensity(context);
                int dp40 = DensityUtils.INSTANCE.dpToPx(context, 40.0F);
                int dp80 = DensityUtils.INSTANCE.dpToPx(context, 80.0F);
                // Dense screens get a smaller extra gap: 30dp above a density of 2.0, 60dp
                // otherwise.
                int extra = density > 2.0f ? DensityUtils.INSTANCE.dpToPx(context, 30.0F) : DensityUtils.INSTANCE.dpToPx(context, 60.0F);
                // Example: screenHeight 2000, circleBottom 900 and density 3 give dp40 = 120, dp80
                // = 240 and extra = 90, so the margin is 2000 - 120 - 900 = 980, then 740, then
                // 650 px.
                params.bottomMargin = screenHeight - dp40 - ((int) circleBottom);
                params.bottomMargin -= dp80;
                params.bottomMargin -= extra;
            }
        });
    }

    public final void startDetection() {
        // Detection starts only when the preview opened; on failure the screen has either finished
        // or shown the error layout.
        if (startPreview()) detectNextAction();
    }

    // each try asks for the next action; the last failed try ends the screen
    private void detectNextAction() {
        // Example: testedNum 4 gives 4 % 3 = 1, so the fifth try asks the user to open the mouth.
        showActionTip(testedNum % 3);
        LivenessDetector.check(previewView, testedNum % 3, this::onDetected);
    }

    private void onDetected(boolean passed, float similarity, Bitmap face) {
        // Drops results that arrive after the screen began closing, so nothing is reported twice.
        if (isFinishing()) return;
        // Kept even when the check failed, so a later failure report still carries a face.
        lastFace = face;
        // Incremented before the limit check: with maxTestingNum 3, the third failure makes
        // testedNum 3, which is not below 3, so finishWithResult runs.
        testedNum++;
        if (passed) {
            FaceManager.getInstance(this).notifyVerified(null, null, similarity, face);
            finish();
        } else if (testedNum < maxTestingNum) {
            detectNextAction();
        } else {
            finishWithResult();
        }
    }

    public boolean startPreview() {
        initSdkHandle();
        try {
            sdkHandle.setZoom(1);
            // A false result closes the screen without any report to FaceManager.
            boolean result = RecordViewHelper.startCameraPreview(sdkHandle, previewView, false, null);
            if (!result) {
                finish();
                return false;
            }
            // Registered only after the preview started; the listener methods below are empty.
            sdkHandle.setVideoRecordListener(this);
            return true;
        } catch (Throwable e) {
            logError("摄像头预览异常:" + e.getMessage());
            // An exception keeps the screen open and shows the error panel, from which
            // cameraErrorSubmitView ends with a failure result.
            cameraErrorLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    // 0: blink, 1: open mouth, 2: shake head
    public final void showActionTip(int code) {
        // The default branch covers any code outside 0 to 2; detectNextAction never passes one,
        // because testedNum only grows from 0.
        switch (code) {
            case 0:
                finderView.setTitle("请眨眼：重复眨眨眼睛");
                SoundPlayer.playSoundThen(R.raw.audio_video_exam_face_zayan, null);
                ImageUtils.Companion.loadImage(gifImage, R.drawable.face_recognition_eye);
                break;
            case 1:
                finderView.setTitle("请张嘴：重复张嘴闭嘴");
                SoundPlayer.playSoundThen(R.raw.audio_video_exam_face_bizui, null);
                ImageUtils.Companion.loadImage(gifImage, R.drawable.face_recognition_mouth);
                break;
            case 2:
                finderView.setTitle("请摇头：重复左右摇头");
                SoundPlayer.playSoundThen(R.raw.audio_video_exam_face_yaotou, null);
                ImageUtils.Companion.loadImage(gifImage, R.drawable.face_recognition_head);
                break;
            default:
                finderView.setTitle("请重试");
                break;
        }
    }

    @Override
    public void onRecordEvent(int i, Bundle bundle) {

    }

    @Override
    public void onRecordProgress(long l) {

    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {

    }

    @Override
    public void finish() {
        // sdkHandle is still null if startPreview never ran, for example after a permission
        // denial.
        if (sdkHandle != null) sdkHandle.release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Failure is reported before the default back handling closes the screen.
        FaceManager.getInstance(AppContextHelper.INSTANCE.getActivityContext()).notifyFailed("活体认证失败", threshold, lastFace);
        super.onBackPressed();
    }

    public final void finishWithResult() {
        // The failure reason and the "scanResult" extra are both "1", and the result code is still
        // RESULT_OK.
        FaceManager.getInstance(AppContextHelper.INSTANCE.getActivityContext()).notifyFailed("1", threshold, lastFace);
        Intent intent = new Intent();
        intent.putExtra("scanResult", "1");
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void logError(String msg) {
    }

    public final void showToast(String text) {
    }
}
