/*
 * Runs an exam video-recording screen. It picks a layout from the exam configuration and builds
 * the voice, watermark, status bar, question panel, face-detection and raise-hand helpers. It then
 * asks for camera, microphone and storage permissions and moves through a preparation stage, a
 * formal recording stage and, for masters, an optional paper-display stage run by an
 * ExamStageController. Recorder progress comes in through onRecordProgress, which turns
 * milliseconds into whole seconds and passes them to onRecordTick, where time limits, segment
 * ends, snapshots and slave countdowns are checked. Stopping goes through stopRecordWithReason,
 * stopAndFinish, pauseRecord, onRecordStateChanged, stopRecordAndFinish and finishRecordActivity,
 * which saves record data and finishes on the main thread. The one-shot flags paperStageStarted
 * and recordingUiStarted, plus the terminating check in finish, keep their steps from repeating.
 */
package cn.seltenix.fenrezo.act;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import examrecord.ExamRecordActivity;

import app.exam.support.VoiceCommandPlayer;
import app.exam.support.FaceRecordUploader;
import app.exam.support.SoundPlayer;
import app.exam.support.RecordViewHelper;
import app.exam.support.ExamSessionHelper;
import app.exam.support.SlaveSubjectStageUtils;
import app.exam.support.ExamSnapshot;
import app.exam.support.RecordDataStore;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.widget.VideoRecordProgressView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.exam.room.RaiseHandController;

import permission.PermissionRequester;

import app.util.ClickGuard;
import app.util.StringUtils;
import app.util.DateUtils2;
import app.util.AppContextHelper;

import app.exam.question.ExamQuestionPanel;

import app.device.DeviceInfo;

import app.exam.stage.ExamStageController;

import popup.RaiseHandPopup;

import cn.seltenix.caagrade.R;

import audio.AudioPlayer;

import app.mvp.BaseActivity;

import app.activity.ActivityHolder;

import app.exam.support.WatermarkController;

import app.log2.ExamBridge;
import app.log2.RecordCallback;

import facedetect.FaceDetectController;

import app.fenrezo.db.FaceCheckDao;

import app.debug.DebugConfig;
import app.debug.BackgroundExecutor;

import app.activity.filter.ActivityFilter;

import exam.ExamDetail;

import app.cyvofen.ExamStageLog;

import app.exam.ui.ExamStatusBar;

import fenrezo.dialog.ExamDialogs;

import app.sdk.AudioConfig;

import app.exam.support.BlankPaperCleaner;

import app.util.PermissionUtils;

import cn.seltenix.fenrezo.model.DownloadResource;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

public class YksVideoRecordActivity extends ExamRecordActivity implements RecordCallback, ExamQuestionPanel.StageListener  {
    /**
     * Controller for the paper-display stage. It stays null until initExamController runs. Once it
     * is set, showQuestionIfNeeded does nothing and the stop-request branch of handlePreStage no
     * longer applies.
     */
    public ExamStageController recordController;
    public ImageView switchView;
    public Button startButton;
    public VideoRecordProgressView progressView;
    public WatermarkController watermarkController;
    public FaceDetectController faceDetectController;
    public VoiceCommandPlayer readyVoiceController;
    /**
     * Question panel created in initData. releaseAllResources sets it to null, and from then on
     * many callbacks, including countdown ticks, return early.
     */
    public ExamQuestionPanel recordPresenter;
    /**
     * Seconds counted while openCheckRecord is on and the slave has not joined. It is added to
     * both the timeout limit and the total exam duration, so time spent waiting for the slave does
     * not use up exam time.
     */
    public long extraSeconds = 0;
    /**
     * Set true on the first successful slave check in onDone. Only that first change calls
     * onSlaveReady, which restarts the exam clock.
     */
    public boolean slaveJoined = false;
    /**
     * Set in startHeartbeat when openCheckRecord is on. While it is true and no slave has joined,
     * checkRecordTimeout returns false before starting its timestamp.
     */
    public boolean  checkRecordPending = false;
    public boolean openCheckRecord = false;
    /**
     * Set by onFormalStageEntered and cleared by prepareRecordStage. While it is true, the
     * question panel is reset to the exam stage before it is refreshed or restarted.
     */
    public boolean preStageReady = false;
    /**
     * Copy of onFormalStageEntered's argument. Together with preStageReady it lets
     * startRecordStage call beginRecording directly and skip the start tip.
     */
    public boolean autoRecordPending = false;
    /**
     * Set by onSlaveReady. Once it is true, checkStopButtonShow returns false without checking the
     * countdown or the stop button.
     */
    public boolean stopBtnHidden = false;
    /**
     * Seconds counted while recordManager reports a pause. The slave-wait branch takes precedence,
     * so a tick adds to at most one of the two counters. It extends the limits the same way
     * extraSeconds does.
     */
    public long pausedSeconds = 0;
    /**
     * Holds checkStopButtonShow's result from each tick. When true, a later over-limit tick or
     * whole-length end returns without starting a second stop.
     */
    public boolean timeoutHandled = false;
    /**
     * One-shot guard for finishWithPaper. Nothing in this class clears it.
     */
    public boolean paperStageStarted = false;
    /**
     * One-shot guard for beginRecording, so the progress view, start voice and question display
     * are set up once.
     */
    public boolean recordingUiStarted = false;
    public FenreZoConfig examConfig;
    /**
     * Set after the preparation-stage beep in onBeepDone. When it is true, startHeartbeat calls
     * beginRecording directly instead of playing a second beep.
     */
    public boolean sessionFlag = false;
    /**
     * Last whole second handled by onRecordProgress. It is used to drop repeated callbacks within
     * the same second.
     */
    private long lastRecorderSeconds;

    @Override
    public int getLayoutId() {
        // The layout is requested before initViews and initData. The exam model is loaded here if
        // needed and copied into examConfig, which every later method reads.
        if (examModel == null) initFromIntent();
        examConfig = examModel;
        // With no configuration the screen finishes at once, but a valid layout id is still
        // returned.
        if(examConfig == null){
            super.finish();
            return R.layout.act_fenrezo_record;
        }
        recordManager.configure(slaveRole);
        AppContextHelper.INSTANCE.applyWindowFlags(this);
        // App-question exams are checked first. Other non-web exams get the full record layout,
        // and the rest get the window layout.
        if (examConfig.isAppQuestExam()) {
            return R.layout.act_yks_exam_questions;
        }
        if (examConfig.isNotWebExam()) {
            return R.layout.act_fenrezo_record;
        }
        return R.layout.act_fenrezo_record_window;
    }

    @Override
    public String getTitleText() {
        return "网络考试录制页面";
    }

    @Override
    public void initViews() {
        previewView = (TXCloudVideoView) findViewById(R.id.video_view);
        switchView = (ImageView) findViewById(R.id.switchBtn);
        startButton = (Button) findViewById(R.id.startRecordBtn);
        progressView = (VideoRecordProgressView) findViewById(R.id.endRecordBtn);
        // The end button is a progress view. Its centre text is the configured stop title, and its
        // progress later follows elapsed exam seconds through checkRecordTimeout.
        progressView.setCenterTextStr(examConfig.getStopBtnTitle());
    }

