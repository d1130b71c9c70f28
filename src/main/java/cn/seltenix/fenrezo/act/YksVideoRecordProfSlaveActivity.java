/*
 * Drives the secondary camera position of a continuous exam recording: after the exam model loads
 * and camera, audio and storage permissions are granted, it starts the preview, the recorder and
 * an exam-length countdown. onRecordProgress runs per recorded second to update the elapsed
 * display, reveal the stop button, warn near the exam end and cut segments. A finished segment
 * goes from onRecordStateChanged to onSegmentFinished on a background thread, then to
 * finishSegment on the main thread, which either opens the next segment record or leaves the page.
 * Fields such as recording, recordSeconds, addRecordedTime, startVideoTime and the recordManager
 * flags are shared by all these paths, and finish() marks terminating so release runs once.
 */
package cn.seltenix.fenrezo.act;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.activity.ActivityHolder;

import androidx.annotation.NonNull;

import app.sdk.AudioConfig;

import app.mvp.BaseActivity;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.debug.BackgroundExecutor;
import app.debug.DebugConfig;

import app.exam.support.ExamSessionHelper;
import app.exam.support.ExamSnapshot;
import app.exam.support.RecordDataStore;
import app.exam.support.RecordViewHelper;

import examrecord.ExamRecordActivity;

import permission.PermissionRequester;

import app.util.PermissionUtils;

import cn.seltenix.caagrade.R;

import app.exam.timer.CountDownTimer2;

import app.util.AppContextHelper;
import app.util.ClickGuard;
import app.util.DateUtils2;
import app.util.StringUtils;

import app.exam.video.ExamVideoFiles;

import java.util.ArrayList;
import java.util.Arrays;

public class YksVideoRecordProfSlaveActivity extends ExamRecordActivity {

    public Button stopRecordBtn;
    public String filePath = null;
    public TextView pauseRecordBtn, timeView, endTimeView;
    public View timeLayout;
    public CountDownTimer2 countDownTimer;
    /**
     * Seconds from earlier runs that ended through stopRecordWithCallback; onRecordProgress adds
     * it to the current position for the elapsed-time label.
     */
    public long addRecordedTime = 0;
    /**
     * Offset added to the recorder's reported seconds to get the exam-wide position;
     * handleSegmentBoundary sets it to one past each cut point.
     */
    public long startVideoTime = 0;
    public boolean fenreZoMode = false;

    /**
     * Empty: this screen has no preview preparation step.
     */
    public void onPreparePreview() {
        // no-op
    }

    /**
     * 标准布局
     */
    @Override
    public int getLayoutId() {
        // Runs each time the layout id is requested, so the window flags are in place before the
        // layout is inflated.
        AppContextHelper.instance.applyWindowFlags(this);
        return R.layout.act_fenrezo_record_prof_slave;
    }

    /**
     * 标准标题
     */
    @Override
    public String getTitleText() {
        return "辅机-一镜到底";
    }

    /**
     * Returns false for every value of secs.
     */
    public boolean canProceed(long secs) {
        return false;
    }

    public void onDeviceStateChanged(boolean oldState, boolean newState) {
    }

