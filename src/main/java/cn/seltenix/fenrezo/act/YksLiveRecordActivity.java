/*
 * Runs a live exam page that records through a room object (trtcRoom) instead of plain capture.
 * initPreview builds the room and its listener. Entering the room either schedules the next stage
 * or calls startRoomRecord, which publishes or previews, starts local recording or a heartbeat,
 * and starts the progress timer. Paper display, countdown, pause and resume each stop and restart
 * the room session and the local file, and stopCapture saves the video status once per segment
 * through fileSaved. Room callbacks, onStop and finish can all end the page, and the terminating
 * flag keeps teardown from running twice.
 */
package cn.seltenix.fenrezo.act;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.log2.ExamBridge;
import app.debug.DebugConfig;
import app.device.DeviceInfo;
import app.cyvofen.ExamStageLog;
import app.activity.filter.ActivityFilter;
import cn.seltenix.caagrade.R;
import app.exam.room.ExamRoomManager;
import app.exam.room.RoomListener;
import app.exam.support.ExamSnapshot;
import app.exam.video.ExamVideoFiles;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 直播录制页面
 */
public class YksLiveRecordActivity extends YksVideoRecordActivity {
    /**
     * 老师视频view
     */
    public TXCloudVideoView teacherVideoView;
    /**
     * 上次onProgress 时间
     */
    public long lastProgressTime = 0;
    /**
     * 文件是否保存
     */
    public boolean fileSaved = false;
    /**
     * 本地录制开始后是否还需启动心跳
     */
    public boolean localRecordAllowed = true;
    /**
     * simulation保证只进房一次
     */
    public boolean simulationStarted = false;

    /**
     * 录制预览方向
     */
    public int getRecordOrientation() {
        return 1;
    }