    @Override
    public void initData() {
        List<DownloadResource> downloadResList = examConfig.getDownloadResList();
        // The voice controller is created only when there is a ready voice or at least one
        // download resource. Later paths check it for null and fall back to the default beep and
        // countdown sounds.
        if (examConfig.hasReadyVoice() || (downloadResList != null && downloadResList.size() > 0)) {
            readyVoiceController = new VoiceCommandPlayer(handler, examConfig, downloadResList);
        }

        // 图片水印
        if (examConfig.getPictureMask()) {
            watermarkController = new WatermarkController(this, examConfig);
            watermarkController.setScale(0.1428571428571428571428571428571d);
            watermarkController.show();
        }

        // The status bar is also passed to the question panel as its audio player, and later to
        // the stop and break dialogs.
        recordUi = new ExamStatusBar((ViewGroup) findViewById(R.id.topTipLayout));//顶部提示
        recordUi.setExamInfo(examConfig);
        recordPresenter = new ExamQuestionPanel(this, examConfig);
        recordPresenter.setAudioPlayer(recordUi);
        recordPresenter.setHandler(handler);
        recordPresenter.setStageListener(this);
        // Face detection starts here and is shared with recordManager. initExamController later
        // registers it as the stage controller's flow listener.
        faceDetectController = new FaceDetectController(this, examConfig);
        faceDetectController.start();
        recordManager.bindFaceController(this, faceDetectController);
        // Runs after recordPresenter exists so its question layout is hidden too. It also clears
        // recording and resets the audio defaults before the stage name is set.
        resetRecordState();
        recordManager.setStageName(examConfig.isPreStage() ? "准备阶段" : "正式阶段");
        recordManager.prepareRecord();
        recordManager.updateShootLimit(examConfig.isSnapshot());
        // setupViews may call checkRecordTimeout(0), which needs recordPresenter and progressView
        // to be assigned already.
        setupViews();
        recordManager.setupRecordParams(originalFileName, slaveRole);
        // 保存考试信息
        FaceCheckDao.updateExamInfo(examConfig);
        // The raise-hand controller is kept in saveTask. updateTimer, the click handler and
        // onTrtcRoomChanged all use it.
        saveTask = new RaiseHandController(this, examConfig, slaveRole);
        saveTask.showRaiseHandButton();
        // 初始话多科目阶段倒计时时间
        if(slaveRole){
            // Slave devices seed the static multi-subject countdown values read by
            // checkSubjectCountdown.
            SlaveSubjectStageUtils.nextCountdownTime = examConfig.getSlaveSubjectCountdownTime();
            SlaveSubjectStageUtils.totalSubjects = examConfig.getAllSubjectStage();
        }

        //动态权限申请
        String[] permissions = PermissionUtils.getReadWritePermissionArray();
        // The read/write permissions are copied into a mutable list so camera and microphone can
        // be added, then turned back into an array for the request.
        ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        // onPermissionGranted continues startup. onPermissionDenied logs the failure and shows a
        // dialog whose confirmation finishes the screen.
        PermissionRequester.INSTANCE.requestFromActivityWithFallback(permissionList.toArray(new String[0]), "相机、录音和SD卡读写权限", "进行语音及视频录制及文件存储读写", this::onPermissionGranted, this::onPermissionDenied);
        //设置监听
        setClickIds(R.id.closeTextCommand, R.id.switchBtn, R.id.startRecordBtn, R.id.endRecordBtn, R.id.reFleshBtn);
    }

    /**
     * 权限申请通过
     */
    public final void onPermissionGranted(){
        // If the preview cannot start, startup stops here with no stage or recording begun.
        if(!initPreview()){
            return;
        }
        // In auto-record mode with a TRTC room, the room is started for the current stage and
        // startNextStage is not called from here. Otherwise the record start is signalled and the
        // flow continues.
        if(examConfig.isAutoRecord()){
            if(examConfig.isTrtc() && trtcRoom != null){
                trtcRoom.startExamRoom(examConfig.getFenreZoStage());
                return;
            }
            notifyTrtcRecordStart();
        }
        // Non-auto exams also reach this point and go through the voice download and stage start.
        startNextStage();
    }

    private void onPermissionDenied(){
        logRecordError("相机、录音、SD卡读取权限申请失败");
        DialogUtils2.INSTANCE.showRogerDialog("相机、录音、SD卡读取权限申请失败", this::finish);
    }

    /**
     * 检查录制片段
     */
    public final void onSegmentProgress(long examTime){
        long segmentTime = examConfig.getSegmentTime();
        // A segment ends on exact multiples of segmentTime. For example, 300 gives ends at 300,
        // 600 and 900. A segment time of zero or less turns segment ends off.
        boolean isSegmentEnd = segmentTime > 0 && examTime % segmentTime == 0;
        // 时间限制
        long stuExamDuration = examConfig.getStuExamTime();
        // A student exam time of zero or less means there is no time limit for segments.
        boolean timeLimitReached = false;
        if(stuExamDuration>0 && examTime >= stuExamDuration){
            timeLimitReached = true;
        }
        boolean isExamStageRecord = isControllerRecording();
        // Segment ends are ignored while the paper-stage controller runs, but the time limit still
        // applies. Second 0 is excluded because 0 is a multiple of every segment time.
        if(examTime>0 && ((isSegmentEnd && !isExamStageRecord) || timeLimitReached)){
            onBeforeStart();
            String segmentFileName = examConfig.getFileName();
            logRecordInfo("视频分段" + segmentFileName + "完成,时长:" + examTime + "s,最后一段:"+timeLimitReached);
            // On the final segment, a master with paper stages moves into the paper stage.
            // Otherwise the segment is paused, with timeLimitReached marking whether it is the
            // last one.
            if(timeLimitReached && examConfig.hasPaperStages() && !slaveRole){
                finishWithPaper(true, true);
                return;
            }else{
                pauseSegmentRecord(null, timeLimitReached);
            }
        }
    }

    @Override
    public void onRecordProgress(long recordTime) {
        // Milliseconds become whole seconds. For example, 61500 gives 61.
        long examTime = recordTime / 1000;
        // The recorder can report several times within one second. Only the first report in each
        // second is processed.
        if (lastRecorderSeconds == examTime) {
            return;
        }
        lastRecorderSeconds = examTime;
        recordSeconds = examTime;
        // The preparation stage uses raw recorder seconds and skips recordManager.onProgress.
        if(examConfig.isPreStage()){
            onRecordTick(examTime, false);
            return;
        }
        // 基于时间戳计算考试时长
        if (checkTimestamp > 0) {
            examTime = (System.currentTimeMillis()-checkTimestamp)/1000;
            if(examTime <0){
                examTime = 0;
            }
        }
        onRecordTick(examTime, true);
        recordManager.onProgress(examTime);
    }