    @Override
    public void initData() {
        // initFromIntent fills examModel; without it the page cannot run, so it closes at once.
        initFromIntent();
        FenreZoConfig examModel = this.examModel;
        if (examModel == null) {
            finish();
            return;
        }
        examModel.setFenreZoFlag(1);
        fenreZoMode = true;
        // Minimum length of 2, compared against recordSeconds when either button is clicked.
        this.examModel.setMinLength(2);
        // resetRecordViews touches pauseRecordBtn and timeLayout, so the views from initViews must
        // already be bound.
        resetRecordViews();
        enterFormalStage();
        applyActivityConfig();
        // 存储权限外加相机、录音权限
        String[] storagePermissions = PermissionUtils.getReadWritePermissionArray();
        // Copies into a mutable list because Arrays.asList is fixed-size and camera and microphone
        // permissions must be appended.
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(storagePermissions));
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.RECORD_AUDIO");
        PermissionRequester.INSTANCE.requestFromActivityWithFallback(
            permissions.toArray(new String[0]),
            "相机、录音和SD卡读写权限",
            "进行语音及视频录制及文件存储读写",
            () -> beginRecordingWithCallback(),
            () -> {
                // On denial, the error is logged and the only dialog action closes the page.
                logRecordError("相机、录音、SD卡读取权限申请失败");
                DialogUtils2.instance.showRogerDialog("相机、录音、SD卡读取权限申请失败", () -> finish());
            });
    }

    @Override
    public void initViews() {
        previewView = findViewById(R.id.video_view);
        pauseRecordBtn = findViewById(R.id.pauseRecordBtn);
        timeLayout = findViewById(R.id.timeLayout);
        timeView = findViewById(R.id.time);
        endTimeView = findViewById(R.id.recordEndTime);
        stopRecordBtn = findViewById(R.id.stopRecordBtn);
        // Only these two ids are registered; onViewClickListener branches on exactly these two.
        setClickIds(
            R.id.pauseRecordBtn,
            R.id.stopRecordBtn);
    }

    /**
     * 关闭页面
     */
    @Override
    public void finish() {
        // A repeat call only closes the page again, so releaseAllResources runs at most once per
        // close.
        if (isTerminating()) {
            super.finish();
            return;
        }
        // 先标记释放状态
        setTerminating(true);
        // 1、先将页面结束
        super.finish();
        logRecordMessage("一镜到底录制页面关闭");
        // 2、释放SDK相关资源
        releaseAllResources();
    }

    @Override
    public void onRecordProgress(long time) {
        // Milliseconds become whole seconds, and repeated reports inside one second return early:
        // 1500 and 1999 both give 1.
        long recordedSec = time / 1000;
        if (recordSeconds == recordedSec) {
            return;
        }
        recordSeconds = recordedSec;
        // Once recordSeconds is above AudioConfig's timeoutMillis value, the rest of the handler
        // is skipped.
        if (recordSeconds > AudioConfig.getInstance().timeoutMillis) {
            return;
        }

        // Example: startVideoTime 301 and a report of 5 s give videoSeconds 306; the label also
        // adds addRecordedTime.
        long videoSeconds = startVideoTime + recordedSec;

        timeView.setText("已录制：" + DateUtils2.formatDuration(addRecordedTime + videoSeconds, true));
        Integer showStopBtnTime = examModel.getStopBtnShowTime();
        // startHeartbeat hides the stop button when this time is set, and it reappears here once
        // the position reaches it.
        if (showStopBtnTime != null && showStopBtnTime > 0 && videoSeconds >= showStopBtnTime) {
            stopRecordBtn.setVisibility(View.VISIBLE);
        }
        // When the device check fails, the end warning, rate, disk, segment and end checks are all
        // skipped for this second.
        if (!checkDeviceReady(videoSeconds)) {
            return;
        }

        long stuExamTime = examModel.getStuExamTime();

        // Equality fires on one exact second: with stuExamTime 600 the save tip shows at 598, and
        // not at all if that second is never reported.
        if (videoSeconds == stuExamTime - 2) {
            // 录制到达结束时间
            logRecordMessage("录制停止[达时间限制],时长:" + stuExamTime);
            showSaveVideoTip();
        }

        checkRecordRate(videoSeconds, null, null);

        checkDiskSpace(videoSeconds);

        recordManager.updateRecordedTime(videoSeconds);

        boolean isAllRecordEnd = videoSeconds >= stuExamTime;

        // In segment mode cuts happen on boundaries; otherwise the single recording is paused once
        // at the exam end and reported as the final part.
        if (recordManager.isSegmentMode()) {
            handleSegmentBoundary(videoSeconds);
        } else {
            if (videoSeconds > 0 && isAllRecordEnd) {
                pauseRecord("整段录制时", () -> onRecordStateChanged(false, isAllRecordEnd));
            }
        }

        checkRecordEnd(videoSeconds);
    }

    /**
     * Cuts when the position is a multiple of segmentTime or has reached the exam length. Example:
     * segmentTime 300 and stuExamTime 900 cut at 300 and 600, and at 900 the cut is marked last. A
     * segmentTime of 0 disables periodic cuts.
     */
    public final void handleSegmentBoundary(long videoSeconds) {
        long segmentTime = examModel.getSegmentTime();
        boolean shouldSegment = segmentTime > 0 && (videoSeconds % segmentTime == 0);
        long stuExamTime = examModel.getStuExamTime();
        boolean isLastSegment = stuExamTime > 0 && videoSeconds >= stuExamTime;
        if (videoSeconds <= 0 || (!shouldSegment && !isLastSegment)) {
            return;
        }
        logRecordInfo(new StringBuilder("视频分段录制完成,录制总时长:").append(videoSeconds).append("s,考试时长:")
                .append(stuExamTime).append(",最后一段:").append(isLastSegment).toString());
        // The next segment's positions start one second past this cut.
        startVideoTime = videoSeconds + 1;
        pauseSegmentRecord("一镜到底", isLastSegment);
    }

    /**
     * Runs on the main thread; if the page is not leaving, the next segment record is saved only
     * for an automatic cut, not at the end, on manual stop or while paused.
     */
    private void finishSegment(String videoPath, boolean isAllRecordEnd, boolean manualStop) {
        if (tryFinishAfterSave(videoPath, isAllRecordEnd)) {
            return;
        }
        if (!isAllRecordEnd && !manualStop && recordManager != null && !recordManager.isPaused()) {
            saveRecordFile();
        }
    }

    /**
     * Returns false only in segment mode with no end, manual stop, external interrupt or onStop
     * flag, meaning more segments follow; in whole-recording mode it always exits.
     */
    public final boolean tryFinishAfterSave(String videoPath, boolean isAllRecordEnd) {
        if (recordManager.isSegmentMode() && !isAllRecordEnd && !recordManager.isManualStop()
            && !recordManager.isExternalInterrupt()
            && !recordStopped) {
            return false;
        }
        logRecordInfo("saveVideo完成,开始finish页面");
        exitActivity();
        return true;
    }

    public final void saveRecordFile() {
        // beginRecording reads examModel.getFileName right after this call, so the name must be
        // set before recording starts.
        String fileName = ExamVideoFiles.nextSubVideoName(examModel);
        examModel.setFileName(fileName);
        saveRecordData(1, false);
        if (examModel.isSnapshot()) {
            ExamSnapshot.takeUgcSnapshot(recordHandle, examModel, false);
        }
        recordManager.onSegmentSaved();
    }

    /**
     * 收到结束录制/上传视频通知,业务模式[一镜到底-一直录"isAllRecordEnd==true""]
     */
    public final void onSegmentFinished(String videoPath, boolean manualStop, boolean isAllRecordEnd) {
        if (StringUtils.isBlank(videoPath)) {
            return;
        }

        // Data is saved before the pause check, so a paused segment is still recorded, but neither
        // exits nor opens a new segment.
        boolean result = saveRecordData(2, false);

        filePath = videoPath;
        RecordDataStore manager = recordManager;
        if (manager.isPaused()) {
            logRecordInfo("一镜到底的模式暂停");
            return;
        }

        logRecordInfo("segmentRecord:" + manager.isSegmentMode() + ";isAllRecordEnd:"
            + isAllRecordEnd + ";manualStop:"
            + manager.isManualStop() + ";interruptStop:"
            + manager.isExternalInterrupt()
            + ";activityIsStop:" + recordStopped
            + ";result:" + result);

        // Exit and the next-segment save touch UI and activity state, so they are posted to the
        // main thread.
        AppContextHelper.instance.runOnMainThread(() -> finishSegment(videoPath, isAllRecordEnd, manualStop));
    }

    public final void exitActivity() {
        // Skips the dialog and result work when finish has already started.
        if (isTerminating()) {
            return;
        }
        DialogUtils2.instance.dismissCurrentDialog();
        // The result is set before finish so it is in place when the page closes.
        setFinishResult(null);
        finish();
    }

    @Override
    public void onHeadsetChanged(boolean isOldHeadsetIn, final boolean isHeadsetIn) {
        // Only a plug-in with device checking enabled stops recording; marking manual stop makes
        // tryFinishAfterSave leave the page after saving.
        if (isHeadsetIn && examModel != null && examModel.isDeviceCheck()) {
            examModel.setHeadset(true);
            recordManager.setManualStop(true);
            stopRecordWithReason(false, "连接外部设备导致录制停止");
        }
    }

    @Override
    public void showMessage(String msg) {
        if (!recording) {
            return;
        }
        if (!recordManager.isManualStop()) {
            recordManager.setManualStop(true);
        }
        showSaveVideoTip();
        stopRecordWithReason(true, msg);
    }

    @Override
    public void onBeforeSave() {
        // Takes the snapshot with flag true here, while saveRecordFile passes false.
        if (!examModel.isSnapshot()) {
            return;
        }
        ExamSnapshot.takeUgcSnapshot(recordHandle, examModel, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview stops on every onStop, even during termination.
        super.stopCameraPreview();
        if (isTerminating()) {
            return;
        }
        if (recordHandle != null && recording) {
            try {
                // recordStopped makes tryFinishAfterSave exit once the interrupted segment is
                // saved.
                recordStopped = true;
                stopRecordWithReason(false, null);
            } catch (Throwable e) {
                if (DebugConfig.debugMode) {
                    DialogUtils2.instance.showRogerDialog("onStop方法中stopRecord异常", () -> super.finish());
                } else {
                    logRecordMessage("即将停止录制异常");
                    // super.finish skips this class's finish, so releaseAllResources is not called
                    // on this path.
                    super.finish();
                }
            }
        } else {
            logRecordMessage("进入非录制状态");
            try {
                // Closes only if this screen is still the foreground activity and alive; a null or
                // non-BaseActivity current activity throws and lands in the catch log.
                BaseActivity currentAct = (BaseActivity) AppContextHelper.instance.getCurrentActivity();
                boolean actExist = ActivityHolder.instance.isActivityAlive(currentAct);
                if (currentAct instanceof YksVideoRecordProfSlaveActivity && actExist) {
                    super.finish();
                } else {
                    logRecordInfo("一镜到底页面未退出:"
                        + currentAct.getClass().getName()
                        + ",actExist:" + actExist);
                }
            } catch (Throwable e) {
                logRecordInfo("一镜到底页面未退出,error:" + e.getMessage());
            }
        }
    }

    @Override
    public void startHeartbeat() {
        // Called once recording has actually begun, so the controls and deadline label appear only
        // then.
        recording = true;
        pauseRecordBtn.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        endTimeView.setText(examModel.getVideoUploadEndTimeStr());
        Integer showStopBtnTime = examModel.getStopBtnShowTime();
        if (showStopBtnTime != null && showStopBtnTime > 0) {
            stopRecordBtn.setVisibility(View.GONE);
        }
        // 考试定时任务检查
        scheduleTaskCheck();
        // 心跳包
        saveRecordData(1, true);
    }

    @Override
    public void onRecordStateChanged(boolean manualStop, boolean isAllRecordEnd) {
        // A null segment path means no segment to finish, so no save or exit follows.
        final String path = recordManager.getSegmentPath();
        if (path == null) {
            return;
        }

        BackgroundExecutor.execute(() -> onSegmentFinished(path, manualStop, isAllRecordEnd));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 辅机一镜到底不做主辅机通话检测(checkRecordRate传入的回调为null),结果无需处理
     */
    @Override
    public void onDone(boolean success, boolean result) {
    }

    @Override
    public void onViewClickListener(@NonNull View view) {
        super.onViewClickListener(view);

        // The base handler runs before the fast-click guard.
        if (ClickGuard.instance.isFastClick(view)) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.pauseRecordBtn) {
            // Both buttons stay disabled until a check fails, the flow callback answers, or
            // beginRecording re-enables them after 500 ms.
            pauseRecordBtn.setEnabled(false);
            stopRecordBtn.setEnabled(false);
            if (!recording) {
                beginRecording(1);
                return;
            }

            Integer minLength = examModel.getMinLength();
            if (minLength != null && minLength > 0 && recordSeconds < minLength) {
                DialogUtils2.instance.showDefaultMessage("小于最小录制时长");
                pauseRecordBtn.setEnabled(true);
                stopRecordBtn.setEnabled(true);
                return;
            }

            // 主机位正在录制不能点击
            if (examModel.isTrtc() && trtcRoom != null && trtcRoom.isRecordingBlocked(examModel.getCheckRecordRate())) {
                DialogUtils2.instance.showSimpleDialog("主机位还在录制视频，不能进行辅机位暂停录制和结束录制的操作！");
                pauseRecordBtn.setEnabled(true);
                stopRecordBtn.setEnabled(true);
                return;
            }
            DialogUtils2.instance.showProgressWithMessage("正在处理...");
            ExamSessionHelper.ExamFlowCallback flowCallback = new ExamSessionHelper.ExamFlowCallback() {
                private void resetAfterCancel() {
                    ExamSessionHelper.reportInitialStatus(examModel);
                    DialogUtils2.instance.dismissCurrentDialog();
                    pauseRecordBtn.setEnabled(true);
                    stopRecordBtn.setEnabled(true);
                }

                @Override
                public void onIdle() {
                    pauseRecordBtn.setEnabled(true);
                    stopRecordBtn.setEnabled(true);
                }

                @Override
                public void onResult(boolean canPause, boolean useProgressDialog) {
                    // A true canPause here means the host is still recording, so the pause is
                    // refused with the same message.
                    if (canPause) {
                        pauseRecordBtn.setEnabled(true);
                        stopRecordBtn.setEnabled(true);
                        DialogUtils2.instance.showSimpleDialog("主机位还在录制视频，不能进行辅机位暂停录制和结束录制的操作！");
                        return;
                    }
                    // 暂停录制
                    if (recording) {
                        // The label turns to resume and the paused flag is set before stopping, so
                        // onSegmentFinished sees the pause and does not exit.
                        pauseRecordBtn.setText("继续录制");
                        recordManager.setPaused(true);
                        if (trtcRoom != null) {
                            trtcRoom.pauseRoom();
                        }
                        // resetAfterCancel runs on the main thread after the stop, re-reporting
                        // status and re-enabling the buttons.
                        stopRecordWithCallback("手动点击暂停录制", () -> resetAfterCancel());
                    } else {
                        beginRecording(2);
                    }
                }
            };
            ExamSessionHelper.buildBreakParams(2, 1, false, examModel, flowCallback);
        } else if (viewId == R.id.stopRecordBtn) {

            Integer minLength = examModel.getMinLength();
            // Unlike the pause branch, the buttons stay enabled when the minimum length is not
            // met.
            if (minLength != null && minLength > 0 && recordSeconds < minLength) {
                DialogUtils2.instance.showDefaultMessage("小于最小录制时长");
                return;
            }

            DialogUtils2.instance.showProgressWithMessage("正在处理...");
            pauseRecordBtn.setEnabled(false);
            stopRecordBtn.setEnabled(false);
            // 主机位正在录制不能点击
            if (examModel.isTrtc() && trtcRoom != null && trtcRoom.isRecordingBlocked(examModel.getCheckRecordRate())) {
                DialogUtils2.instance.dismissCurrentDialog();
                DialogUtils2.instance.showSimpleDialog("主机位还在录制视频，不能进行辅机位暂停录制和结束录制的操作！");
                pauseRecordBtn.setEnabled(true);
                stopRecordBtn.setEnabled(true);
                return;
            }
            ExamSessionHelper.ExamFlowCallback flowCallback = new ExamSessionHelper.ExamFlowCallback() {
                @Override
                public void onIdle() {
                    pauseRecordBtn.setEnabled(true);
                    stopRecordBtn.setEnabled(true);
                }

                @Override
                public void onResult(boolean canPause, boolean useProgressDialog) {
                    pauseRecordBtn.setEnabled(true);
                    stopRecordBtn.setEnabled(true);
                    if (canPause) {
                        DialogUtils2.instance.showSimpleDialog("主机位还在录制视频，不能进行辅机位暂停录制和结束录制的操作！");
                        return;
                    }
                    if (recording) {
                        Runnable positiveAction = () -> {
                            // Clears pause and marks completion before showMessage, so the saved
                            // segment leads tryFinishAfterSave to exit through the manual-stop
                            // flag.
                            recordManager.setPaused(false);
                            recordManager.setRecordComplete(true);
                            showMessage("手动点击了停止录制退出");
                        };
                        DialogUtils2.instance.showDualRunnableDialog(
                            "提示",
                            examModel.getSlaveStopTip(),
                            "取消",
                            "确定",
                            null,
                            positiveAction);
                    } else if (recordManager.isPaused()) {
                        Runnable positiveAction = () -> {
                            logRecordInfo("暂停录制情况下点击停止录制，开始finish页面");
                            // While paused nothing is recording, so the page closes directly after
                            // confirmation.
                            exitActivity();
                        };
                        DialogUtils2.instance.showDualRunnableDialog(
                            "提示",
                            examModel.getSlaveStopTip(),
                            "取消",
                            "确定",
                            null,
                            positiveAction);
                    } else {
                        // Neither recording nor paused: exit without asking.
                        exitActivity();
                    }
                }
            };
            ExamSessionHelper.buildBreakParams(2, 1, false, examModel, flowCallback);
        }
    }

    /**
     * 开始（或继续）录制新的一段视频
     */
    public final void beginRecording(int slaveIsRecordLoc) {
        // recording is set first so progress and stop handlers treat the new segment as live.
        recording = true;
        // 保存新的录制信息，新分段的视频名称、录制类型等
        saveRecordFile();
        // 进入考试状态，开始录制
        if (recordHandle != null) {
            String fileName = examModel.getFileName();
            String currentPath = recordManager.buildRecordPath(fileName, originalFileName);
            // The path is built from the name just registered by saveRecordFile.
            recordHandle.startYksRecord(currentPath);
        }

        // Clears the onStop flag so later automatic cuts continue instead of exiting.
        recordStopped = false;

        if (trtcRoom != null) {
            trtcRoom.startRoomPreview(2);
        }
        recordManager.setPaused(false);
        // 开启录制监控
        startRecordMonitor(true);
        // 更新按钮文案，延时恢复按钮可点击
        if (pauseRecordBtn != null) {
            pauseRecordBtn.setText("暂停录制");
            if (handler != null) {
                // The delay re-enables the buttons disabled by the click handler after recording
                // has had time to start.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseRecordBtn.setEnabled(true);
                        stopRecordBtn.setEnabled(true);
                    }
                }, 500);
            }
        }
    }

    /**
     * 考试时长倒计时，结束时停止录制或退出页面
     */
    public final void startExamCountdown() {
        // Total is the exam length in milliseconds with one-second ticks: stuExamTime 600 gives
        // 600000 ms.
        countDownTimer = new CountDownTimer2(examModel.getStuExamTime() * 1000, 1000, new CountDownTimer2.CountDownListener() {

            @Override
            public void onTick(long secondsLeft) {
            }

            @Override
            public void onFinish() {
                // 考试时长到达
                if (recording) {
                    showMessage("到达最终录制结束时间停止录制退出");
                } else if (recordManager.isPaused()) {
                    // 直接finish页面即可
                    logRecordInfo("暂停录制情况下到达最终录制结束时间，开始finish页面");
                    exitActivity();
                }
            }
        });
        countDownTimer.start();
    }

    @Override
    public void releaseAllResources() {
        // Called from finish after the page is closing; the timer is nulled so a later cancel is
        // skipped.
        releaseRecord(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        recording = false;
        AudioConfig.getInstance().resetDefaults();
        recordManager.reset();
        ExamSnapshot.resetState();
    }

    public void resetRecordViews() {
        pauseRecordBtn.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        recordManager.reset();
        recording = false;
        AudioConfig.getInstance().resetDefaults();
    }

    /**
     * 暂停录制并累计已录时长，结束后在主线程执行回调
     */
    public final void stopRecordWithCallback(String errMsg, Runnable callback) {
        // Example: after 120 s the pause makes addRecordedTime 120, and the label keeps counting
        // from there on resume.
        if (errMsg == null) {
            logRecordInfo("进入stopRecord");
        } else {
            logRecordMessage(errMsg);
        }
        addRecordedTime = (recordSeconds + addRecordedTime);
        // The accumulation happens before pausing, while recordSeconds still holds this run's
        // length.
        pauseRecord(null, () -> runAfterRecordStop(callback));
    }

    public final void beginRecordingWithCallback() {
        // If the preview cannot start, neither recording nor the countdown begins.
        if (!initPreview()) {
            return;
        }
        notifyTrtcRecordStart();
        retryStartRecord(0);
        // 开启考试时长倒计时
        startExamCountdown();
    }

    private void stopRecordAndSave() {
        // Passes manualStop true so tryFinishAfterSave exits after the save.
        onRecordStateChanged(true, false);
    }

    public final void enterFormalStage() {
        recordManager.setStageName("一镜到底辅机正式阶段");
        recordManager.updateShootLimit(true);
    }

    public final void applyActivityConfig() {
        if (getIntent() == null) {
            finish();
            return;
        }
        RecordViewHelper.configureRecording(examModel, 3);

        // The orientation is only requested when it differs, avoiding a redundant request on an
        // already matching screen.
        if (examModel.isLandscape()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void stopRecordWithReason(boolean manualStop, String errMsg) {
        if (errMsg == null) {
            logRecordInfo("进入stopRecord");
        } else {
            logRecordMessage(errMsg);
        }

        // Unlike stopRecordWithCallback, this does not add to addRecordedTime because the page is
        // expected to leave.
        pauseRecord(null, () -> stopRecordAndSave());
    }

    private void runAfterRecordStop(Runnable callback) {
        // Reports a non-final, non-manual stop, so with the paused flag set by the pause button
        // onSegmentFinished neither exits nor opens a new segment.
        onRecordStateChanged(false, false);
        if (callback != null) {
            AppContextHelper.instance.runOnMainThread(callback);
        }
    }

}
