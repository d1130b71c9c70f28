/*
 * Runs a five-step device check screen: compatibility, camera preview, photo capture, microphone
 * and loudspeaker. Only one step's layout is shown at a time, through showCheckStep, which sets
 * currentStep and resets checkState. Each step writes its state code into the shared
 * DeviceCheckResult, persists it with EquipmentCheckDao.updateCheckLog, hides its layout and calls
 * showCheckStep with the next step; the loudspeaker step closes the screen instead.
 * PermissionRequester grant callbacks start the preview, the microphone test or the photo capture,
 * and denial callbacks record state 3. Snapshot upload, photo checking and model collection go to
 * the DeviceCheckTask presenter, and results return through the DeviceCheckListener callbacks.
 */
package cn.seltenix.fenrezo.act.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import androidx.annotation.Nullable;

import audio.AudioCheckHelper;
import audio.MicrophoneChecker;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.MediaUtils;
import com.tencent.VideoSnapshotHandle;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXUgcSdkHandle;

import app.fenrezo.db.EquipmentCheckDao;

import app.exam.support.DeviceChecks;
import app.device.DeviceInfo;

import app.devicecheck.DeviceCheckTask;

import app.debug.BackgroundExecutor;

import app.image.ImageUtils;

import app.log2.ExamBridge;

import devicecheck.DeviceCheckResult;

import app.mvp.MvpActivity;

import permission.PermissionRequester;

import app.picture.PictureSelectHelper;

import app.exam.support.RecordViewHelper;

import app.util.PermissionUtils;


import app.exam.timer.CountDownTimer2;

import app.util.ListUtils;
import app.util.StringUtils;