    /**
     * 每秒录制进度处理
     */
    public void onRecordTick(long examSeconds, boolean isExam) {
        recordSeconds = examSeconds;
        // The rate check runs before the device-ready gate, so it runs on every tick.
        checkRecordRate(examSeconds, recordUi, this);
        // When the parent's device check fails, nothing else in this tick runs.
        if(!super.checkDeviceReady(examSeconds)){
           return;
        }
        onRecordProgressTick(examSeconds);
        updateTimer(examSeconds);
        checkNetworkByRate(examSeconds);
        // Preparation-stage ticks stop after the timer and network checks. With neither a ready
        // stage nor an exam guide, the first such tick moves into the formal stage.
        if(examConfig.isPreStage()){
            if(!examConfig.hasReadyStage() && !examConfig.isOpenExamGuide()){
                onFormalStageEntered(false);
            }
            return;
        }
        // While waiting for the slave, the tick goes to extraSeconds. Otherwise a paused recorder
        // adds it to pausedSeconds.
        if (openCheckRecord && !slaveJoined) {
            extraSeconds = extraSeconds + 1;
        } else if (recordManager.isPaused()) {
            pausedSeconds = pausedSeconds + 1;
        }
        recordManager.beginTick();
        updateProgress(examSeconds);
        // While the paper-stage controller runs, ticks stop after the progress update. This
        // includes the ticks fed from its own countdown.
        if(isControllerRecording()){
            return;
        }
        // The limit adds the seconds spent waiting for the slave and the paused seconds to
        // AudioConfig's timeoutMillis value, and it is compared with examSeconds. For example, 600
        // + 20 + 10 gives an end after second 630. A timeout of zero or less turns this check off.
        long adjustedLimit = AudioConfig.getInstance().timeoutMillis + extraSeconds + pausedSeconds;
        if (AudioConfig.getInstance().timeoutMillis > 0 && examSeconds > adjustedLimit) {
            // Once a timeout has been handled, later over-limit ticks return without stopping
            // again.
            if (timeoutHandled) {
                return;
            }
            endRecordingByTimeout();
            return;
        }
        // True only when checkRecordTimeout has already ended the recording by timeout on this
        // tick.
        timeoutHandled = checkStopButtonShow(examSeconds, isExam);

        recordManager.updateRecordedTime(examSeconds);
        if(readyVoiceController!=null){
            readyVoiceController.playRandomAt(examSeconds);
        }
        recordManager.endTick();
        // 最终完成录制时长
        final long totalDuration = examConfig.getStuExamTime() + extraSeconds + pausedSeconds;
        if(!slaveRole && examConfig.isLeftOneMinuteTip()){
            recordManager.checkLeftOneMinute(totalDuration, examSeconds);
        }
        // Two seconds before the total (628 in that example), slaves and masters without paper
        // stages stop the timers and tell recordManager that the time limit was reached.
        if(examSeconds == (totalDuration-2) && (slaveRole || !examConfig.hasPaperStages())){
            logRecordMessage("录制停止[达时间限制],时长:"+examConfig.getStuExamTime());
            stopTimers();
            recordManager.onTimeLimitReached();
        }
        checkDiskSpace(examSeconds);
        recordManager.checkSnapshotTick(getSnapshotHandle(), examSeconds);
        faceDetectController.snapshot(getSnapshotHandle(), examSeconds, examConfig.getFileName());
        // Segment mode leaves limit handling to onSegmentProgress. Whole-file mode ends here once
        // the total duration is reached: masters with paper stages switch to the paper stage, and
        // others stop and finish.
        if(recordManager.isSegmentMode()){
            onSegmentProgress(examSeconds);
        }else if(examSeconds> 0 && examSeconds >= totalDuration){
            logRecordInfo("整段录制到达最大时长[" + examConfig.getStuExamTime() + "]了,examEndTime:" + totalDuration);
            if(examConfig.hasPaperStages() && !slaveRole){
                finishWithPaper(true, true);
            }else{
                if(timeoutHandled){
                    return;
                }
                stopAndFinish("整段录制时", false, true);
            }
            return;
        }
        // Only slaves go on to check the record end and the subject countdown.
        if (!slaveRole) {
            return;
        }
        checkRecordEnd(examSeconds);
        checkSubjectCountdown(examSeconds);
    }

    /**
     * 截图处理
     * @param sourceName
     */
    public final void captureSnapshot(boolean sourceName){
        // sourceName is passed straight through with a fixed false last argument. onBeforeSave
        // passes true, and stopFileRecord passes false.
        ExamSnapshot.takeSnapshot(getSnapshotHandle(), examConfig, sourceName,false);
    }

    @Override
    public void onBeforeSave() {
        if(examConfig.isSnapshot()){
            captureSnapshot(true);
        }
    }

    /**
     * 视频录制结束
     */
    @Override
    public void onRecordStateChanged(boolean isAllRecordEnd, boolean manualStop) {
        // 准备阶段处理
        if(handlePreStage(manualStop)){
            return;
        }
        // The call is sent to a background thread, so the saving and finishing below run off the
        // main thread.
        if(AppContextHelper.INSTANCE.isMainThread()){
            BackgroundExecutor.execute(() -> onRecordStateChanged(isAllRecordEnd, manualStop));
            return;
        }
        // Any of four stop signals ends the screen. Without one, the event is a segment end.
        boolean shouldStop = manualStop || recordManager.isManualStop()||recordManager.isExternalInterrupt()||recordStopped;
        if(!shouldStop){
            // A segment end that is not the final one saves the segment and switches to a new file
            // name, unless the screen is already terminating.
            if(!isAllRecordEnd && !isTerminating()){
                stopFileRecord();
            }
            return;
        }
        logRecordInfo("==isAllRecordEnd:" + manualStop +",manualStop:" + recordManager.isManualStop()+",externalInterrupt:"+recordManager.isExternalInterrupt()+",activityIsStop:"+recordStopped);
        stopRecordAndFinish();
    }

    @Override
    public void onRecordFinished() {
        // With paper stages, the stage controller's callbacks decide when recording ends.
        if(examConfig.hasPaperStages()){
            return;
        }
        logRecordMessage("录制自然结束");
        stopTimers();
        // The end is reported as a manual stop from a background thread, so onRecordStateChanged
        // goes on to stopRecordAndFinish unless handlePreStage takes it first.
        BackgroundExecutor.execute(() -> onRecordStateChanged(false, true));
    }

    /**
     * 停止文件录制
     */
    public final void stopFileRecord(){
        // The save with code 2 runs while examConfig still holds the finished file's name. The
        // save with code 1 runs after the name has been switched to the one built for the next
        // segment.
        saveRecordData(2, false);
        final String fullVideoFile = recordManager.buildFileName(originalFileName);
        examConfig.setFileName(fullVideoFile);
        saveRecordData(1, false);
        if(examConfig.isSnapshot()){
            captureSnapshot(false);
        }
        recordManager.onSegmentSaved();
    }

    public final void endRecordingByTimeout() {
        // With paper stages, a timeout is ignored here unless the current stage is a display
        // stage.
        if (examConfig.hasPaperStages() && !examConfig.isDisplayStage()) {
            return;
        }
        onRecordStateChanged(true, true);
    }

    public void startNextStage() {
        // The preparation stage waits for voice tip 1 and then starts recording at 0. Otherwise
        // the panel goes to stage 0, and voice tip 2 leads to startRecordStage(false).
        if(examConfig.isPreStage()){
            runAfterStage(1, this::startRecordNow);
        }else{
            if(recordPresenter != null){
                recordPresenter.setStage(0);
            }
            runAfterStage(2, this::startRecordDefault);
        }
    }

    private void startRecordNow(){
        startRecord(0);
    }

    private void startRecordDefault(){
        startRecordStage(false);
    }

