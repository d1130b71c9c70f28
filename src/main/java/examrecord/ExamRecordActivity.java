/*
 * Abstract base activity for exam video recording that subclasses finish by implementing
 * stopRecordWithReason and overriding empty hooks. initFromIntent runs first: it reads the
 * serialized exam config, creates the main-looper handler, and may create a room manager with
 * listeners. Most scheduling methods quietly do nothing while the handler is null. Recording
 * starts through startRecord with up to five attempts. It is split into segments by pauseRecord,
 * which stores a callback in pendingAction; onRecordComplete runs it on a background executor, and
 * resumeRecordDelayed posts the restart back to the handler. finish exits the room, stops or
 * releases the recorder and preview, and setFinishResult builds the result intent from endType and
 * finishTip.
 */
package examrecord;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import audio.AudioPlayer;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.receiver.PhoneButtonPressReceiver;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.VideoSnapshotHandle;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUgcSdkHandle;

import app.fenrezo.db.FenreZoLogDao;

import app.debug.BackgroundExecutor;
import app.debug.DebugConfig;

import app.device.DeviceInfo;

import exam.ExamDetail;

import app.cyvofen.ExamStageLog;
import app.cyvofen.ExamSyncManager;

import app.exam.support.HeadsetReceiver;

import java.util.Random;

import app.media.MediaFileUtils;

import app.mvp.BaseActivity2;

import app.exam.support.NetworkChecker;

import app.exam.room.ExamRoomManager;
import app.exam.room.RaiseHandController;
import app.exam.room.RoomEventCallback;
import app.exam.room.RoomListener;

import app.sdk.AudioConfig;
import app.sdk.LicenseFile;
import app.sdk.UgcSdkUtils;

import app.memory.StorageUtils;

import app.exam.support.ExamCallback;
import app.exam.support.ExamSessionHelper;
import app.exam.support.ExamSnapshot;
import app.exam.support.RecordDataStore;
import app.exam.support.RecordViewHelper;
import app.exam.support.SoundPlayer;
import app.exam.support.TimeWatermark;

import app.exam.ui.ExamStatusBar;

import app.util.AppContextHelper;
import app.util.FeatureToggle;

import app.exam.video.ExamVideoFiles;

import cn.seltenix.caagrade.R;

/**
 * Receives recorder completion and error callbacks, headset changes, network-checker events and
 * exam status callbacks. Exposes stop and allow-record calls through the page interface.
 */
public abstract class ExamRecordActivity extends BaseActivity2 implements TXRecordCommon.ITXVideoRecordListener, HeadsetReceiver.Listener, ExamCallback, NetworkChecker.Listener, ExamVideRecordPage {
    /**
     * Never advanced in this class, but every log helper stamps it. onRecordTimeout treats a value
     * still below 1 after five seconds as a missing counter callback.
     */
    public long recordSeconds = 0L;//已经录制的时间(秒)
    public TXCloudVideoView previewView;
    /**
     * Created lazily by initSdkHandle. While it is null, the start, pause and preview paths return
     * early, and snapshots fall back to the room manager.
     */
    public TXUgcSdkHandle recordHandle;//SDK录制处理类

    public FenreZoConfig examModel;
    public ExamRoomManager trtcRoom;
    public RaiseHandController saveTask;
    public RecordDataStore recordManager;
    public ExamStatusBar recordUi;

    /**
     * Created in initFromIntent on the main looper. Before that, the progress timer, retries,
     * record monitor and ticks are never posted.
     */
    public Handler handler = null;
    public String finishTip = null;
    public boolean recordStopped = false;
    /**
     * Values set by resolveEndType: 1 for a normal end, 2 for a forced or abnormal end, 3 for an
     * interrupted or stopped recording. finish destroys the room whenever this is not 3.
     */
    public Integer endType = 3;
    public long recordStartTime = 0, pauseStartTime = 0, memoryBeforePause = 0;
    public boolean pausing = false;
    public String originalFileName = null;
    public boolean localRecordEnabled = true;
    public boolean checkRecordEnabled = false;
    public boolean trtcRound = false;
    /**
     * recording turns true after each start attempt and false after pauseRecord stops a segment.
     * recordStopped2 turns true only when the recorder reports completion, and finish uses it to
     * choose between release and stop.
     */
    public boolean recording = false, recordStopped2 = false;
    public long lastCheckTime = 0L;
    public boolean sdkErrorFinished = false;
    public boolean exitHandled = false;
    /**
     * Compared with the recorded second in checkNetworkByRate. When they match, the command text
     * is cleared.
     */
    public long checkTimestamp = 0; //指令文字的到期时间(秒)

    //是否辅机角色
    public boolean slaveRole;
    public boolean stopRequested = false;
    public TimeWatermark timeWatermark;
    public NetworkChecker networkChecker = null;
    public Runnable pendingAction = null;
    /**
     * Set to 0..4 at launch, so the network query period is rate-2+offset. For example, rate 10
     * with offset 3 queries every 11 recorded seconds.
     */
    public int networkRateOffset = 1;
    public boolean retriedOnTimeout = false;
    //页面正在关闭
    public boolean terminating = false;
    //进度计时(秒)及其上限,上限小于1时不结束
    public long progressSeconds = 0;
    public long progressLimit = 0;
    /**
     * A single Runnable instance, so removeCallbacks in stopProgressTimer cancels exactly the tick
     * that was posted.
     */
    public final Runnable progressTick = this::onProgressTimerTick;
    //录制页面运行时的电源菜单监听
    public PhoneButtonPressReceiver powerMenuReceiver;

    public boolean isTerminating() {
        return terminating;
    }

    public void setTerminating(boolean terminating) {
        this.terminating = terminating;
    }