    /**
     * Resets localRecordAllowed so that the first local-record-begin callback after this preview
     * starts the heartbeat, and only once. An existing room object is reused, but its teacher view
     * and listener are replaced on every call. The preview uses getRecordOrientation(), which is 1
     * here and 0 in the landscape subclass.
     */
    @Override
    public boolean initPreview() {
        localRecordAllowed = true;
        if (trtcRoom == null) {
            trtcRoom = new ExamRoomManager(getHandler(), examModel);
        }
        trtcRoom.setTeacherView(teacherVideoView);
        trtcRoom.setListener(new RoomListener() {
            @Override
            public void onRoomClosed() {
                if (isTerminating()) {
                    finishActivity();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                logRecordInfo("TRTC onError:" + errCode + ",msg:" + errMsg);
                // Only error code -3301 ends the session: stopLocalRecord exits the room and
                // closes the page. Every other error is only logged.
                if (errCode == -3301) {
                    stopLocalRecord();
                }
            }

            @Override
            public void onLocalRecordBegin(int errCode, String storagePath) {
                if (trtcRoom != null) {
                    // The flag is cleared on the first begin callback, so later segments that
                    // restart local recording do not start a second heartbeat until initPreview
                    // resets it. When local recording is off, startRoomRecord starts the heartbeat
                    // itself.
                    if (localRecordAllowed) {
                        localRecordAllowed = false;
                        startHeartbeat();
                    }
                }
            }

            @Override
            public void onLocalRecording(long duration, String storagePath) {
            }

            @Override
            public void onLocalRecordComplete(int errCode, String storagePath) {
            }

            @Override
            public void onConnectionLost() {
                if (isTerminating()) {
                    finishActivity();
                    return;
                }
                // Only a slave-role page that is not recording locally warns the user. A null or
                // empty tip from the model shows nothing and leaves the page open.
                if (!slaveRole) {
                    return;
                }
                if (localRecordEnabled) {
                    return;
                }
                String tipTrtcConnLost = examModel.getTipTrtcConnLost();
                if (tipTrtcConnLost != null && tipTrtcConnLost.length() != 0) {
                    DialogUtils2.instance.showRogerDialog(tipTrtcConnLost, () -> closeActivity());
                }
            }

            @Override
            public void onExitRoom(int reason) {
                onExitRoom2(reason);
            }

            /**
             * 有音频
             */
            @Override
            public void onRemoteAudioChanged(boolean available) {
                if (available) {
                    if (saveTask != null) {
                        saveTask.setBroadcastVisibility(View.GONE);
                    }
                } else {
                    if (saveTask != null) {
                        saveTask.setCommunicationVisibility(View.GONE);
                    }
                }
            }

            /**
             * 有视频
             */
            @Override
            public void onRemoteVideoChanged(boolean available) {
                if (available) {
                    if (saveTask != null) {
                        saveTask.setBroadcastVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveTask != null) {
                        saveTask.setCommunicationVisibility(View.VISIBLE);
                    }
                }
            }

            private void closeActivity() {
                finish();
            }

            private void closeActivityOnDismiss() {
                finish();
            }

            // Runs from the one-second delayed post in onEnterRoom, and does not advance the stage
            // again if recording has already started in the meantime.
            private void startNextStageIfIdle() {
                if (!recording) {
                    startNextStage();
                }
            }

            @Override
            public void onEnterRoom(long result) {
                // A result of zero or below counts as a failed entry. A null simulation flag
                // counts as a formal exam, because Integer.valueOf(1).equals(null) is false. A
                // formal exam shows the failure, with the code appended only when
                // DebugConfig.enabled (e.g. "直播开启失败,code[-1]"), and closes on dismiss. A
                // simulation exam carries on as if entry had worked, but only for its first
                // failure, since simulationStarted is never cleared.
                if (result <= 0) {
                    // 进房失败
                    if (!Integer.valueOf(1).equals(examModel.getSimulationExamFlag())) {
                        String message = "直播开启失败";
                        if (DebugConfig.enabled) {
                            message += ",code[" + result + "]";
                        }
                        DialogUtils2.instance.showRogerDialog(message, () -> closeActivityOnDismiss());
                        return;
                    } else {
                        // 模拟考试只进房一次
                        if (simulationStarted) {
                            return;
                        }
                        simulationStarted = true;
                    }
                }
                // Auto-record exams advance the stage after one second instead of starting the
                // room record directly. If the handler is gone the method returns before
                // checkTrtcMode, so that check runs only on the other paths.
                if (examModel.isAutoRecord()) {
                    Handler handler = YksLiveRecordActivity.this.handler;
                    if (handler == null) {
                        return;
                    }
                    handler.postDelayed(() -> startNextStageIfIdle(), 1000);
                } else {
                    startRoomRecord(true);
                }
                checkTrtcMode();
            }

            @Override
            public void onRoundStarted() {
                notifyRoundState(true);
            }

            @Override
            public void onRoundStopped() {
                notifyRoundState(false);
            }
        });

        int orientation = getRecordOrientation();
        trtcRoom.startPreview(previewView, orientation);
        return true;
    }

    @Override
    public void startPaperDisplay(boolean useScreenCapture, boolean isAppVideoRecord) {
        // The controller gets the room before either branch, so later stage switches drive it.
        // When publishing is needed, publish stage 3 starts at once. With local recording, the
        // paper-display file gets a name built from originalFileName before recording starts. The
        // controller's next stage then runs one second later.
        recordController.setVideoHandle(trtcRoom);
        // 需要推流
        if (examModel.needPublishing()) {
            startPublishStage(3);
            examModel.setFenreZoFlag(5);
            if (localRecordEnabled) {
                String showPaperFileName = ExamVideoFiles.buildShowPaperName(examModel, originalFileName);
                examModel.setFileName(showPaperFileName);
                trtcRoom.startLocalRecord();
                saveRecordData(1, false);
            }
            handler.postDelayed(() -> showPaperStage(useScreenCapture),
                    1000);
        } else {
            super.startPaperDisplay(useScreenCapture, isAppVideoRecord);
        }
    }

    @Override
    public void startCountdown() {
        // Ends the current segment. With local recording, stopCapture saves its status and a new
        // sub-video name is set, which startRoomRecord then keeps because the name is not empty.
        // The room session stops, and enterFormalRecord runs one second later, but only if a
        // handler exists.
        DialogUtils2.instance.dismissCurrentDialog();
        prepareProgress();
        stopProgressTimer();
        if (localRecordEnabled) {
            stopCapture();
            // 生成一个新的录播文件
            String fileName = ExamVideoFiles.nextSubVideoName(examModel);
            examModel.setFileName(fileName);
        }
        if (trtcRoom != null) {
            trtcRoom.stopRoomSession(false);
        }
        hideRecordViews();
        if (handler != null) {
            handler.postDelayed(() -> enterFormalRecord(), 1000);
        }
    }

    @Override
    public void switchCamera() {
        trtcRoom.switchCamera();
    }

    @Override
    public int startRecord(int msg) {
        // Only msg 0 does anything, and the result is always 0. In the record stage, a slave role
        // logs stage 5 and any other role logs stage 4 before the room record and the record
        // monitor start.
        if (msg == 0) {
            // 开始记录
            if (examModel.isRecordStage()) {
                if (slaveRole) {
                    ExamStageLog.logStageAsync(5, examModel.getSubjectRecordId());
                } else {
                    ExamStageLog.logStageAsync(4, examModel.getSubjectRecordId());
                }
            }
            startRoomRecord(true);
            startRecordMonitor(false);
        }
        return 0;
    }

    @Override
    public void prepareStartRecord(boolean useScreenCapture) {
        // With camera capture and an existing room, the room enters the exam room for the current
        // stage. Screen capture, or a missing room, falls back to the parent.
        if (!useScreenCapture && trtcRoom != null) {
            trtcRoom.startExamRoom(examModel.getFenreZoStage());
        } else {
            super.prepareStartRecord(useScreenCapture);
        }
    }

    @Override
    public void onLowDisk(long spaceLeft) {
        // Free space is in Mb, as the log text shows. Only local capture stops, saving the status
        // once; the room session is left running.
        logRecordMessage("用户设备空间不足:" + spaceLeft + "Mb,停止本地录制");
        stopCapture();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The teacher view starts hidden and non-clickable. startRoomRecord shows it only when the
        // model has a teacher uid.
        teacherVideoView = (TXCloudVideoView) findViewById(R.id.teacher_video_view);
        if (teacherVideoView != null) {
            teacherVideoView.setVisibility(View.GONE);
            teacherVideoView.setClickable(false);
        }
        if (examModel.isLandscape()) {
            recordManager.adjustVideoView(teacherVideoView);
        }
    }

    @Override
    public void finish() {
        // The terminating flag makes this teardown run once: a second call returns at once, and
        // finishActivity also returns once the flag is set. setFinishResult(null) runs before the
        // parent's finish.
        if (isTerminating()) {
            return;
        }
        setTerminating(true);
        stopCapture();
        releaseAllResources();
        setFinishResult(null);
        super.finish();
    }

    @Override
    public boolean onTimerTick(long duration) {
        // The first tick's time is stored once. Slave-role pages, and display-stage pages that
        // have a room, take the room progress path. There, duration is multiplied by 1000 because
        // onRecordProgress expects milliseconds and divides by 1000 again. Other pages run the
        // parent tick in the record stage and always run onRecordTick. The result is always false.
        if (checkTimestamp < 1) {
            checkTimestamp = System.currentTimeMillis();
        }
        if (slaveRole || (trtcRoom != null && examModel.isDisplayStage())) {
            onRecordProgress(duration * 1000);
            return false;
        }
        if (examModel.isRecordStage()) {
            super.onTimerTick(duration);
        }
        super.onRecordTick(duration, false);
        return false;
    }

    private void showPaperStage(boolean useScreenCapture) {
        // Errors from the controller's stage switch are logged and swallowed, so the delayed post
        // does not throw out of the handler.
        try {
            recordController.startNextStage(useScreenCapture, null);
        } catch (Throwable e) {
            logRecordInfo("试卷展示阶段异常：" + e.getMessage());
        }
    }

    /**
     * 退出房间并关闭页面
     */
    public final void stopLocalRecord() {
        if (trtcRoom != null) {
            trtcRoom.exitRoom(false);
        }
        finishActivity();

    }

    public final void startRoomRecord(boolean isRecordBegin) {
        // Without a room nothing starts, including the progress timer. isRecordBegin only decides
        // whether record data is saved when local recording is on.
        if (trtcRoom == null) {
            return;
        }
        int fenreZoStage = examModel.getFenreZoStage();
        if (examModel.needPublishing()) {
            // 需要推流，进入房间马上推流
            logRecordInfo("直播开始推流,同时开始录制");
            startPublishStage(fenreZoStage);
        } else {
            // 不需要推流，只进入房间
            logRecordInfo("进入TRTC房间,但不推流");
            trtcRoom.startRoomPreview(fenreZoStage);
        }
        // The teacher's remote video is shown only for a non-empty uid; otherwise the teacher view
        // stays hidden.
        if (teacherVideoView != null) {
            String trtcTeacherUid = examModel.getTrtcTeacherUid();
            if (trtcTeacherUid != null && trtcTeacherUid.length() != 0) {
                teacherVideoView.setVisibility(View.VISIBLE);
                trtcRoom.setRemoteVideoVisible(trtcTeacherUid, true);
            } else {
                teacherVideoView.setVisibility(View.GONE);
            }
        }
        // 本地录播
        if (localRecordEnabled) {
            if (isRecordBegin) {
                saveRecordData(1, true);
            }
            // Clearing fileSaved lets the next stopCapture save this segment's status. Only this
            // method clears it.
            fileSaved = false;
            // 本地录制
            if (TextUtils.isEmpty(examModel.getFileName())) {
                // 生成录制文件名
                String fileName;
                if (examModel.isPreStage()) {
                    fileName = ExamVideoFiles.nextPreMp4Name(examModel);
                } else {
                    fileName = ExamVideoFiles.nextSubVideoName(examModel);
                }
                examModel.setFileName(fileName);
            }
            trtcRoom.startLocalRecord();
            recording = true;
            hideRecordViews();
        } else {
            // Without local recording the heartbeat starts here; with it, onLocalRecordBegin
            // starts the heartbeat.
            startHeartbeat();
        }
        long start;
        // A non-slave page starts the timer from getStuExamTime(), plus the whole ready stage when
        // in the pre stage: exam time 600 and ready time 120 give 720. A slave page starts from 0.
        if (!slaveRole) {
            start = examModel.getStuExamTime();
            if (examModel.isPreStage()) start += examModel.getReadyStageAllTime();
        } else {
            start = 0;
        }
        startProgressTimer(start);
    }

    /**
     * 录制进度更新通知
     */
    @Override
    public void onRecordProgress(long offset) {
        // 进度为0或跳变异常时，按上次进度加1秒补偿
        if (offset == 0) {
            // Keeps progress moving one second at a time through bad reports. With
            // lastProgressTime 10000, an offset of 0, 15000 (beyond 13000) or 9000 (below 10000)
            // each becomes 11000. An offset of 12000 is kept. The stored value then goes to
            // onRecordTick in seconds (12).
            offset = lastProgressTime + 1000;
        } else if (offset > lastProgressTime + 3000 || offset < lastProgressTime) {
            offset = lastProgressTime + 1000;
        }
        lastProgressTime = offset;
        super.onRecordTick(offset / 1000, false);
    }

    public final void stopCapture() {
        // Does nothing without a room or with local recording off. fileSaved limits
        // saveVideoStatus to one call per segment, however many of pauseRecord, onLowDisk,
        // startCountdown, finish and onStop call this.
        if (trtcRoom == null) {
            return;
        }
        if (localRecordEnabled) {
            trtcRoom.stopRecording();
            if (!fileSaved) {
                fileSaved = true;
                ExamVideoFiles.saveVideoStatus(examModel, resolveEndType());
            }
        }
    }

    @Override
    public void onStop() {
        // Runs before the parent's onStop, so leaving the foreground ends the recording and the
        // page.
        handleStopRecording();
        super.onStop();
    }

    private void handleStopRecording() {
        // A missing or force-finished record manager skips all of this. Otherwise capture stops,
        // and a rule keyed "appVideoRecordResult" is added for the bridge's target activity unless
        // the page is already terminating. Then the room exits and the page finishes.
        if (recordManager == null || recordManager.isForceFinished()) {
            return;
        }
        stopCapture();
        if (!isTerminating()) {
            ActivityFilter.Companion.getInstance().addRule(ExamBridge.getInstance().getTargetActivityClass(), "appVideoRecordResult");
        }
        if (trtcRoom != null) {
            trtcRoom.exitRoom(recordManager.isForceFinished());
        }
        finishActivity();
    }

    private void finishActivity() {
        // Calls the parent's finish directly, so this class's finish steps (terminating flag,
        // stopCapture, releaseAllResources, setFinishResult) are skipped. Returns at once if the
        // page is already terminating.
        if (isTerminating()) {
            return;
        }
        super.finish();
    }


    @Override
    public String getTitleText() {
        return "直播考试";
    }

    @Override
    public void resumeRecordSegment(String stage, boolean stageEnd, long waitTime, Runnable r) {
        // Only local recording is split into segments. pauseRecord runs pauseWithCallback
        // synchronously after stopping the session; a stage name, when given, prefixes the log
        // label.
        if (!localRecordEnabled) {
            return;
        }
        Runnable r1 = () -> pauseWithCallback(stage, stageEnd, waitTime, r);
        if (stage == null) {
            if (localRecordEnabled) {
                pauseRecord("分段录制时", r1);
            }
        } else {
            String stage2 = stage + "分段录制时";
            pauseRecord(stage2, r1);
        }
    }


    /**
     * 进入正式录制阶段
     */
    private void enterFormalRecord() {
        // Without a room the formal stage never starts. startRecord(0) starts the room record, and
        // startRecordStage(true) runs once stage 2 is reached.
        if (trtcRoom == null) {
            return;
        }
        logRecordMessage("准备阶段自然结束,然后进入正式录制阶段");
        startRecord(0);
        runAfterStage(2, () -> startRecordStage(true));
    }

    public final void pauseWithCallback(String stage, boolean stageEnd, long waitTime, Runnable r) {
        // At a stage end only the state change is reported. Otherwise recording resumes after
        // waitTime milliseconds, provided a handler exists.
        onRecordStateChanged(false, stageEnd);
        if (!stageEnd && handler != null) {
            // 等待后继续下一段录制
            handler.postDelayed(() -> resumeRecording(r), waitTime);
        }
    }

    private void resumeRecording(Runnable r) {
        if (trtcRoom == null) {
            return;
        }
        // Restarts the local file, marks recording on, then runs the caller's runnable. Any
        // failure is logged instead of thrown. The room session stopped by pauseRecord is not
        // restarted here.
        try {
            ExamSnapshot.resetState();
            if (localRecordEnabled) {
                trtcRoom.startLocalRecord();
            }
            recording = true;
            if (r != null) {
                r.run();
            }
        } catch (Throwable throwable) {
            logError(throwable, "resumeRecord异常,code:" + 0);
        }

    }

    @Override
    public boolean pauseRecord(String stage, Runnable run) {
        // With no room, recording is marked off and false tells the caller nothing was paused.
        if (trtcRoom == null) {
            // 录制结束了
            recording = false;
            return false;
        }
        pauseStartTime = System.currentTimeMillis();
        memoryBeforePause = DeviceInfo.getAvailableMemoryMb(this);
        if (localRecordEnabled) {
            // 本地录播停止采集
            stopCapture();
        }
        trtcRoom.stopRoomSession(false);
        if (run != null) {
            run.run();
        }
        // The interval covers stopping capture, stopping the session and running the callback. If
        // the pause starts at 1000 ms and the callback returns at 1250 ms, the log reports 250;
        // memory is logged in M.
        long interval = (System.currentTimeMillis() - pauseStartTime);
        if (stage == null) {
            logRecordMessage("暂停录制,耗时" + interval + "毫秒,当前内存:" + memoryBeforePause + "M");
        } else {
            logRecordMessage(stage + ",暂停录制,耗时" + interval + "毫秒,当前内存:" + memoryBeforePause + "M");
        }
        recording = false;
        return true;
    }

    /**
     * 发起直播
     *
     * @param stage 考试阶段
     */
    public final void startPublishStage(int stage) {
        // Expects trtcRoom to be set. A null flag means camera publishing; only the value 1
        // switches to preview plus screen share.
        Integer screenCapturePublish = examModel.getScreenCapturePublish();
        if (screenCapturePublish != null && screenCapturePublish == 1) {
            // 推流窗口：屏幕分享
            trtcRoom.startRoomPreview(stage);
            trtcRoom.startScreenShare(null);
        } else {
            trtcRoom.startPublish(stage);
        }
    }

}