    /**
     * Called when the start voice or default countdown sound finishes. It marks the start and, for
     * masters without show-on-enter, displays the questions.
     */
    public final void onRecordStarted() {
        if(recordUi != null){
            recordUi.hideQuestionsRemind();
        }
        recordManager.markStarted();
        if(!slaveRole && !examConfig.isEnterShowQuestion()){
            showQuestionIfNeeded();
        }
    }

    @Override
    public void onRoomEvent(ExamDetail examDetail) {
        // Called with null from showQuestionIfNeeded. In that case only the reset and refresh
        // happen, with no room data.
        if (preStageReady) {
            recordPresenter.resetToExamStage();
        }
        recordPresenter.refreshExamData(examDetail, 1);
    }

    /**
     * 停止录制
     * @param reason
     */
    @Override
    public void stopRecordWithReason(boolean displayStage, String reason) {
        // The manual-stop flag is set first, so the pause that follows is treated as an end in
        // onRecordStateChanged.
        if(!recordManager.isManualStop()){
            recordManager.setManualStop(true);
        }
        if(reason == null){
            logRecordInfo("进入stopRecord");
        }else{
            logRecordMessage(reason);
        }
        // A master stopping a display stage logs stage 7 for the subject record.
        if(displayStage && !slaveRole){
            ExamStageLog.logStageAsync(7, examConfig.getSubjectRecordId());
        }
        if(examConfig.isPreStage() && recordPresenter != null){
            recordPresenter.logExitStage();
        }
        // stopNow is true. In TRTC mode this finishes at once; otherwise recording is paused and
        // then onRecordStateChanged runs.
        stopAndFinish(null, true, false);
    }

    public void onEndRecordClicked(){
        if(recording){
            Integer minLength = examConfig.getMinLength();
            // For example, with minLength 60 and recordSeconds 45, the stop is refused. A null or
            // zero minimum turns the check off.
            if(minLength !=null && minLength >0 && recordSeconds < minLength){
                DialogUtils2.INSTANCE.showDefaultMessage("录制时间不足1分钟无法结束");
                return;
            }
            finishRecordActivityIfNeeded();
            return;
        }
        // When not recording, the confirmation still opens if a stop was already requested.
        if(stopRequested){
            finishRecordActivityIfNeeded();
        }
    }

    /**
     * 弹出结束录制确认
     */
    public final void finishRecordActivityIfNeeded(){
        // The rate check runs only when there is a TRTC room and a TRTC round. Otherwise the
        // dialog gets false.
        boolean rateValid = trtcRoom != null && examConfig.trtcRound() ? trtcRoom.isRecordRateValid(examConfig.getCheckRecordRate().intValue()) : false;
        // Accepting the stop calls stopByUser. Accepting the preview goes to the paper stage,
        // passing the dialog's showPaper choice.
        ExamDialogs.showStopConfirmDialog(isControllerRecording(), rateValid, examConfig, recordUi, slaveRole, new ExamDialogs.StopExamCallback() {
            @Override
            public void onStopAccepted() {
                stopByUser();
            }

            @Override
            public void onPreviewAccepted(boolean showPaper) {
                finishWithPaper(showPaper, true);
            }
        });
    }

    public final void stopByUser(){
        recordManager.setManualStop(true);
        // showMessage does not display this text. It stops timers and stops the recording with
        // this reason, but only if recording or a stop was requested.
        showMessage("手动点击了停止录制退出");
    }

    public final void handleStop() {
        if(startButton != null){
            startButton.setText("开始考试");
        }
        if(recordPresenter != null){
            recordPresenter.clearImagePanelTimer();
        }
        // The camera preview is stopped in every case, before the terminating check.
        super.stopCameraPreview();
        if(isTerminating()){
            return;
        }
        // recordStopped is set before stopping, so onRecordStateChanged and setResultAndFinish
        // treat this as the screen being stopped.
        if(recordHandle!=null && recording){
            try{
                recordStopped = true;
                logRecordMessage("即将停止录制");
                stopRecordWithReason(false, null);
            }catch(Throwable e) {
                // If stopping throws, debug builds show an error and finish. Other builds log and
                // finish directly, skipping finish's upload and release.
                if (DebugConfig.enabled) {
                    showErrorAndFinish("onStop方法中stopRecord异常");
                } else {
                    logRecordMessage("即将停止录制异常");
                    finishSuper();
                }
            }
            return;
        }
        logRecordMessage("进入非录制状态");
        // When not recording, the screen finishes itself only if it is the current activity and
        // ActivityHolder still holds it. Otherwise it logs the other activity and stays open.
        AppContextHelper appCtx = AppContextHelper.INSTANCE;
        BaseActivity holdActivity = (BaseActivity) appCtx.getCurrentActivity();
        boolean existActivity = ActivityHolder.instance.containsActivity(holdActivity);
        if(holdActivity instanceof YksVideoRecordActivity && existActivity){
            setFinishResult(null);
            finishSuper();
        }else {
            logRecordInfo("页面未退出:" + holdActivity.getClass().getName()+",actExist:"+existActivity);
        }
    }

    /**
     * 完成提交
     */
    public final void finishRecordActivity(){
        // The save runs on the current thread. The result and finish always run on the main
        // thread.
        boolean saveOk = saveRecordData(2, false);
        AppContextHelper appCtx = AppContextHelper.INSTANCE;
        if(appCtx.isMainThread()){
            setResultAndFinish(saveOk);
        }else{
            appCtx.runOnMainThread(() -> setResultAndFinish(saveOk));
        }
    }

    /**
     * 设置结果并finish
     */
    public final void setResultAndFinish(boolean wasSuccess){
        // The current dialog is dismissed even when the screen is already terminating.
        DialogUtils2.INSTANCE.dismissCurrentDialog();
        if(isTerminating()){
            return;
        }
        // After onStop, no result is set. Instead a filter rule is added for the target activity
        // class. File names containing "_sub" pick the stage-result rule; other names pick the
        // plain result rule.
        if(recordStopped){
            String currentFileName = examConfig.getFileName();
            Class targetActivityClass = ExamBridge.getInstance().getTargetActivityClass();
            if(!StringUtils.isBlank(currentFileName) && currentFileName.contains("_sub")){
                ActivityFilter.Companion.getInstance().addRule( targetActivityClass, "appVideoRecordStageResult");
            }else {
                ActivityFilter.Companion.getInstance().addRule( targetActivityClass,"appVideoRecordResult");
            }
            logRecordInfo("setResultAndFinish,preIsReadyStage:" + preStageReady +",activityIsStop:"+recordStopped);
        }else{
            // A missing original file name is filled from the segment path before the result is
            // set.
            if(originalFileName ==null){
                originalFileName = recordManager.getSegmentPath();
            }
            logRecordInfo("执行setResultAndFinish:("+wasSuccess+"),开始finish页面");
            setFinishResult(null);
        }
        finish();
    }