    /**
     * 开始进度计时:每秒回调onTimerTick(已计秒数),到达上限后结束并回调onRecordFinished
     */
    public void startProgressTimer(long limitSeconds) {
        // Cancels any running chain first, so calling this twice never leaves two ticks posting in
        // parallel.
        stopProgressTimer();
        if (handler == null) return;
        progressSeconds = 0;
        progressLimit = limitSeconds;
        handler.postDelayed(progressTick, 1000);
    }

    public void stopProgressTimer() {
        if (handler != null) handler.removeCallbacks(progressTick);
    }

    /**
     * Each tick re-posts itself one second later. For example, with limit 3, ticks 1, 2 and 3 each
     * call onTimerTick, then onRecordFinished fires at 3 and nothing more is posted. A limit of 0
     * ticks until stopProgressTimer or terminating.
     */
    private void onProgressTimerTick() {
        if (isTerminating()) return;
        progressSeconds++;
        onTimerTick(progressSeconds);
        if (progressLimit > 0 && progressSeconds >= progressLimit) {
            onRecordFinished();
            return;
        }
        if (handler != null) handler.postDelayed(progressTick, 1000);
    }

    /**
     * 进度计时每秒的回调,默认检测录制时长是否到达
     */
    public boolean onTimerTick(long duration) {
        // The boolean result is ignored by onProgressTimerTick. The default checkRecordTimeout
        // always returns false.
        return checkRecordTimeout(duration);
    }

    public boolean checkRecordTimeout(long elapsed) {
        return false;
    }

    /**
     * 进度计时到达上限
     */
    public void onRecordFinished() {
    }

    public void stopTimers() {
        stopProgressTimer();
        pauseNetworkChecker();
    }

    /**
     * Reached from the room listener's onExitRoom. Codes 0 and 2 just close the page; code 1 first
     * writes the "kick" result so the caller can tell the student was removed. Other codes are
     * ignored.
     */
    public void onExitRoom2(int exitType) {
        if (isTerminating()) return;
        switch (exitType) {
            case 0:
                finish();
                break;
            case 2:
                finish();
                break;
            case 1://被踢出房间
                //更新结束标志
                setFinishResult("kick");
                finish();
                break;
        }
    }

    public void onRoomEvent(ExamDetail event) {
    }

    public final void resumeRecordDelayed(boolean changeAudioState, long delayTime, Runnable callback) {
        // Subclasses learn about the state change before any restart. When changeAudioState is
        // true, the method stops here and no new segment is started.
        onRecordStateChanged(false, changeAudioState);
        if (changeAudioState) return;
        if (handler != null && recordHandle != null) {
            // Posted to the handler, so the restart runs on the main looper even when this method
            // is called from the background executor that runs pendingAction.
            Runnable callRunnable = () -> startRecordInternal(callback);
            if (delayTime < 1) {
                handler.post(callRunnable);
            } else {
                handler.postDelayed(callRunnable, delayTime);
            }
        }
    }

    /**
     * Builds a fresh segment path from the config file name and the original file name. recording
     * is set true and the callback runs even when the start code is non-zero. An exception skips
     * both and only logs.
     */
    private void startRecordInternal(Runnable callback) {
        if (recordHandle == null) return;
        int code = 0;
        try {
            ExamSnapshot.resetState();
            String locFile = examModel.getFileName();
            String path = recordManager.buildRecordPath(locFile, originalFileName);
            recordStopped2 = false;
            code = recordHandle.startYksRecord(path);
            if (code != 0) {
                logRecordInfo("录制" + locFile + "启动失败,code:" + code);
            } else {
                logRecordInfo("录制" + locFile + "启动成功");
            }
            recording = true;
            if (callback != null) callback.run();
        } catch (Throwable e) {
            logError(e, "resumeRecord异常,code:" + code);
        }
    }

    public void onBeforeSave() {
    }