import cn.seltenix.caagrade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CheckingActivity extends MvpActivity<DeviceCheckTask> implements DeviceCheckTask.DeviceCheckListener {

    /**
     * Request code for the all-files-access settings screen opened in
     * requestStorageManagerPermission; onActivityResult matches on it to either resume the preview
     * or record a permission failure.
     */
    public static final int REQUEST_MANAGE_STORAGE = 1024;
    public TextView microphoneYesButton;
    public ImageView microphoneIcon;
    public View loudspeakerLayout;
    public TextView loudspeakerNoButton;
    public TextView loudspeakerYesButton;
    public TextView loudspeakerResumeButton;
    public TextView loudspeakerHint;
    public View exceptionLayout;
    public TextView exceptionButton;
    /**
     * Holds the per-step state codes and image URLs; the same instance is written to the check log
     * after every step, so earlier results are saved again alongside later ones.
     */
    public DeviceCheckResult checkResult;
    public MicrophoneChecker microphoneChecker;
    public View compatibilityLayout;
    public TextView compatibilityHint;
    /**
     * Set from DeviceInfo.isCompatible at the start of step 1; onCheckResult marks the step passed
     * (4) only when this is true and the presenter reports false.
     */
    public boolean compatibilityReady;
    public View cameraLayout;
    public TextView cameraNoButton;
    public TextView cameraYesButton;
    public TXUgcSdkHandle ugcSdkHandle;
    public TXCloudVideoView cameraPreview;
    public View photographLayout;
    public TextView photographNoButton;
    public TextView photographYesButton;
    public TextView photographGoButton;
    public TextView photographHint;
    public LinearLayout photographButtonLayout;
    public ImageView photographImage;
    public View microphoneLayout;
    public TextView microphoneNoButton;
    /**
     * Time step 1 began; onCheckResult uses it to decide whether to add an extra 500 ms before
     * showing the result.
     */
    public long startTime = 0L;
    /**
     * 编辑检测步骤:1，兼容性检测 2，摄像头检测 3，拍照检测 4，麦克风检测 5，喇叭检测
     */
    public String currentStep = "1";

    /**
     * Read when countDownTimer is built, giving a 3 * 1000 = 3000 ms countdown with 1000 ms ticks.
     */
    public int countdownSeconds = 3;
    public int checkState = 1;// 检测结果: 1，未回写结果 2，异常或不通过 3，权限不通过 4，通过

    /**
     * One timer shared by steps 2, 4 and 5; both callbacks switch on currentStep, so it must be
     * started only after currentStep holds the step whose Yes button it should drive.
     */
    public CountDownTimer2 countDownTimer = new CountDownTimer2(countdownSeconds * 1000,
            1000L, new CountDownTimer2.CountDownListener() {
        @Override
        public void onFinish() {
            // Gives the current step's Yes button its normal label back and makes it clickable;
            // steps 1 and 3 fall to default as they have no countdown.
            switch (currentStep) {
                case "2":
                    cameraYesButton.setText(getString(R.string.checking_hint_camera_yes));
                    cameraYesButton.setEnabled(true);
                    break;
                case "4":
                    microphoneYesButton.setText(getString(R.string.checking_hint_microphone_yes));
                    microphoneYesButton.setEnabled(true);
                    break;
                case "5":
                    loudspeakerYesButton.setText(getString(R.string.checking_hint_loudspeaker_yes));
                    loudspeakerYesButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTick(long secondsUntilFinished) {
            // Shows the reported value plus one, so a tick reporting 2 displays "3秒", and keeps
            // the Yes button disabled until onFinish.
            String buttonText = secondsUntilFinished + 1L + "秒";
            switch (currentStep) {
                case "2":
                    cameraYesButton.setText(buttonText);
                    cameraYesButton.setEnabled(false);
                    break;
                case "4":
                    microphoneYesButton.setText(buttonText);
                    microphoneYesButton.setEnabled(false);
                    break;
                case "5":
                    loudspeakerYesButton.setText(buttonText);
                    loudspeakerYesButton.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.act_check;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.check_compatibility);
    }

    @Override
    @Nullable
    public DeviceCheckTask createPresenter() {
        return new DeviceCheckTask(this, this);
    }

    @Override
    public void initViews() {
        // Each layout reference is stored by the inner assignment, so every child lookup below is
        // scoped to that step's own layout.
        exceptionButton = (TextView) (exceptionLayout = findViewById(R.id.layout_checking_exception))
                .findViewById(R.id.check_error_btn);
        compatibilityHint = (TextView) (compatibilityLayout = findViewById(R.id.layout_checking_compatibility))
                .findViewById(R.id.checking_compatibility_hint);
        cameraPreview = (TXCloudVideoView) (cameraLayout = findViewById(R.id.layout_checking_camera))
                .findViewById(R.id.video_view);
        cameraNoButton = (TextView) cameraLayout.findViewById(R.id.btn_check_camera_no);
        cameraYesButton = (TextView) cameraLayout.findViewById(R.id.btn_check_camera_yes);
        microphoneNoButton = (TextView) (microphoneLayout = findViewById(R.id.layout_checking_microphone))
                .findViewById(R.id.btn_check_microphone_no);
        microphoneYesButton = (TextView) microphoneLayout.findViewById(R.id.btn_check_microphone_yes);
        microphoneIcon = (ImageView) microphoneLayout.findViewById(R.id.iv_checking_microphone);
        loudspeakerNoButton = (TextView) (loudspeakerLayout = findViewById(R.id.layout_checking_loudspeaker))
                .findViewById(R.id.btn_check_loudspeaker_no);
        loudspeakerYesButton = (TextView) loudspeakerLayout.findViewById(R.id.btn_check_loudspeaker_yes);
        loudspeakerResumeButton = (TextView) loudspeakerLayout.findViewById(R.id.btn_check_loudspeaker_resume);
        loudspeakerHint = (TextView) loudspeakerLayout.findViewById(R.id.tv_checking_hint_loudspeaker);
        photographNoButton = (TextView) (photographLayout = findViewById(R.id.layout_checking_photograph))
                .findViewById(R.id.btn_check_photograph_no);
        photographYesButton = (TextView) photographLayout.findViewById(R.id.btn_check_photograph_yes);
        photographGoButton = (TextView) photographLayout.findViewById(R.id.btn_check_photograph_go);
        photographHint = (TextView) photographLayout.findViewById(R.id.tv_checking_hint_photograph);
        photographButtonLayout = (LinearLayout) photographLayout.findViewById(R.id.layout_btn_check_photograph);
        photographImage = (ImageView) photographLayout.findViewById(R.id.img_photograph);
    }

    @Override
    public void initData() {
        // A fresh result object per screen, so every step of this run writes into the same record.
        checkResult = new DeviceCheckResult();
        // Fallback version reported when the package lookup throws; the exception is swallowed so
        // the check still starts.
        int appVersion = 1000;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 16384).versionCode;
        } catch (Exception e) {
        }
        // Logs brand, model, manufacturer and app version before step 1 is shown and the buttons
        // are wired.
        String info = "设备品牌:" + Build.BRAND + ",设备型号:" + Build.MODEL + ",设备认证型号:" + Build.MANUFACTURER + ",APP版本号:" + appVersion;
        ExamBridge.showMessage("开始设备检测：" + info);
        showCheckStep(currentStep);
        bindListeners();
    }

    /**
     * Buttons map to the step-ending methods with 2 for "no" and 4 for "yes", matching the
     * checkState codes; the loudspeaker resume button replays the sample instead of ending the
     * step.
     */
    public final void bindListeners() {
        exceptionButton.setOnClickListener(v -> onExceptionCloseClick(v));
        cameraNoButton.setOnClickListener(v -> onCameraNoClick(v));
        cameraYesButton.setOnClickListener(v -> onCameraYesClick(v));
        microphoneNoButton.setOnClickListener(this::onMicrophoneNoClick);
        microphoneYesButton.setOnClickListener(this::onMicrophoneYesClick);
        loudspeakerNoButton.setOnClickListener(this::onLoudspeakerNoClick);
        loudspeakerYesButton.setOnClickListener(this::onLoudspeakerYesClick);
        loudspeakerResumeButton.setOnClickListener(this::onLoudspeakerResumeClick);
        photographNoButton.setOnClickListener(v -> startPhotographCheck(2));
        photographYesButton.setOnClickListener(v -> startPhotographCheck(4));
        photographGoButton.setOnClickListener(this::onPhotographGoClick);
    }

    private void onExceptionCloseClick(View v) {
        // Closing here runs the cleanup in the overridden finish.
        finish();
    }

    private void onCameraNoClick(View v) {
        startCameraCheck(2);
    }

    private void onCameraYesClick(View v) {
        startCameraCheck(4);
    }

    private void onMicrophoneNoClick(View v) {
        finishMicrophoneCheck(2);
    }

    private void onMicrophoneYesClick(View v) {
        finishMicrophoneCheck(4);
    }

    private void onLoudspeakerNoClick(View v) {
        finishLoudspeakerCheck(2);
    }

    private void onLoudspeakerYesClick(View v) {
        finishLoudspeakerCheck(4);
    }

    private void onLoudspeakerResumeClick(View v) {
        startLoudspeakerCheck();
    }

    private void onPhotographGoClick(View v) {
        requestCameraPermission(v);
    }

    private void requestCameraPermission(View v) {
        // Reveals the photo step's yes/no buttons, then asks for storage plus CAMERA; only on
        // grant is the capture screen opened, and its result arrives in onActivityResult.
        photographButtonLayout.setVisibility(View.VISIBLE);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that would
        // reject add.
        List<String> permissions = new ArrayList<>(Arrays.asList(PermissionUtils.getReadWritePermissionArray()));
        permissions.add("android.permission.CAMERA");
        PermissionRequester.INSTANCE.requestFromActivity(
                permissions.toArray(new String[0]),
                "相机权限、文件读写权限",
                "该功能需要您授权相机权限和存储权限,用于拍照和裁剪图片",
                this::onPermissionGranted
        );
    }

    public final void requestMicrophonePermission() {
        // Grant starts the live microphone test; denial records microphone result 3 and leaves the
        // step on screen, so the user can retry through finishMicrophoneCheck.
        PermissionRequester.INSTANCE.requestFromActivityWithFallback(
                new String[]{"android.permission.RECORD_AUDIO"},
                "录音权限",
                getString(R.string.check_microphone),
                this::startMicrophoneTest,
                this::onMicrophonePermissionDenied
        );
    }

    public final void requestCheckPermissions() {
        // The permission set depends on API level: 33 and up asks for Bluetooth, camera and audio
        // and then checks all-files access; 31 and 32 add the legacy storage permissions; below 31
        // there is no Bluetooth. Each of the three denial handlers records camera result 3.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            PermissionRequester.INSTANCE.requestFromActivityWithFallback(
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                            "android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    "蓝牙权限、相机权限、录音权限、文件读写权限",
                    "蓝牙检测、" + getString(R.string.check_camera) + "和测试视频录制",
                    this::requestStorageManagerPermission,
                    this::onCameraPermissionDeniedApi33
            );
        } else if (sdkInt >= 31) {
            PermissionRequester.INSTANCE.requestFromActivityWithFallback(
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                    "蓝牙权限、相机权限、录音权限、文件读写权限",
                    "蓝牙检测、" + getString(R.string.check_camera) + "和测试视频录制",
                    this::startCameraPreview,
                    this::onCameraPermissionDeniedApi31
            );
        } else {
            PermissionRequester.INSTANCE.requestFromActivityWithFallback(
                    new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                    "相机权限、录音权限、文件读写权限",
                    getString(R.string.check_camera) + "和测试视频录制",
                    this::startCameraPreview,
                    this::onCameraPermissionDenied
            );
        }
    }

    public final void requestStorageManagerPermission() {
        // On 33 and up without all-files access, opens the system settings page for this package
        // and waits for onActivityResult; otherwise the preview starts at once.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_MANAGE_STORAGE);
            } else {
                startCameraPreview();
            }
        } else {
            startCameraPreview();
        }
    }

    private void onCameraPermissionDeniedApi33() {
        // Marks a camera permission failure (3) and persists it; the camera step stays visible so
        // the user can answer again.
        checkState = 3;
        checkResult.setCameraResult(3);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }

    private void onCameraPermissionDeniedApi31() {
        checkState = 3;
        checkResult.setCameraResult(3);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }

    private void onCameraPermissionDenied() {
        checkState = 3;
        checkResult.setCameraResult(3);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }

    private void onMicrophonePermissionDenied() {
        checkState = 3;
        checkResult.setMicrophoneResult(3);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }

    private void onPermissionGranted() {
        // Opens the capture screen once camera and storage access are granted.
        PictureSelectHelper.INSTANCE.openCameraWithPermission(this);
    }

    public final void startMicrophoneTest() {
        // Returns without starting when the external storage state is not "mounted", so the
        // microphone icon never reacts in that case.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return;
        }

        // Created once and reused when permission is granted again after a retry.
        if (microphoneChecker == null) {
            microphoneChecker = new MicrophoneChecker();
        }

        // Each reported volume becomes a microphone icon frame, see loadMicrophoneIcon.
        microphoneChecker.setVolumeListener(volume -> {
            loadMicrophoneIcon(volume);
        });
        microphoneChecker.start();
    }

    public final void prepareCameraCapture() {
        // 拍照检测由用户点击按钮触发，进入该步骤时无需预处理
    }

    @Override
    public void onCheckFinished(String localPath, String imageUrl) {
        Log.d("checking", "拍照检测-图片: " + imageUrl);
        checkResult.setPhotoImageUrl(imageUrl);
        if (!StringUtils.isBlank(localPath)) {
            MediaUtils.deleteUri(this, localPath);
        }
    }

    public final void startCameraPreview() {
        // The handle is obtained or reused through AudioCheckHelper, its errors go to
        // onDeviceCheckError, and a snapshot is posted 500 ms after the preview starts on the
        // current thread's looper.
        ugcSdkHandle = AudioCheckHelper.obtainHandle(ugcSdkHandle);
        ugcSdkHandle.setErrorListener((result, code, msg) -> {
            onDeviceCheckError(result, code, msg);
        });
        RecordViewHelper.startCameraPreview(this.ugcSdkHandle, this.cameraPreview, false, null);
        new Handler(Looper.myLooper()).postDelayed(() -> {
            takeSnapshot();
        }, 500L);
    }

    private void takeSnapshot() {
        // Returns when finish or startCameraCheck has already released and nulled the handle
        // during the 500 ms delay.
        VideoSnapshotHandle handle = this.ugcSdkHandle;
        if (handle == null) {
            return;
        }
        handle.snapshot(this::onSnapshotTaken);
    }

    private void onSnapshotTaken(Bitmap bitmap) {
        // A null bitmap only logs a message; a real one is handed to the presenter on
        // BackgroundExecutor rather than on the main thread.
        if (bitmap == null) {
            ExamBridge.showMessage("设备检测时截图失败");
            return;
        }
        BackgroundExecutor.execute(() -> uploadSnapshot(bitmap));
    }

    private void uploadSnapshot(Bitmap bitmap) {
        getPresenter().uploadSnapshot0(bitmap);
    }

    @Override
    public void onVideoChecked(String imageUrl) {
        ExamBridge.showMessage("摄像头检测-图片: " + imageUrl);
        checkResult.setCameraImageUrl(imageUrl);
    }

    /**
     * Error listener of the video handle: logs code and message and records camera result 2
     * (abnormal), leaving the step open for the user.
     */
    private void onDeviceCheckError(boolean result, String code, String msg) {
        ExamBridge.showMessage("设备检测:" + "code:" + code + "," + msg);
        checkState = 2;
        checkResult.setCameraResult(2);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }

    @Override
    public void onCheckResult(boolean flag) {
        if (compatibilityReady && !flag) {
            checkState = 4;
        }

        // Math.abs turns a negative difference into a positive one; both branches end in
        // delayCompatibilityResult(false), only the timing differs.
        if (Math.abs(System.currentTimeMillis() - startTime) < 2000L) {
            // The no-argument Handler binds to the calling thread's looper, so this callback must
            // arrive on a thread that has one.
            new Handler().postDelayed(this::retryCompatibilityCheck, 500L);
        } else {
            delayCompatibilityResult(false);
        }

        checkResult.setCompatibilityResult(checkState);
        EquipmentCheckDao.updateCheckLog(checkResult);
    }


    private void retryCompatibilityCheck() {
        delayCompatibilityResult(false);
    }

    //延迟展示兼容性检测结果
    public final void delayCompatibilityResult(Boolean flag) {
        // false shows 100% and, one second later, the verdict in onCompatibilityFailed, which
        // calls back with true; true waits another second before onCompatibilityPassed advances or
        // closes. A null Boolean would throw when unboxed here.
        if (!flag) {
            compatibilityHint.setText(String.format(getString(R.string.checking_hint_compatibility), "100%"));
            new Handler().postDelayed(this::onCompatibilityFailed, 1000L);
        } else {
            new Handler().postDelayed(this::onCompatibilityPassed, 1000L);
        }
    }

    /**
     * Runs for both outcomes: when checkState is not 4 it swaps in the exception layout, otherwise
     * it shows the second compatibility hint; either way it schedules the final
     * onCompatibilityPassed step.
     */
    private void onCompatibilityFailed() {
        if (checkState != 4) {
            compatibilityLayout.setVisibility(View.GONE);
            exceptionLayout.setVisibility(View.VISIBLE);
        } else {
            compatibilityHint.setText(getString(R.string.checking_hint_compatibility_02));
        }
        delayCompatibilityResult(true);
    }

    public final void showCheckStep(String nextStep) {
        // Resets checkState to 1 (not yet written) so a step never starts with the previous step's
        // code; the caller must hide the previous layout, since only the new one is made visible
        // here.
        checkState = 1;
        currentStep = nextStep;
        switch (nextStep) {
            case "1":
                compatibilityLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_compatibility));
                startCompatibilityCheck();
                break;
            case "2":
                cameraLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_camera));
                countdownSeconds = 3;
                // Steps 2, 4 and 5 restart the shared timer before asking for permissions or
                // playing audio; unknown step values do nothing.
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                requestCheckPermissions();
                break;
            case "3":
                photographLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_photograph));
                prepareCameraCapture();
                break;
            case "4":
                microphoneLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_microphone));
                countdownSeconds = 3;
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                requestMicrophonePermission();
                break;
            case "5":
                loudspeakerLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_loudspeaker));
                countdownSeconds = 3;
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                startLoudspeakerCheck();
                break;
            default:
                break;
        }

    }

    public final void startCompatibilityCheck() {
        // checkState becomes 2 up front, so step 1 counts as failed unless onCheckResult upgrades
        // it to 4; the presenter then collects the phone model.
        startTime = System.currentTimeMillis();
        checkState = 2;
        compatibilityHint.setText(String.format(getString(R.string.checking_hint_compatibility), "50%"));
        compatibilityReady = DeviceInfo.isCompatible();
        getPresenter().collectPhoneModel();
    }

    /**
     * 兼容性检测结束：通过则进入摄像头检测，否则退出
     */
    private void onCompatibilityPassed() {
        // The layout is hidden on both paths; with anything but 4 the message is logged and the
        // screen closes, so later steps never run.
        compatibilityLayout.setVisibility(View.GONE);
        if (checkState != 4) {
            ExamBridge.showMessage("设备检测：兼容性检测不通过。");
            finish();
            return;
        }
        currentStep = "2";
        showCheckStep(currentStep);
    }

    public void onCameraCheckFailedWithExit() {
        // One-button dialog whose confirmation closes the screen.
        DialogUtils2.INSTANCE.showRogerDialog("摄像头检测失败", this::finish);
    }

    public final void startCameraCheck(int state) {
        // state is 2 for "no" and 4 for "yes". Below API 33 storage read access is required too;
        // when anything is missing the click records nothing and the permissions are requested
        // again. On success the video handle is released and nulled, which also makes a pending
        // takeSnapshot return early.
        boolean cameraGranted = DeviceChecks.hasCameraPermission();
        boolean storageReadGranted = true;
        if (Build.VERSION.SDK_INT < 33) {
            storageReadGranted = DeviceChecks.hasStorageReadPermission();
            DeviceChecks.hasStorageWritePermission();
        }
        if (cameraGranted && storageReadGranted) {
            this.checkState = state;
            TXUgcSdkHandle handle = this.ugcSdkHandle;
            if (handle != null) {
                AudioCheckHelper.releaseHandle(handle);
                this.ugcSdkHandle = null;
            }

            this.checkResult.setCameraResult(state);
            EquipmentCheckDao.updateCheckLog(checkResult);
            cameraLayout.setVisibility(View.GONE);
            currentStep = "3";
            showCheckStep(currentStep);
        } else {
            requestCheckPermissions();
        }
    }

    public final void startPhotographCheck(int state) {
        // "yes" is refused with a hint until a photo path or URL has been stored; "no" needs no
        // photo.
        if (state == 4 && StringUtils.isBlank(checkResult.getPhotoImageUrl())) {
            DialogUtils2.INSTANCE.showDefaultMessage(getString(R.string.checking_hint_photograph_go_hint));
            return;
        }

        boolean cameraGranted = DeviceChecks.hasCameraPermission();
        boolean storageReadGranted = true;
        boolean storageWriteGranted = true;
        if (Build.VERSION.SDK_INT < 33) {
            storageReadGranted = DeviceChecks.hasStorageReadPermission();
            storageWriteGranted = DeviceChecks.hasStorageWritePermission();
        }
        // Below 33 both storage read and write are required. When a permission is missing, only
        // CAMERA is requested and with no grant callback, so the user must tap again to advance.
        if (cameraGranted && storageReadGranted && storageWriteGranted) {
            this.checkState = state;
            this.checkResult.setPhotographResult(state);
            EquipmentCheckDao.updateCheckLog(checkResult);
            photographLayout.setVisibility(View.GONE);
            currentStep = "4";
            showCheckStep(currentStep);
        } else {
            PermissionRequester.INSTANCE.requestFromActivity(
                    new String[]{"android.permission.CAMERA"},
                    "相机权限,SD卡写权限",
                    "该功能需要您授权相机权限和存储权限,用于拍照和裁剪图片",
                    null
            );
        }
    }

    public final void finishMicrophoneCheck(int state) {
        // Without audio permission the prompt is shown again and no result is recorded; otherwise
        // the live checker is stopped before step 5 starts playing sound.
        if (DeviceChecks.hasAudioPermission()) {
            this.checkState = state;
            if (microphoneChecker != null) {
                microphoneChecker.stop();
            }
            this.checkResult.setMicrophoneResult(state);
            EquipmentCheckDao.updateCheckLog(checkResult);
            microphoneLayout.setVisibility(View.GONE);
            currentStep = "5";
            showCheckStep(currentStep);
        } else {
            requestMicrophonePermission();
        }
    }

    public final void finishLoudspeakerCheck(int state) {
        // Last step: records the answer, stops audio checks and playback, and closes the screen;
        // no permission check is made here.
        this.checkState = state;
        AudioCheckHelper.stopAllChecks();
        this.checkResult.setLoudspeakerResult(state);
        EquipmentCheckDao.updateCheckLog(checkResult);
        loudspeakerLayout.setVisibility(View.GONE);
        AudioCheckHelper.stopAudioPlayback();
        finish();
    }

    public final void startLoudspeakerCheck() {
        // Called when step 5 is entered and by the resume button, so the sample can be replayed;
        // flag 0 selects the legacy HTML parsing mode.
        loudspeakerHint.setText(Html.fromHtml(getString(R.string.checking_hint_loudspeaker), 0));
        AudioCheckHelper.playRawAudio(R.raw.audio_video_check);
    }

    private void loadMicrophoneIcon(int index) {
        // Builds a mipmap name from the volume, e.g. 3 gives ic_checking_microphone_3;
        // getIdentifier returns 0 when no such resource exists.
        int identifier = getResources().getIdentifier("ic_checking_microphone_" + index, "mipmap", getPackageName());
        microphoneIcon.setImageResource(identifier);
    }

    @Override
    public void finish() {
        // Releases everything a step may have started, each guarded by a null check, because the
        // screen can close from several steps: the exception button, failed compatibility, the
        // camera failure dialog or the loudspeaker answer. Nulling the handle makes a pending
        // takeSnapshot return early.
        TXUgcSdkHandle handle = this.ugcSdkHandle;
        if (handle != null) {
            AudioCheckHelper.releaseHandle(handle);
            this.ugcSdkHandle = null;
        }
        TXCloudVideoView preview = this.cameraPreview;
        if (preview != null) {
            RecordViewHelper.releasePreview(preview);
            this.cameraPreview = null;
        }
        // CountDownTimer2 is a subtype of the platform CountDownTimer, as this assignment shows,
        // so cancel is called through the platform type.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        if (microphoneChecker != null) {
            microphoneChecker.stop();
        }
        AudioCheckHelper.stopAllChecks();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles two results: the all-files-access screen, checked again with
        // isExternalStorageManager, which exists from API 30, and the photo capture.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_MANAGE_STORAGE && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                startCameraPreview();
            } else {
                DialogUtils2.INSTANCE.showDefaultMessage("授权失败");
                checkState = 3;
                checkResult.setCameraResult(3);
                EquipmentCheckDao.updateCheckLog(checkResult);
            }
            return;
        }
        // The capture result is accepted only while step 3 is current; an empty selection or a
        // null first item is ignored.
        if (requestCode == 909 && Objects.equals(currentStep, "3")) {
            Log.d("CustomCamera", "耗时间：onActivityResult 拍照回调");
            List<LocalMedia> list = PictureSelector.obtainSelectorList(intent);
            if (ListUtils.isListEmpty(list)) {
                return;
            }
            LocalMedia media = list.get(0);
            if (media == null) {
                return;
            }
            String imagePath;
            // Path choice by flags: cropped and not compressed uses the crop path, neither cropped
            // nor compressed uses the real path, and any compressed file uses the compressed path;
            // e.g. isCut false and isCompressed true falls through to getCompressPath.
            if (media.isCut() && !media.isCompressed()) {
                imagePath = media.getCutPath();
            } else if (!media.isCompressed() && (!media.isCut() || !media.isCompressed())) {
                imagePath = media.getRealPath();
            } else {
                imagePath = media.getCompressPath();
            }
            // The photo URL field holds this local path until onCheckFinished overwrites it with
            // the uploaded URL.
            checkResult.setPhotoImageUrl(imagePath);
            photographImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Clears the placeholder background so the loaded photo shows on a transparent view.
            photographImage.setBackgroundColor(app.util.AppContextHelper.INSTANCE.getColorCompat(android.R.color.transparent));
            ImageUtils.Companion.loadImage(photographImage, imagePath);
            photographHint.setVisibility(View.VISIBLE);
            getPresenter().checkDevice(imagePath);
        }
    }
}