    @Override
    public boolean checkRecordTimeout(long elapsed) {
        // Returns true only when this call ended the recording by timeout.
        if(examConfig==null || recordPresenter ==null){
            return false;
        }
        // While waiting for the slave, the exam clock is not started.
        if(checkRecordPending && !slaveJoined){
            return false;
        }
        // The first call records checkTimestamp. onRecordProgress then measures exam time from it.
        if(checkTimestamp <1){
            checkTimestamp = System.currentTimeMillis();
        }
        if(examConfig.isShowCountDown()){
            recordPresenter.updateTimeDisplay(elapsed);
            if(progressView.getVisibility()==View.VISIBLE){
               // Callers pass exam seconds minus slave-wait seconds. If the progress view reports
               // that the value no longer fits, the recording ends by timeout.
               boolean onTime = progressView.setProgressValue((int)elapsed);
               if(!onTime){
                   endRecordingByTimeout();
                   return true;
               }
            }
        }
        return false;
    }

    public final void showQuestionIfNeeded(){
        if(recordPresenter == null ){
            return;
        }
        // Once the paper-stage controller exists, questions are not shown again.
        if(recordController!=null){
            return;
        }
        recordPresenter.setTimeVisibility(View.VISIBLE);
        onRoomEvent(null);
    }

    public void onPresenterResume(){
        if(recordPresenter != null){
            recordPresenter.hideQuestions();
        }
    }

    public final void restartPresenterState() {
        if (recordPresenter == null) {
            return;
        }
        // Returns the panel to the exam stage if the preparation stage ran, then shows stage 1
        // with its timer.
        if (preStageReady) {
            recordPresenter.resetToExamStage();
        }
        recordPresenter.setStage(1);
        recordPresenter.setTimeVisibility(View.VISIBLE);
    }

    public final boolean handlePreStage(boolean fromStopRequest){
        // Only a master whose screen has not been stopped is considered.
        boolean shouldProcess = !recordStopped && !slaveRole;
        if(!shouldProcess){
            return false;
        }
        if(examConfig.isPreStage()){
            onFormalStageEntered(true);
            return true;
        }else if(fromStopRequest && examConfig.getFenreZoFlag()==1 && recordController ==null && examConfig.hasPaperStages()){
            finishWithPaper(true, true);
            return true;
        }
        return false;
    }

    public final void finishWithPaper(boolean sourceName,boolean restImage){
        // Slaves never enter the paper stage.
        if(slaveRole){
            return;
        }
        if(paperStageStarted){
            return;
        }
        // The guard is set before the asynchronous pause, so calls made during the pause are
        // ignored.
        paperStageStarted = true;
        AudioPlayer.release();
        // Recording is paused first, and the stage is prepared only in the pause's completion.
        pauseRecord(null, () -> prepareRecordStage(sourceName,restImage));
    }

    private void prepareRecordStage(boolean sourceName,boolean restImage){
        // Saves with code 2, clears preStageReady and sets stage 3 before starting the paper
        // display on the main thread.
        saveRecordData(2, false);
        DialogUtils2.INSTANCE.dismissProgress();
        preStageReady = false;
        examConfig.setFenreZoStage(3);
        AppContextHelper appCtx = AppContextHelper.INSTANCE;
        if(appCtx.isMainThread()){
            startPaperStage(sourceName,restImage);
        }else{
            appCtx.runOnMainThread(() -> startPaperStage(sourceName,restImage));
        }
    }

    public final void startPaperStage(boolean sourceName,boolean imageStage){
        if(progressView != null){
            progressView.setVisibility(View.GONE);
        }
        // The question panel is blanked. The controller must exist before the video handle is
        // bound and the next stage is started.
        releasePresenter();
        initExamController();
        recordController.setVideoHandle(recordHandle);
        startPaperDisplay(sourceName, imageStage);
    }

    public final void initExamController(){
        // The controller and its listener are created only once for the screen's lifetime.
        if(recordController ==null){
            recordController = new ExamStageController(this, examConfig);
            recordController.setFlowListener(faceDetectController);
            recordController.setHandler(handler);
            recordController.setStageListener(new ExamStageController.CountDownListener(){

                @Override
                public void onCountDownStart() {
                    // When the paper countdown starts, the end button is hidden and the panel is
                    // blanked.
                    progressView.setVisibility(View.GONE);
                    releasePresenter();
                }

                @Override
                public void onCountDownNearEnd() {
                    logRecordInfo("试卷展示即将结束");
                    // Outside TRTC, the timers stop as the display nears its end.
                    if(examConfig !=null && !examConfig.isTrtc()){
                        stopTimers();
                    }
                }

                @Override
                public void onCountDownTick(String tipText, Long secondx,boolean ready) {
                    // After releaseAllResources the panel is null, and late ticks are dropped.
                    if(recordPresenter == null){
                        return;
                    }
                    // Countdown seconds are fed to onRecordTick as non-exam ticks. This keeps
                    // rate, timer and progress updates running during the display.
                    onRecordTick(secondx, false);
                    if(examConfig.isTrtc() && tipText !=null){
                        applyWatermarkSource();
                    }
                    if (recordPresenter != null) {
                        recordPresenter.setCountdownText(tipText, DateUtils2.formatDurationSeconds(secondx), ready);

                    }
                }

                @Override
                public void onStageEnd(boolean displayStage, String currentStageName) {
                    // trtc直播流程结束退出页面
                    if(examConfig != null && examConfig.isTrtc()){
                        finish();
                        return;
                    }
                    // The end of a display stage is a natural end: stop and finish with no
                    // immediate stop. Any other end is treated as a manual stop.
                    if(displayStage){
                        stopTimers();
                        // 非正常结束
                        if(recordManager.isExternalInterrupt()){
                            logRecordInfo(currentStageName +"阶段结束,非正常结束");
                        }else{
                            logRecordInfo(currentStageName + "阶段结束");
                        }
                        stopAndFinish(currentStageName + "阶段录制结束时", false, true);
                    }else{
                        recordManager.setManualStop(true);
                        stopRecordWithReason(true, "手动点击了停止录制退出");
                    }
                }
            });
        }
    }

    public void startPaperDisplay(boolean sourceName,boolean imageStage){
        ExamStageController.StageCallback cbt = null;
        // Only an image stage gets an error callback. Exceptions from the controller are logged
        // and not rethrown.
        if(imageStage){
            cbt = (code, msg) -> {
                handlePaperError(code, msg);
            };
        }
        try{
            recordController.startNextStage(sourceName, cbt);
        }catch(Throwable e){
            logRecordInfo("试卷展示阶段异常："+e.getMessage());
        }
    }

    private void handlePaperError(Integer code, String msg){
        recordManager.reportPaperError(code);
        // The error code is reported, then the segment resumes with no delay, and flag 5 is set
        // once the resume completes.
        resumeRecordSegment(msg, false, 0, () -> examConfig.setFenreZoFlag(5));
    }

    public final void stopRecordAndFinish(){
        // 录制过程中关闭页面流程:暂停录制=》保存分段录制=》结束录制
        if (isTerminating()) {
            return;
        }
        // An active recorder is paused first, and the finish runs in the pause's completion.
        // Otherwise the finish runs at once.
        if(recordHandle !=null && recordHandle.isRecording()){
            pauseRecord(null, this::finishRecordActivity);
        }else{
            finishRecordActivity();
        }
    }

    public final boolean isControllerRecording(){
        return recordController ==null? false: recordController.isRunning();
    }

    public final void releasePresenter() {
        if(recordPresenter == null){
            return;
        }
        recordPresenter.showBlankStage();
    }