    /**
     * Builds the result intent: finishFlag and url when present, id, and liveType (1 for room
     * mode, 2 otherwise). A recomputed endType is always added.
     */
    public void setFinishResult(String flag) {
        Intent data = new Intent();
        if (flag != null) data.putExtra("finishFlag", flag);
        if (originalFileName != null) data.putExtra("url", originalFileName);

        if (examModel != null) {
            data.putExtra("id", examModel.getId());
            if (examModel.isTrtc())
                data.putExtra("liveType", 1);
            else
                data.putExtra("liveType", 2);
        }
        endType = resolveEndType();
        data.putExtra("endType", endType);

        // A detected external device overrides any earlier finishTip, because this assignment
        // comes after low-disk or split-screen tips.
        if (examModel != null && examModel.isHeadset()) {
            finishTip = "检测到有蓝牙、耳机、手环等外部设备接入,录制终止";
        }
        if (finishTip != null) data.putExtra("finishTipStr", finishTip);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * 设置时间水印的数据
     */
    public void applyWatermarkSource() {
        // Prefers the recorder handle. The room's cloud object receives the watermark only when no
        // recorder exists.
        if (timeWatermark == null) return;
        if (recordHandle != null) {
            timeWatermark.applyToHandle(recordHandle);
        } else if (trtcRoom != null) {
            timeWatermark.applyToCloud(trtcRoom.trtcCloud);
        }
    }

    /**
     * 保存视频时提示
     */
    public void showSaveVideoTip() {
        //手机充足情况下的提示语
        String strTip = examModel.getTipSaveVideoStr();
        long canUseMemmory = DeviceInfo.getAvailableMemoryMb(this);
        // The low-memory wording needs both conditions. For example, 300 MB free at recordSeconds
        // 479 gives minute 7 and the normal tip; at 480 it gives minute 8 and the low-memory tip.
        if (canUseMemmory < 500) {//内存低且已录制8分钟以上时,使用低内存提示
            long minuteTime = recordSeconds / 60;
            if (minuteTime >= 8)
                strTip = examModel.getTipSaveVideoLowMemoryStr();
        }
        DialogUtils2.INSTANCE.showProgressWithMessage(strTip);
    }

    /**
     * Sets finishTip so setFinishResult returns it and finish logs it. showMessage is empty in
     * this class.
     */
    public void onLowDisk(long freeSize) {
        String msgStr1 = "用户设备空间不足:" + freeSize + "Mb";
        logRecordMessage(msgStr1);
        finishTip = "你的设备空间不足,导致退出录制";
        msgStr1 += ",导致退出录制";
        showMessage(msgStr1);
    }

    /**
     * Checked in priority order: forced or abnormal finish (2) beats external interrupt (3), which
     * beats the local recordStopped flag (3 if set, otherwise 1). The result is also stored in
     * endType.
     */
    public int resolveEndType() {
        if (recordManager != null) {
            if (recordManager.isForceFinished() || recordManager.isAbnormalFinished()) {
                endType = 2;
                return endType;
            }
            if (recordManager.isExternalInterrupt()) {
                endType = 3;
                return endType;
            }
        }
        if (recordStopped)
            endType = 3;
        else
            endType = 1;
        return endType;
    }

    /**
     * Triggers both student-log syncs. It is called on screen cut, on a device stop reason, and
     * eight seconds after a recording starts.
     */
    public final void stopMonitors() {
        ExamSyncManager.syncStuLogsType1();
        ExamSyncManager.syncStuLogsType2();
    }

    /**
     * 检查磁盘空间
     */
    public void checkDiskSpace(long videoSeconds) {
        // A positive return means space is short, and the value is the free MB reported to
        // onLowDisk. Zero or less means there is enough room for the given video length.
        long canUsedMb = recordManager.checkFreeSpace(videoSeconds);
        if (canUsedMb > 0) {//磁盘空间不足
            onLowDisk(canUsedMb);
        }
    }

    /**
     * 解除音频锁定
     */
    public static void resetAudioStateStatic() {
        AudioPlayer.setLocked(false);
    }

    /**
     * With the voice tip enabled, any playing audio is paused and the player is locked while the
     * cut-screen sound plays. The completion callback unlocks it. The logs sync either way, and
     * recording stops only when focus monitoring is enabled.
     */
    public final void handleScreenCut() {
        logRecordError("切屏操作");
        if (examModel.isEnterBackgroundVoiceTip()) {
            if (AudioPlayer.isPlaying()) {
                AudioPlayer.pause();
            }
            AudioPlayer.setLocked(true);
            SoundPlayer.playSoundThen(R.raw.audio_video_exam_cut_screen, () -> {
                //切屏语音播放后解除锁定
                resetAudioStateStatic();
            });
        }
        stopMonitors();
        if (examModel.isFocusMonitor()) {
            stopRecordWithReason(false, "切屏操作导致退出");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus loss counts. It is ignored while closing, while any DialogUtils2 dialog is
        // showing (the dialog itself takes focus), and when no segment is recording.
        if (hasFocus) return;
        if (isTerminating()) return;
        if (DialogUtils2.INSTANCE.isAnyDialogShowing()) return;
        if (!recording) return;
        handleScreenCut();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering split screen only records a tip and a message. Leaving it is ignored, and any
        // actual stop is up to subclasses through showMessage.
        if (isInMultiWindowMode) {
            finishTip = "不能在分屏模式下进行网络考试";
            logRecordError("用户设备切换分屏模式了,退出录制");
            showMessage("分屏操作导致退出,模式:onMultiWindowModeChanged");
        }
    }

    public void onSdkError() {
        if (examModel == null) return;
        boolean isCut = false;
        // The flag makes this run once. Repeated SDK errors take no more snapshots and schedule no
        // more finishes.
        if (!sdkErrorFinished) {
            sdkErrorFinished = true;
            ExamSnapshot.takeSnapshotWithTag(getSnapshotHandle(), examModel, isCut, false, "SDK异常");
            // Uses its own main-looper handler, so the one-second delayed finish happens even if
            // the field handler was never created.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> this.finish(), 1000L);
        }
    }

    /**
     * 开始录制5秒后检查读秒是否已回调
     */
    private void onRecordTimeout() {
        // Runs five seconds after a successful start. If the counter never moved, it takes a
        // tagged snapshot and retries startRecord(0) exactly once. tryCount 0 resets
        // recordStartTime and logs the start again. The video-part sync always runs.
        if (isTerminating()) return;
        if (recordSeconds < 1) {
            logRecordInfo("录制读秒未回调");
            ExamSnapshot.takeSnapshotWithTag(getSnapshotHandle(), examModel, false, false, "读秒未回调");
            if (!retriedOnTimeout) {
                retriedOnTimeout = true;
                startRecord(0);
            }
        }
        ExamSyncManager.syncVideoParts(1);
    }

    /**
     * 开始录制后的业务监测
     */
    public void startRecordMonitor(boolean start) {
        ExamSessionHelper.reportRoundStatus(examModel);
        if (start) {//启动后的监测
            if (handler != null) {
                // Still pending only if nothing clears the handler later. startRecord's
                // removeCallbacksAndMessages runs before this post, so it survives the start.
                handler.postDelayed(() -> onRecordTimeout(), 1000 * 5);
            }
        }
    }

    /**
     * 检测录制时长，如果满足要求直接结束
     */
    public void checkRecordEnd(long recorded) {
        // After a stop was requested and recording has ended, this keeps the one-second tick chain
        // alive. While recording, reaching the configured length pauses the segment. For example,
        // with length 600, second 600 pauses and then requests the stop.
        if (!recording) {
            if (stopRequested) {
                scheduleTick();
            }
            return;
        }
        Long recordLength = examModel.getRecordLength();
        if (recordLength == null) return;
        if (recorded >= recordLength)
            pauseRecord("第" + recorded + "秒", this::requestStopInternal);
    }

    /**
     * 延迟1秒重新启动录制
     *
     * @param tryCount
     */
    public void retryStartRecord(int tryCount) {
        // Every retry waits one second. tryCount counts the attempts that have failed so far.
        if (handler == null) return;
        handler.postDelayed(() -> {
            startRecordAgain(tryCount);
        }, 1000);
    }

    private void requestStopInternal() {
        // The flag is read by checkRecordEnd to keep ticking. onRecordTick forwards to
        // onRecordProgress.
        stopRequested = true;
        scheduleTick();
    }

    /**
     * 获取快照的handle,优先使用录制的handle,为空时使用房间的handle
     */
    public VideoSnapshotHandle getSnapshotHandle() {
        // Snapshots use the recorder when present and otherwise the room manager. Both null yields
        // null.
        VideoSnapshotHandle handle = recordHandle;
        if (handle == null) handle = trtcRoom;
        return handle;
    }

    public void checkTrtcMode() {
        examModel.isTrtc();
    }

    @Override
    public boolean isRecordAllowed() {
        return true;
    }

    /**
     * 检查录制中的设备状态
     */
    public boolean checkDeviceReady(long tick) {
        // null means no stop condition. An empty reason only syncs logs and carries on. A
        // non-empty reason syncs logs, stops through the subclass, and returns false so the caller
        // skips watermark refresh.
        String stopReason = recordManager.getStopReason();
        if (stopReason != null) {
            stopMonitors();
            if (stopReason.length() > 0) {
                //结束录制
                stopRecordWithReason(false, stopReason);
                return false;
            }
        }
        applyWatermarkSource();
        return true;
    }

    /**
     * 每秒调用的接口,默认实现
     */
    private void onRecordTick() {
        if (isTerminating()) return;
        // Passes the next whole second in milliseconds. For example, recordSeconds 9 reports
        // 10000.
        onRecordProgress((recordSeconds + 1) * 1000);
    }

    public void releaseAllResources() {
        releaseRecord(true);
    }

    public void onBeforeStart() {

    }

    private void attachRecordListeners() {
        // Registers this activity with the record store as both context and listener.
        // releaseRecord unregisters it.
        recordManager.register(this, this);
    }

    public void scheduleTaskCheck() {
        if (handler != null) {
            // Attaches the record store listeners one second later, and only when the handler
            // exists.
            handler.postDelayed(() -> attachRecordListeners(), 1000L);
        }
    }

    public void onRecordProgressTick(long tick) {

    }

    /**
     * 开始录制,失败时重试
     */
    public int startRecord(int tryCount) {
        // Returns 0 without side effects when a segment is already running. Stage logs 5 (slave)
        // or 4 (master) are written only for the record stage.
        if (recordHandle != null && recordHandle.isRecording()) return 0;

        if (examModel.isRecordStage()) {
            if (slaveRole) {
                ExamStageLog.logStageAsync(5, examModel.getSubjectRecordId());
            } else {
                ExamStageLog.logStageAsync(4, examModel.getSubjectRecordId());
            }
        }
        //准备录制
        String locFile = examModel.getFileName();
        // The first attempt alone sets recordStartTime, logs free space in MB, and calls
        // onBeforeSave. Retries keep the original start time.
        if (tryCount == 0) {
            recordStartTime = System.currentTimeMillis();
            long stuExamTime = examModel.getStuExamTime();
            long freeSpace = StorageUtils.getExternalFreeBytes() / 1024 / 1024;
            if (examModel.isAutoRecord()) {
                logRecordInfo("自动开始录制,剩余空间:" + freeSpace + "M,stuExamTime:" + stuExamTime + ",file:" + locFile);
            } else {
                logRecordInfo("手动开始录制,剩余空间:" + freeSpace + "M,stuExamTime:" + stuExamTime + ",file:" + locFile);
            }
            onBeforeSave();
        }
        int code = 0;
        if (recordHandle != null) {
            String path = recordManager.buildRecordPath(locFile, originalFileName);
            try {
                code = recordHandle.startYksRecord(path);
                // Code -1 is treated as handled: no retry and no success path.
                if (code == -1) return 0;
            } catch (Throwable e) {
                logError(e, "startRecord 异常");
            }
        }
        // Code -5 rewrites the license file before retrying. With tryCount 0 through 3 it retries,
        // giving five attempts in all. On the fifth it falls through to the generic error handling
        // below.
        if (code == -5) {
            logRecordInfo("第" + (tryCount + 1) + "次录制初始化异常,code:" + code);
            if (tryCount < 4) {
                LicenseFile.writeLicenseFile();
                retryStartRecord(tryCount + 1);
                return 0;
            }
        }
        // Any other non-zero code retries up to tryCount 4. After that, the SDK helper turns the
        // code into a message, which is shown before closing. -4 is retried without logging.
        if (code != 0) {
            if (code != -4)
                logRecordInfo("第" + (tryCount + 1) + "次录制初始化异常,code:" + code);
            if (tryCount < 4)
                retryStartRecord(tryCount + 1);
            else {
                String errorTip = UgcSdkUtils.onRecordInitError(code, examModel);
                showErrorAndFinish(errorTip);
            }
            return -1;
        }
        recordStopped = false;
        // Clears every pending runnable on this handler, including older retries, progress ticks
        // and record ticks. Anything needed afterwards must be posted after this line, as the
        // heartbeat and monitor are.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (slaveRole)
            logRecordStage(600, "辅机录视频");
        else
            logRecordStage(700, "主机录视频");
        startHeartbeat();
        //录制的检测
        startRecordMonitor(true);
        return 1;
    }

    private void startRecordAgain(int tryCount) {
        startRecord(tryCount);
    }

    /**
     * Each call posts one onRecordTick. It does nothing when the handler is missing or the page is
     * closing.
     */
    public final void scheduleTick() {
        if (handler == null || isTerminating()) return;
        handler.postDelayed(this::onRecordTick, 1000);
    }

    /**
     * 自动录制时通知房间录制开始
     */
    public void notifyTrtcRecordStart() {
        // Only for non-room configs with auto-record. It sends state 2 through the room manager
        // when one exists.
        if (examModel == null) return;
        if (examModel.isTrtc()) return;
        if (examModel.isAutoRecord()) {
            if (trtcRoom != null)
                trtcRoom.notifyRecordState(2);
        }
    }

    public void startHeartbeat() {
        // Only the master builds schedule parameters. Both roles sync logs eight seconds later.
        if (!slaveRole) ExamSyncManager.buildScheduleParams(examModel, 0);
        if (handler != null) handler.postDelayed(() -> stopMonitors(), 1000 * 8);
    }

    public void updateProgress(long canUsedMb) {
        int percent = recordManager.getLowBatteryPercent(canUsedMb);
        // Percentages below 1 mean no warning. The tip appears only when a status bar is attached.
        if (percent < 1) return;
        if (recordUi != null)
            recordUi.showLowBatteryTip(percent);
    }

    /**
     * 到期时清除指令文字,并按检测频率(加随机偏移)请求网络状态
     */
    public void checkNetworkByRate(long recordedTime) {
        long expireTime = checkTimestamp;
        // The command text is cleared in the exact second stored by the status callback. A value
        // of 0 means no expiry is pending.
        if (expireTime > 0 && expireTime == recordedTime) {
            saveTask.showCommandText(null, false);
        }
        Integer checkNetworkRate = examModel.getCheckNetworkRate();
        if (checkNetworkRate != null && checkNetworkRate.intValue() != 0) {
            // Queries only on multiples of the randomized period. For example, rate 10 with offset
            // 0 queries at seconds 8, 16, 24, and so on.
            if (recordedTime % (checkNetworkRate.intValue() - 2 + networkRateOffset) != 0) return;
            checkNetworkStatus(recordedTime, true);
        }
    }

    /**
     * 网络检测
     *
     * @param recordedTime
     */
    public void checkNetworkStatus(long recordedTime, boolean needSlave) {
        ExamSessionHelper.queryMonitorAudio(recordedTime, needSlave, examModel, slaveRole, new ExamSessionHelper.ExamStatusCallback() {
            @Override
            public void onReceived(String cmdText, Long validSeconds) {
                // A positive validity sets the clear time relative to the current counter. For
                // example, recordSeconds 120 with validSeconds 30 clears the text at second 150.
                boolean hasValid = false;
                if (validSeconds != null && validSeconds > 0) {
                    //有效时间
                    checkTimestamp = validSeconds + recordSeconds;
                    hasValid = true;
                }
                saveTask.showCommandText(cmdText, hasValid);
            }

            @Override
            public void onStatus(int code) {
                // A positive code is the count of consecutive request failures and shows the
                // configured network-error tip. Zero or less hides the offline text when idle.
                if (code > 0) {
                    //请求连续失败
                    if (recordUi != null) {
                        String requestApiNetworkError = examModel.getTipReqApiNetworkError();
                        recordUi.showNetworkError(requestApiNetworkError);
                    }
                    logRecordMessage("考试过程网络不太稳定,请求连续失败超过" + code + "次");
                } else {
                    if (recordUi != null)
                        recordUi.hideOfflineTextWhenIdle();
                }
            }

        });
    }

    /**
     * 初始化参数
     */
    public void initFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // Without the serialized config, the method returns early and every later field, including
        // the handler, stays unset.
        examModel = (FenreZoConfig) intent.getSerializableExtra("paramModel");
        if (examModel == null) return;
        // The offset is drawn once per launch and stays fixed for the whole recording.
        networkRateOffset = new Random().nextInt(5);
        localRecordEnabled = examModel.openLocalRecord();
        recordManager = new RecordDataStore(examModel);
        originalFileName = examModel.getOriginalFileName();
        handler = new Handler(Looper.getMainLooper());
        slaveRole = UserSession.getInstance().isSlaveRole();

        checkRecordEnabled = examModel.isOpenCheckRecord();

        // Flag 2 marks the pre-stage and flag 1 everything else.
        if (examModel.isPreStage()) {
            examModel.setFenreZoFlag(2);
        } else {
            examModel.setFenreZoFlag(1);
        }
        // A room manager is created only when record checking is on and the user signature is
        // non-empty. The round listener is added only when the config asks for rounds.
        if (checkRecordEnabled) {
            String trtcId = examModel.getTrtcUserSig();
            if (trtcId != null && trtcId.length() > 0) {
                if (trtcRoom == null) {
                    trtcRoom = new ExamRoomManager(getHandler(), examModel);
                    if (examModel.trtcRound()) {
                        trtcRound = true;
                        trtcRoom.setListener(new RoomListener() {
                            @Override
                            public void onRoundFailed() {
                                notifyRoundState(false);
                            }

                            @Override
                            public void onRoundConnected() {
                                notifyRoundState(true);
                            }

                            @Override
                            public void onExitRoom(int event) {
                                onExitRoom2(event);
                            }
                        });
                    }
                    trtcRoom.setEventCallback(new RoomEventCallback() {
                        @Override
                        public void onEvent(ExamDetail event) {
                            // Room events are moved onto the main thread before reaching the
                            // overridable onRoomEvent.
                            AppContextHelper.INSTANCE.runOnMainThread(() -> {
                                onRoomDetail(event);
                            });
                        }

                        private void onRoomDetail(ExamDetail event) {
                            onRoomEvent(event);
                        }

                        @Override
                        public void onRoomChanged() {
                            onTrtcRoomChanged(false);
                        }

                        @Override
                        public void onCheckNetwork() {
                            checkNetworkStatus(recordSeconds, false);
                        }
                    });
                }
            }
        }
        initWatermark();

        if (slaveRole)
            recordManager.initSlave();

        //焦点丢失时按切屏处理
        DialogUtils2.INSTANCE.registerDialogListener(() -> handleScreenCut());
    }

    public void onTrtcRoomChanged(boolean muted) {

    }

    public void initWatermark() {
        // Reuses an existing watermark object and re-initialises it with the current config.
        if (examModel.isTimeWatermark()) {//显示时间水印
            if (timeWatermark == null) {
                timeWatermark = new TimeWatermark();
            }
            timeWatermark.init(examModel);
        }
    }

    public void showMessage(String msg) {
    }

    public void showErrorAndFinish(String errorTip) {
        // The page closes only after the user acknowledges the dialog.
        DialogUtils2.INSTANCE.showRogerDialog(errorTip, this::finish);
    }

    /**
     * Stops recording with the given outcome and tip. All device, screen-cut and web-page stops
     * route here with success false.
     */
    public abstract void stopRecordWithReason(boolean success, String errorTip);

    public final void initSdkHandle() {
        // Idempotent: a second call keeps the existing recorder and its error listener.
        if (recordHandle != null) return;
        recordHandle = UgcSdkUtils.createRecorder(true);
        recordHandle.setErrorListener((isSevere, errorCode, errorMsg) -> {
            onRecordError(isSevere, errorCode, errorMsg);
        });
    }

    /**
     * SDK录制的错误
     *
     * @param isSevere
     * @param errorCode
     * @param errorMsg
     */
    private void onRecordError(boolean isSevere, String errorCode, String errorMsg) {
        String phoneModel = Build.MODEL;
        // Severe errors are logged with the device model and role. They close the page through a
        // dialog only when the config requires it. Non-severe errors are only logged.
        if (isSevere) {//严重中断
            logRecordInfo("code:" + errorCode + ",严重中断," + phoneModel + ",master:" + (!slaveRole) + ",msg:" + errorMsg);
            if (examModel.isRecordErrorMustFinish()) {
                DialogUtils2.INSTANCE.showRogerDialog("设备无法正常进行考试录制,建议您更换(最近3年内上市的华为、小米、VIVO、Oppo、iPhone品牌)手机", this::finish);
            }
        } else {
            logRecordInfo("code:" + errorCode + ",Model:" + phoneModel + ",master:" + (!slaveRole) + ",msg:" + errorMsg);
        }
    }

    /**
     * 录制完成后执行等待中的回调
     *
     * @see com.tencent.ugc.TXRecordCommon.ITXVideoRecordListener
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        if (recordHandle != null) {
            String fileName = recordHandle.getLastPartPath();
            logRecordInfo("进入onRecordComplete,file:" + MediaFileUtils.getFileName(fileName));
        } else {
            logRecordInfo("进入onRecordComplete:");
        }
        // Marks the segment as completed before any callback, so finish knows the recorder can be
        // released rather than stopped.
        recordStopped2 = true;
        if (pendingAction == null) {
            return;
        }
        // The stored callback from pauseRecord runs off the main thread. Callers that touch the UI
        // must post back, as resumeRecordDelayed does.
        BackgroundExecutor.execute(() -> runPendingAction());
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {

    }

    /**
     * Does not call super, so the back key never closes the recording page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onLowMemory() {
        long canUsed = DeviceInfo.getAvailableMemoryMb(this);
        logRecordInfo("可用内存紧张,剩余:" + canUsed + "M");
        super.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the page is visible. The feature toggle disabled here is
        // re-enabled in releaseRecord.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FeatureToggle.getInstance().setEnabled(false);
        //电源菜单(息屏)提醒,releaseRecord时注销
        if (powerMenuReceiver == null) {
            powerMenuReceiver = new PhoneButtonPressReceiver();
            registerReceiver(powerMenuReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the recorder first, then the other resources, leaving the audio player alive
        // because false is passed.
        releaseSdkHandle();
        releaseRecord(false);
        super.onDestroy();
    }

    public void stopCameraPreview() {
        if (recordHandle == null) return;
        try {
            recordHandle.stopCameraPreview();
        } catch (Throwable e) {
            logError(e, "stopCameraPreview异常");
        }
    }

    /**
     * 释放sdk资源
     */
    @Override
    public void finish() {
        if (trtcRoom != null) {
            boolean isDestroy = false;
            // The room is destroyed on exit when the store reports a forced finish or endType is
            // anything but 3. The field is cleared so a second finish skips the exit.
            if (recordManager != null) isDestroy = recordManager.isForceFinished();
            if (endType.intValue() != 3) isDestroy = true;
            trtcRoom.exitRoom(isDestroy);
            trtcRoom = null;
        }
        DialogUtils2.INSTANCE.registerDialogListener(null);
        // If the recorder already reported completion it is released. Otherwise the running
        // segment and preview are stopped, and errors during shutdown are swallowed.
        if (recordStopped2) {
            releaseSdkHandle();
        } else {
            if (recordHandle != null) {
                try {
                    recordStopped2 = false;
                    recordHandle.stopRecord();
                    recordHandle.stopCameraPreview();
                } catch (Throwable e) {
                    //关闭时忽略停止录制的异常
                }
            }
        }
        if (previewView != null) {
            RecordViewHelper.releasePreview(previewView);
            previewView = null;
            logRecordInfo("移除VideoView");
        }
        // Logs the stored tip only when it has non-whitespace text.
        if (!org.apache.commons.lang3.StringUtils.isBlank(finishTip))
            logRecordError(finishTip);
        super.finish();
    }

    public final void releaseSdkHandle() {
        if (recordHandle == null) return;
        try {
            recordHandle.release();
        } catch (Throwable e) {
            //忽略释放时的异常
        }
    }

    public boolean initPreview() {
        // Creates the recorder if needed. If the preview cannot start, the page closes and false
        // is returned. The record listener is attached only after a successful preview.
        initSdkHandle();
        try {
            if (!RecordViewHelper.startCameraPreview(recordHandle, previewView, slaveRole, examModel)) {
                finish();
                return false;
            }
            recordHandle.setVideoRecordListener(this);
        } catch (Throwable e) {
            logError(e, "摄像头预览异常");
            return false;
        }
        return true;
    }

    /**
     * 按配置的频率检测录制状态
     */
    public void checkRecordRate(long currentRecord, ExamStatusBar ss, ExamCallback callback) {
        // Runs every checkRate recorded seconds. For example, rate 30 checks at 30, 60 and 90. A
        // rate below 1 disables it.
        if (!checkRecordEnabled) return;
        Integer checkRate = examModel.getCheckRecordRate();
        if (checkRate < 1) return;
        if (currentRecord % checkRate != 0) return;
        // A tip is shown only when no callback is supplied.
        boolean showTip = callback == null;
        // Room rounds go through the room manager. Otherwise a break request is made with role
        // code 2 for slave and 1 for master.
        if (trtcRoom != null && examModel.trtcRound()) {
            trtcRoom.checkRound();
        } else {
            ExamSessionHelper.handleBreakRequest(slaveRole ? 2 : 1, true, examModel, ss, showTip, callback);
        }
    }

    /**
     * 通话后的结果判断<br/>
     */
    public void notifyRoundState(boolean success) {
        if (trtcRoom != null && examModel != null) {
            boolean isRoomCreated = trtcRoom.isRoomCreated();
            // Needs both the room manager and config. Passes whether the status bar is missing
            // along with the round result and room creation state.
            ExamSessionHelper.onBreakResult(slaveRole, examModel, recordUi, (recordUi == null), success, isRoomCreated, this);
        }
    }

    public void startNetworkChecker(long interval) {
        // Created once on the field handler with this activity as listener. pause keeps the
        // instance, and releaseRecord stops it and drops it.
        if (networkChecker == null) {
            networkChecker = new NetworkChecker(handler);
            networkChecker.setListener(this);
        }
        networkChecker.start(interval);
    }

    public void pauseNetworkChecker() {
        if (networkChecker != null) {
            networkChecker.pause();
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        AudioConfig audioConfig = AudioConfig.getInstance();
        AudioConfig current = AudioConfig.getInstance();
        // muted is flipped on the object from the first getInstance call, and switchCamera
        // receives current.muted, read from the second call.
        audioConfig.muted = !current.muted;
        if (recordHandle != null)
            recordHandle.switchCamera(current.muted);
    }

    /**
     * 停止当前分段录制,完成后执行回调
     */
    public boolean pauseRecord(String timeStr, Runnable callback) {
        // Returns false without acting when there is no recorder or a pause is already in
        // progress.
        if (recordHandle == null) return false;
        if (pausing) return false;
        AppContextHelper instance = AppContextHelper.INSTANCE;
        // Off the main thread, it re-posts itself there and returns false at once. The real result
        // is not reported to this caller.
        if (!instance.isMainThread()) {
            instance.runOnMainThread(() -> pauseRecord(timeStr, callback));
            return false;
        }
        pausing = true;
        // With the recorder already stopped, the callback runs synchronously here, because no
        // completion callback will come.
        if (recordHandle != null && !recordHandle.isRecording()) {
            logRecordInfo("录制处于停止状态");
            if (callback != null) callback.run();
            pausing = false;
            return true;
        }
        try {
            pauseStartTime = System.currentTimeMillis();
            memoryBeforePause = DeviceInfo.getAvailableMemoryMb(this);
            // The callback waits in pendingAction until onRecordComplete. pauseStartTime and
            // memoryBeforePause are later reported by saveRecordData.
            pendingAction = callback;
            recordStopped2 = false;
            int code = recordHandle.stopRecord();
            long tick = System.currentTimeMillis() - pauseStartTime;
            if (timeStr == null)
                logRecordMessage("暂停录制,code:" + code + ",耗时" + tick + "毫秒,当前内存:" + memoryBeforePause + "M");
            else
                logRecordMessage(timeStr + ",暂停录制,code:" + code + ",耗时" + tick + "毫秒,当前内存:" + memoryBeforePause + "M");
            recording = false;
        } catch (Throwable e) {
            logError(e, "pauseRecord异常");
            return false;
        } finally {
            // Cleared in every outcome, including exceptions, so a failed stop does not block
            // later pauses.
            pausing = false;
        }
        return true;
    }

    public void pauseSegmentRecord(String reason, boolean startAfterPause) {
        // Splits a segment with a one-second restart delay and no follow-up callback.
        resumeRecordSegment(reason, startAfterPause, 1000, null);
    }

    private boolean pauseRecordWithTip(String reason, Runnable callback) {
        return pauseRecord(reason, callback);
    }

    public void resumeRecordSegment(String reason, boolean startAfterPause, long delayTime, Runnable callback) {
        // The restart is deferred until the current segment completes, because pauseRecord stores
        // this task as pendingAction.
        Runnable task = () -> resumeRecordDelayed(startAfterPause, delayTime, callback);
        if (reason == null) {
            pauseRecord("分段录制时", task);
        } else {
            pauseRecord(reason + "分段录制时", task);
        }
    }

    public Long getRecordedTime() {
        return recordSeconds;
    }

    private void resumeRecordAfterDelay(boolean startAfterPause, long delayTime, Runnable callback) {
        resumeRecordDelayed(startAfterPause, delayTime, callback);
    }

    public void onRecordStateChanged(boolean success, boolean startAfterPause) {
    }

    private void runPendingAction() {
        // Read into a local so the field can be cleared after running, whichever thread runs it.
        Runnable action = pendingAction;
        if (action != null) {
            action.run();
        }
        pendingAction = null;
    }

    public void releaseRecord(boolean includeAudio) {
        // Undoes the setup from onResume and initFromIntent: watermark, network checker, feature
        // toggle, store registration, power-menu receiver and raise-hand controller. Audio is
        // released only on request.
        if (timeWatermark != null) {
            timeWatermark.reset();
        }
        if (networkChecker != null) {
            networkChecker.stop();
            networkChecker = null;
        }
        ExamSessionHelper.reportInitialStatus(examModel);
        FeatureToggle.getInstance().setEnabled(true);
        if (includeAudio)
            AudioPlayer.release();
        if (recordManager != null)
            recordManager.unregister(this);
        if (powerMenuReceiver != null) {
            unregisterReceiver(powerMenuReceiver);
            powerMenuReceiver = null;
        }
        if (saveTask != null) {
            saveTask.release();
            saveTask = null;
        }
    }

    public boolean saveRecordData(int saveNode, boolean endRecordFlag) {
        // With local recording disabled, nothing is saved and the call counts as success.
        if (!localRecordEnabled) return true;
        if (endRecordFlag || saveNode == 2)
            recordManager.saveLocalData(slaveRole, saveNode);
        long timeSeconds2 = 0;
        // Node 2 is the end of recording: local data is saved, endType recomputed, and the time
        // since the last pause start is reported in seconds.
        if (saveNode == 2) {
            endType = resolveEndType();
            timeSeconds2 = (System.currentTimeMillis() - pauseStartTime) / 1000;
            if (examModel.isTrtc())
                logRecordInfo("录制结束更新数据,file:" + examModel.getFileName() + ",flag:" + examModel.getFenreZoFlag());
        }
        // The file reference is cleared before saving. The last segment path comes from the
        // recorder when one exists.
        examModel.setFile(null);
        String lastPartPath = null;
        if (recordHandle != null) {
            lastPartPath = recordHandle.getLastPartPath();
        }
        boolean isSuccess = ExamVideoFiles.saveExamVideo(examModel, lastPartPath, saveNode, endType, false, recordStartTime, timeSeconds2, memoryBeforePause);
        if (!isSuccess) {
            logRecordInfo("数据保存失败:saveNode" + saveNode + ",fileName:" + examModel.getFileName());
            // A failed save at node 1 closes the page only when it is also the end of recording.
            if (saveNode == 1 && endRecordFlag) {
                finish();
            }
        }
        return isSuccess;
    }

    /**
     * Static setter that returns the stored value, for callers that need both the write and the
     * value.
     */
    public static long setCheckTimestamp(ExamRecordActivity activity, long timestamp) {
        activity.checkTimestamp = timestamp;
        return timestamp;
    }

    public void logRecordInfo(String msg) {
        // Each log helper stamps the current recordSeconds and config. They differ only in which
        // log DAO call stores the message.
        FenreZoLogDao.saveScopedOperateAt(msg, recordSeconds, examModel);
    }

    public void logRecordError(String msg) {
        FenreZoLogDao.savePublicScopedOperateAt(msg, recordSeconds, examModel);
    }

    public void logRecordStage(int stage, String msg) {
        FenreZoLogDao.saveExamOperateAt(msg, stage, recordSeconds, examModel);
    }

    public void logRecordMessage(String msg) {
        FenreZoLogDao.saveExamOperateWithTime(msg, recordSeconds, examModel);
    }

    public void logError(Throwable e, String msg) {
        // The throwable's message is appended. In debug builds the text is shown in a dialog
        // instead of being logged.
        if (e != null) msg = msg + ":" + e.getMessage();
        if (DebugConfig.enabled) {
            DialogUtils2.INSTANCE.showSimpleDialog(msg);
        } else {
            logRecordError(msg);
        }
    }

    @Override
    public void onHeadsetChanged(boolean maybeChange, boolean headsetPluggedIn) {
        // Only plug-in events count, and only when device checks are enabled. Both the config and
        // the store are marked, which later makes setFinishResult report the external-device tip.
        if (!headsetPluggedIn) return;
        if (examModel == null || !examModel.isDeviceCheck()) return;
        //连接了外部的设备
        examModel.setHeadset(true);
        recordManager.setHeadset(true);
        stopRecordWithReason(false, "连接外部设备导致录制停止");
    }

    /** The web page's stopVideo: the stop counts as requested, then recording stops. */
    @Override
    public void setStopByH5(boolean stopByH5) {
        // Only the flag is set here. checkRecordEnd keeps scheduling ticks while it is true and
        // recording has stopped.
        stopRequested = stopByH5;
    }

    @Override
    public void stopRecord(String reason) {
        // Every stop requested through the page interface is treated as unsuccessful and carries
        // the given reason.
        stopRecordWithReason(false, reason);
    }

}