    @Override
    public void showMessage(String msg) {
        // Does nothing unless recording or a stop was requested. Otherwise it treats msg as the
        // stop reason.
        if(!recording && !stopRequested){
            return;
        }
        stopTimers();
        stopRecordWithReason(true, msg);
    }

    @Override
    public void startHeartbeat() {
        super.startHeartbeat();
        // recording becomes true here, and the record data is saved with code 1 and true.
        recording = true;
        scheduleTaskCheck();
        saveRecordData(1,true);
        // In the preparation stage only the beep plays. The flow continues in onBeepDone.
        if(examConfig.isPreStage()){
            showBeepAndHide();
            return;
        }
        // The exam clock restarts at the moment formal recording is confirmed.
        checkTimestamp = System.currentTimeMillis();
        resetPresenter();
        // openCheckRecord is assigned only here and only for slaves, so for masters it stays
        // false.
        if(slaveRole){
            openCheckRecord = examConfig.isOpenCheckRecord();
        }
        if(openCheckRecord){
            checkRecordPending = true;
            if (recordPresenter != null) {
                recordPresenter.setCountdownText(null, "00:00:00", false);
            }
            // While waiting for the slave, the maximum is effectively unlimited. onSlaveReady
            // later sets the real duration.
            progressView.setMaxProgress(Integer.MAX_VALUE);
            progressView.setShowBtnTextWhenMaxProgress(true);
        }else{
            checkRecordPending = false;
        }
        hideRecordViews();
        // 子机录制
        if(slaveRole){
            // Slaves show the stop button at once unless a positive wait time is set. In that case
            // checkStopButtonShow reveals it when the wait is reached.
            Integer btnWaitTime = examConfig.getStopBtnShowTime();
            if(btnWaitTime!=null && btnWaitTime>0){
                progressView.setVisibility(View.GONE);
            }else {
                progressView.setVisibility(View.VISIBLE);
            }
            onRecordStarted();
            return;
        }
        // A master with zero exam time goes straight to the paper stage, passing false for the
        // image step.
        if(examConfig.getStuExamTime().longValue() ==0){
            logRecordInfo("开始录制前,整段录制到达最大时长了,直接进入后续阶段，examStageType：" + recordManager.getExamStageType());
            finishWithPaper(true, false);
            return;
        }
        // After the preparation-stage beep, sessionFlag is true, so no second beep plays.
        if(sessionFlag){
            beginRecording();
        }else{
            SoundPlayer.playSoundThen(R.raw.beep, this::beginRecording);
        }
    }

    public boolean checkPaperStage(){
        // Returns false when it has started recording for paper display instead of the normal
        // formal start.
        if(examConfig.getStuExamTime().longValue() ==0 && examConfig.hasShowPaperStage()){
            logRecordInfo("开始录制前,整段录制到达最大时长了,开启试卷展示阶段");
            hideRecordViews();
            startRecord(0);
            return false;
        }
        return true;
    }

    public final void updateTimer(long examTime){
        if(saveTask !=null){
            saveTask.updateTimeText(examTime);
            saveTask.onCountdownTick();
        }
    }

    public final void showBeepAndHide(){
        switchView.setVisibility(View.GONE);
        SoundPlayer.playSoundThen(R.raw.beep, this::onBeepDone);
    }

    private void onBeepDone(){
        sessionFlag = true;
        if(recordPresenter == null){
            return;
        }
        // If the panel cannot restore a stage, the formal stage is entered directly with no
        // auto-record.
        if(!recordPresenter.restoreStage()){
            onFormalStageEntered(false);
        }
    }

    /**
     * 录制准备阶段
     * @param sourceName
     */
    @Override
    public void onFormalStageEntered(boolean sourceName){
        // A second entry is ignored once in the record stage.
        if(preStageReady && examConfig.isRecordStage()){
            return;
        }
        autoRecordPending = sourceName;
        preStageReady = true;
        // Stage 2 and recording are set before the countdown, and any playing audio is released.
        examConfig.setFenreZoStage(2);
        recording = true;
        AudioPlayer.release();
        if(examConfig.isRecordStage()){
            if(slaveRole){
                // Slaves log stage 5 and masters log stage 4 for the subject record.
                ExamStageLog.logStageAsync(5, examConfig.getSubjectRecordId());
            }else{
                ExamStageLog.logStageAsync(4, examConfig.getSubjectRecordId());
            }
        }
       AppContextHelper appCtx = AppContextHelper.INSTANCE;
        if(appCtx.isMainThread()){
            startCountdown();
        }else{
            appCtx.runOnMainThread(this::startCountdown);
        }
    }

    public void startCountdown(){
        DialogUtils2.INSTANCE.dismissCurrentDialog();
        prepareProgress();
        // The segment resumes after a 1000 ms delay and then calls enterFormalStage.
        resumeRecordSegment(null, false, 1000L, this::enterFormalStage);
    }

    public void prepareProgress() {
        updateProgressMax();
        if(recordPresenter !=null){
            recordPresenter.endExam();
        }
    }

    public final void resetPresenter(){
        if(recordPresenter !=null){
            recordPresenter.refreshCountDownVisibility();
        }
    }

    /**
     * 进入正式阶段
     */
    private void enterFormalStage(){
        logRecordMessage("准备阶段自然结束,然后进入正式录制阶段");
        hideRecordViews();
        // Waits for voice tip 2 before startRecordStage(true).
        runAfterStage(2, this::startFormalRecord);
    }

    private void startFormalRecord(){
        startRecordStage(true);
    }

    public void startRecordStage(boolean resume){
        AppContextHelper appCtx = AppContextHelper.INSTANCE;
        // The call is moved to the main thread because it changes views.
        if(!appCtx.isMainThread()){
            appCtx.runOnMainThread(() -> startRecordStage(resume));
            return;
        }
        DialogUtils2.INSTANCE.dismissProgress();
        // 子机作答
        if(slaveRole){
            // Slaves either retry the recording start in auto mode or show the start button. They
            // never use the start tip path.
            if(examConfig.isAutoRecord()){
                super.retryStartRecord(0);
            }else{
                startButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
            }
            return;
        }
        // The zero-exam-time paper display takes over and skips the normal start.
        if(!checkPaperStage()){
            return;
        }
        // The clock is reset and flag 1 marks formal recording, which handlePreStage checks.
        checkTimestamp = System.currentTimeMillis();
        examConfig.setFenreZoFlag(1);
        recordManager.startRecording();
        // An auto-record preparation stage goes straight to beginRecording with no start tip.
        if(preStageReady && autoRecordPending){
            beginRecording();
        }else{
            playStartTipThen(() -> resumeIfAllowed(resume));
        }
    }

    private void resumeIfAllowed(boolean resume){
        // With resume false, beginRecording is left to later calls such as startHeartbeat.
        if(resume){
            beginRecording();
        }
    }

    public void runAfterStage(int tipcheck, Runnable after){
        // With no voice controller, the action runs at once. Otherwise it waits for the download,
        // and a failed download finishes the screen.
        if(readyVoiceController==null){
            after.run();
            return;
        }
        readyVoiceController.downloadVoice(tipcheck, granted -> {
            runOrFinish(after, granted);
        });
    }

    private void playVoiceThenRun(Runnable action){
        logRecordMessage("语音[考试即将开始]播放完毕");
        // Runs after the exam-will-start sound, then does the same start as the branch without the
        // sound.
        startRecordOrAuto();
        action.run();
    }

    public final void startRecordOrAuto(){
        // 自动开始录制
        if(examConfig!=null && examConfig.isAutoRecord()){
            logRecordInfo("开启自动拍摄");
            prepareStartRecord(true);
        }else{
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);
        }
    }

    private void runOrFinish(Runnable land, Boolean granted){
        if(granted){
            land.run();
        }else{
            finish();
        }
    }

    public final void playStartTipThen(Runnable proceed){
        // Both branches call startRecordOrAuto before proceed. The voice tip only adds a wait
        // before them.
        if(examConfig.isShowLocationVoiceTip()){
            SoundPlayer.playSoundThen(R.raw.audio_exam_will_start, () -> playVoiceThenRun(proceed));
        }else{
            startRecordOrAuto();
            proceed.run();
        }
    }

    public final void beginRecording(){
        if(recordPresenter == null){
            return;
        }
        // Ensures the progress view and start voice are set up only once.
        if(recordingUiStarted){
            return;
        }
        recordingUiStarted = true;
        progressView.setVisibility(View.VISIBLE);
        recordPresenter.setTimeVisibility(View.VISIBLE);
        boolean hasVoice = false;
        if(readyVoiceController !=null){
            // The questions reminder is shown only for non-web, master, non-app-question exams
            // that do not show questions on entry.
            if(examConfig.isNotWebExam() && !slaveRole && !examConfig.isAppQuestExam() && !examConfig.isEnterShowQuestion()){
                recordUi.showQuestionsRemind();
            }
            // onRecordStarted runs when the configured record audios finish.
            readyVoiceController.playRecordAudios(this::onRecordStarted);
            hasVoice = readyVoiceController.hasRecordAudios();
        }
        // Without record audios, the default countdown sound is used instead.
        if(!hasVoice){
            playDefaultVoice();
        }
        if(examConfig.isEnterShowQuestion()){
            showQuestionIfNeeded();
        }
    }

    public final void playDefaultVoice(){
        logRecordInfo("播放默认语音指令54321,音量:" + DeviceInfo.getVolumePercent());
        if(handler == null){
            return;
        }
        // After one second, the countdown sound plays and then onRecordStarted runs. Without a
        // handler, neither happens.
        handler.postDelayed(this::notifyRecordStarted, 1000);
    }

    private void notifyRecordStarted(){
        SoundPlayer.playSoundThen(R.raw.audio_video_exam_tip54321, this::onRecordStarted);
    }

    /**
     * 重置录制界面视图
     */
    public void resetRecordView(){
        if(recordPresenter!=null){
            recordPresenter.setStage(1);
            recordPresenter.setTimeVisibility(View.VISIBLE);
        }
        // Puts the buttons into the finished state and restarts the progress timer for the full
        // exam time.
        RecordViewHelper.showFinishState(switchView, startButton, progressView);
        startProgressTimer(examConfig.getStuExamTime());
    }

    /**
     * 准备开始录制
     * 如果准备阶段有指令,则根据指令来开始录制
     * 否则播放提示语音后开始录制
     * @param pause
     */
    public void prepareStartRecord(boolean pause){
        checkTrtcMode();
        // When already recording, this only brings back the progress view and panel after the
        // preparation stage. TRTC also restarts the progress timer.
        if(recording){
            if(preStageReady){
                progressView.setVisibility(View.VISIBLE);
                restartPresenterState();
                if(examConfig.isTrtc()){
                    startProgressTimer(examConfig.getStuExamTime());
                }
            }
            return;
        }
        if(recordHandle!=null && recordHandle.isRecording()){
            return;
        }
        // 是否检测耳机
        if(examConfig.isDeviceCheck() && DeviceInfo.hasHeadset()){
            boolean headset = true;
            examConfig.setHeadset(headset);
            logRecordInfo("请断开外部设备后再开始考试");
            showErrorAndFinish("请断开外部设备后再开始考试");
            return;
        }
        // Clicks pass false, which starts the room preview and hides the buttons. The auto path
        // passes true and skips both.
        if(!pause){
            if(trtcRoom!=null){
                trtcRoom.startRoomPreview(2);
            }
            hideRecordViews();
        }
        // Without record audios, the please-ready tip plays and then recording starts. Otherwise
        // recording starts at once, and beginRecording plays the audios later.
        if(readyVoiceController ==null || !readyVoiceController.hasRecordAudios()){
            startButton.setVisibility(View.GONE);
            switchView.setVisibility(View.GONE);
            SoundPlayer.playSoundThen(R.raw.audio_please_ready, this::startRecordAfterTip);
        }else{
            startRecord(0);
        }
    }

    private void startRecordAfterTip(){
        startRecord(0);
    }

    public final void updateProgressMax(){
        if (slaveRole){
            return;
        }
        long examDuration = examConfig.getStuExamTime();
        // For example, 0 gives Integer.MAX_VALUE, and 1800 gives 1800. Slaves skip this, and
        // onSlaveReady sets their maximum.
        if(examDuration<1l){
            progressView.setMaxProgress(Integer.MAX_VALUE);
        }else{
            progressView.setMaxProgress((int) examDuration);
        }
    }

    /**
     * 是否是停止按钮展示时间
     * @param examSeconds
     */
    public final boolean checkStopButtonShow(long examSeconds,boolean isExam){
        if(stopBtnHidden){
            return false;
        }
        if(isExam){
            // Slave-wait seconds are subtracted, so the countdown only counts time after the slave
            // joined.
            if(checkRecordTimeout(examSeconds - extraSeconds)){
                return true;
            }
        }
        if(slaveRole){
            Integer btnWaitTime = examConfig.getStopBtnShowTime();
            // For example, a wait of 30 shows the stop button from second 30 on.
            if(btnWaitTime != null && btnWaitTime>0 && examSeconds >=btnWaitTime){
                if(progressView !=null){
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }

    public final void onSlaveReady(){
        if(!slaveRole){
            return;
        }
        // Restarts the exam clock, so onRecordProgress measures from the moment the slave joined.
        checkTimestamp = System.currentTimeMillis();
        long duration = examConfig.getStuExamTime();
        progressView.resetProgress();
        progressView.setMaxProgress((int) duration);
        progressView.setVisibility(View.VISIBLE);
        resetPresenter();
        startProgressTimer(duration);
        // After this, checkStopButtonShow stops working, and the progress timer drives the view.
        stopBtnHidden = true;
    }

    public final void setupViews() {
        if(examConfig.isRecordStage()){
            // In the record stage, the countdown display is initialised at 0 and the progress
            // maximum is set.
            checkRecordTimeout(0);
            updateProgressMax();
        }
        RecordViewHelper.configureRecording(examConfig, 2);
        RecordViewHelper.applyOrientation(this, examConfig, switchView);
        RecordViewHelper.layoutRecordButton(this, examConfig.isLandscape(), progressView);
    }

    public void hideRecordViews(){
        if(startButton !=null){
            startButton.setVisibility(View.GONE);
        }
        if(switchView !=null){
            switchView.setVisibility(View.GONE);
        }
        if(progressView !=null){
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClickListener(@NonNull View view) {
        super.onViewClickListener(view);
        // The parent handles the click first. Repeated fast clicks are then dropped.
        if (ClickGuard.INSTANCE.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.closeTextCommand) {
            saveTask.hideCommandLayout();
        } else if (id == R.id.switchBtn) {
            switchCamera();
        } else if (id == R.id.startRecordBtn) {
            // 点击开始录制
            startButton.setVisibility(View.GONE);
            switchView.setVisibility(View.GONE);
            // TRTC with a valid record rate starts directly.
            if(examConfig.isTrtc() && trtcRoom!=null && trtcRoom.isRecordRateValid(examConfig.getCheckRecordRate())){
                prepareStartRecord(false);
            }else{
                boolean autoRecord = examConfig.isAutoRecord();
                boolean hasSlave = examConfig.masterAndSlaveMode();
                boolean check = examConfig.isOpenCheckRecord();
                // A non-auto master with slave mode and slave checking must pass a break request
                // first. The callback decides whether to start.
                if(!slaveRole && !autoRecord && hasSlave && check){
                    ExamSessionHelper.handleBreakRequest(1, false, examConfig, recordUi, true, (skipped, remaind) -> checkStandbyRecordEnabled(skipped, remaind));
                }else{
                    if(!autoRecord && examConfig.isTrtc()){
                        notifyTrtcRecordStart();
                    }
                    prepareStartRecord(false);
                }
            }
        }else if(saveTask!=null && saveTask.isCommandLayoutVisible()){
            return;
        }else  if (id == R.id.endRecordBtn) {
            onEndRecordClicked();
        } else if (id == R.id.reFleshBtn) {
            recordManager.refresh();
        }
    }

    private void checkStandbyRecordEnabled(boolean skipped, boolean remaind){
        // Without the slave, the start button comes back, and a dialog offers to open it. The
        // dialog's button pauses face detection.
        if(!skipped){
            startButton.setVisibility(View.VISIBLE);
            RecordViewHelper.updateSwitchVisibility(examConfig, switchView);
            String msg = "您还没有开启辅机位录制，无法进入该科目录制，请先开启辅机位录制！";
            DialogUtils2.INSTANCE.showFooterDialog("提示", msg, "开启辅机位", () -> pauseDetection());
            return;
        }
        notifyTrtcRecordStart();
        prepareStartRecord(false);
    }

    private void pauseDetection(){
        if(faceDetectController != null){
            faceDetectController.pauseDetection();
        }
    }

    @Override
    public void onDone(boolean success, boolean result) {
        // On a slave, success marks the slave as joined, and only the first success calls
        // onSlaveReady. On a master, a true result means the slave dropped, and recording stops.
        if(slaveRole){
            if(success){//检测到辅机已启动
                if(!slaveJoined){
                    onSlaveReady();
                }
                slaveJoined = true;
            }
        }else{//主机
            if(result){
                logRecordMessage("查询到辅机已掉线,停止录制");
                showMessage("辅机已掉线导致停止录制退出");
            }
        }
    }

    @Override
    public void onRecordStateChanged(boolean previewing) {
        // Only while recording, the previewing value becomes the manual-stop flag.
        if(!recording){
            return;
        }
        RecordDataStore tool = recordManager;
        if (tool != null) {
            tool.setManualStop(previewing);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handleStop();
    }

    @Override
    public void finish() {
        // With no configuration, only the plain finish runs.
        if(examConfig == null){
            super.finish();
            return;
        }
        // The face image upload and blank-paper cleaning run on every call, including repeated
        // ones.
        if(!StringUtils.isBlank(examConfig.getFaceCheckImageName())){
            // 视频考试  上传人脸检测图片
            FaceRecordUploader.uploadFaceCheckImage(examConfig);
        }
        Integer blankPaperShoot = examConfig.getBlankPaperShoot();
        if(blankPaperShoot!=null && blankPaperShoot==1){
            BlankPaperCleaner.process(examConfig.getSubjectRecordId());
        }
        // Later calls skip the logs and the release and only finish.
        if(isTerminating()){
            super.finish();
            return;
        }
        // The flag is set before release, so a finish reached again during release does not
        // release twice.
        setTerminating(true);
        if(slaveRole){
            logRecordStage(800,"辅机录制完成");
        }else{
            logRecordStage(900,"主机录制完成");
        }
        releaseAllResources();
        super.finish();
    }

    public final void finishSuper(){
        // Finishes without the upload, cleaning, logging or release done by finish.
        super.finish();
    }

    /**
     * 释放资源
     */
    @Override
    public void releaseAllResources() {
        // The fields are nulled after release so later callbacks return early. Audio and snapshot
        // state are reset globally.
        releaseRecord(true);
        //释放语音资源
        if (readyVoiceController != null) {
            readyVoiceController.release();
            readyVoiceController = null;
        }
        //释放组件
        if (recordPresenter != null) {
            recordPresenter.resetExamView();
            recordPresenter = null;
        }
        //释放水印
        if (watermarkController != null) {
            watermarkController.release();
            watermarkController = null;
        }
        if(recordController!=null){
            recordController.cancelCountdown();
            recordController = null;
        }
        recording = false;
        AudioPlayer.release();
        AudioConfig.getInstance().resetDefaults();
        ExamSnapshot.resetState();
    }

    @Override
    public void onTrtcRoomChanged(boolean hasRoom) {
        // Only slaves react. An approved abandon request stops the recording.
        if(slaveRole){
            RaiseHandPopup.requestAbandon(hasRoom, examConfig, saveTask, this::abandonExam);
        }
    }

    /**
     * 弃考申请通过后停止录制
     */
    private void abandonExam(){
        stopRecordWithReason(false, "弃考申请通过退出录制");
    }

    public final void resetRecordState(){
        hideRecordViews();
        if(recordPresenter !=null){
            recordPresenter.hideQuestionLayout();
        }
        // recordManager is reset, and recording and the audio defaults are cleared.
        recordManager.reset();
        recording = false;
        AudioConfig.getInstance().resetDefaults();
    }

    @Override
    public void onStageFinished() {
        if(readyVoiceController !=null){
            readyVoiceController.startExaminationPlayback();
        }
    }

    public final void stopAndFinish(String reason, boolean stopNow, boolean isAllRecordEnd){
        // In TRTC mode an immediate stop finishes at once. Otherwise recording is paused with the
        // reason, and both flags go to onRecordStateChanged when the pause completes.
        if(stopNow && examConfig.isTrtc()){
            finish();
            return;
        }
        pauseRecord(reason, () -> onRecordStateChanged(stopNow, isAllRecordEnd));
    }

    public final void checkSubjectCountdown(long time){
        // The utility decides from the time and configuration when a subject ends, then calls
        // startAfterTrtc.
        SlaveSubjectStageUtils.onSubjectCountdown(time, examConfig, ()->startAfterTrtc());
    }

    private void startAfterTrtc(){
        // In TRTC mode the room session stops and a new recording starts at 0. Otherwise the
        // current segment is paused as a non-final one.
        if(examConfig.isTrtc()){
            if(trtcRoom!=null){
                trtcRoom.stopRoomSession(false);
            }
            startRecord(0);
        }else{
            pauseSegmentRecord(null,false);
        }
    }

}
