/*
 * Runs an exam video upload dialog: a caller passes an ExamVideoUpload config to startWithConfig
 * or restoreUpload, and the dialog inflates and shows its view. It then reads the stored record
 * through FenreZoDao2 and FenreZoDao4 and either launches an upload task, retries the next pending
 * file, or goes straight to submitting a record through VideoSubmitter. Upload and submit
 * callbacks reach the views only as messages to uiHandler on the main looper, which redraws
 * progress, retries or shows the submit failure. Status strings are kept both in lastStatus and in
 * the database, so that resumeUpload and checkUploadState can choose the next step. The static
 * uploadInProgress flag is shared by every instance, and results reach the caller through
 * UploadCloseListener.
 */
package app.upload;

import cn.seltenix.caagrade.R;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;

import app.exam.video.ExamSubparamsStore;
import app.exam.video.LongPair;
import app.exam.video.ExamVideoFiles;
import app.exam.video.UploadQueueManager;
import app.exam.video.VideoInfoUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.FenreZoLogDao;
import app.fenrezo.db.PaperPictureStore;
import app.fenrezo.db.FenreZoDao4;

import v7.ExamVideoUpload;

import app.oss.UploadLauncher;
import app.oss.UploadResultListener;

import app.util.AppContextHelper;
import app.util.StringUtils;

import app.device.DeviceInfo;

import app.exam.support.ExamFileUtils;
import app.exam.support.FaceRecordUploader;

import app.debug.DebugConfig;


/**
 * Dialog that uploads an exam video file and then submits the record. Upload state is stored
 * through FenreZoDao4, so an interrupted run can be resumed from the stored record. View changes
 * are always posted to the main thread first.
 */
public class VideoUploadDialog {
    /**
     * Status values written through FenreZoDao4 and passed to the listener. lastStatus holds one
     * of them, null before any attempt, or an empty string after a file size error, which
     * showUploadFail reads as a file that does not meet the requirements.
     */
    public static final String STATUS_UPLOADING = "uploading";
    public static final String STATUS_UPLOAD_SUCCESS = "uploadSuccess";
    public static final String STATUS_UPLOAD_FAIL = "uploadFail";
    public static final String STATUS_SUBMIT_FAIL = "submitFail";
    public static final String STATUS_SUBMIT_SUCCESS = "submitSuccess";
    public static final String STATUS_FILE_SIZE_ERROR = "fileSizeError";
    public static final int MAX_UPLOAD_RETRY = 5;

    /**
     * Message codes for uiHandler. MSG_PROGRESS carries the percentage in arg1, MSG_RETRY leads to
     * retryUpload and MSG_FAIL leads to showSubmitFail.
     */
    public static final int MSG_PROGRESS = 100;
    public static final int MSG_RETRY = 101;
    public static final int MSG_FAIL = 102;

    /**
     * True until beginUpload has made its first uploadFile call, and true again after resetState.
     * While it is false, checkUploadState treats a stored uploading status as an upload already
     * running and stops.
     */
    public boolean freshStart;

    /**
     * Static, so it is shared by all dialogs. It is set when an upload task is launched and
     * cleared by onExternalSubmit, by the phone-check success path and by both failure views.
     * resumeUpload returns early while it is set.
     */
    public static boolean uploadInProgress;

    /**
     * Set only by uploadFileWith; cancelUpload uses it.
     */
    public UploadTask uploadTask;
    public UploadCloseListener closeListener;
    public View contentView = null;
    public TextView titleText;
    public ProgressBar progressBar = null;
    public TextView progressText = null;
    public TextView netSpeedText = null;
    public TextView tipText;
    public TextView contentText;
    public ExamVideoUpload uploadConfig;
    public Button closeButton;
    /**
     * Highest percentage shown so far, so the bar never moves backwards during one dialog's life.
     */
    public int lastProgress = 0;
    /**
     * Time of the last progress message; onProgress drops callbacks that come sooner than 300 ms
     * after it.
     */
    public long lastProgressTime = 0;
    public String examId;
    /**
     * Re-entry guard for uploadFile. It is set when an upload or a restore starts and cleared on
     * upload failure, submit error, failure views and resetState.
     */
    public boolean uploadActive = false;
    /**
     * The file this dialog is bound to. uploadFile ignores configs that name a different file
     * until resetState clears this.
     */
    public String filePath;
    public String lastStatus = null;

    public Handler uiHandler = null;
    public int progressColor = 0;
    public ExamVideoRecord2 currentVideo;
    public Thread progressThread = null;
    public VideoSubmitter submitter;
    public final DeviceInfo netSpeedMeter = new DeviceInfo();
    public Timer speedTimer = null;
    /**
     * Written once per second by the speed timer thread and read by updateProgress on the main
     * thread.
     */
    public String speedText = "0 KB/s";
    /**
     * Pair of bytes already uploaded (first) and original file size (second). It is loaded only in
     * upload-all mode and cleared by prepareSubmit.
     */
    public LongPair uploadOffset = null;
    /**
     * Captured once at construction so that isOtherUser can tell whether the session user changed
     * during the upload.
     */
    public final String currentUserId = UserSession.getInstance().getUserId();

    /**
     * Builds the views with the activity context from AppContextHelper, starts sampling the upload
     * speed and creates a submitter. The dialog is only shown later, by setupUploadViews.
     */
    public VideoUploadDialog() {
        UserSession.getInstance().getToken();
        freshStart = true;
        initViews();
        startSpeedTimer();
        createSubmitter();
    }

    public void setCloseListener(UploadCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * The first non-empty id wins. Later calls are ignored once it is set, and null or empty input
     * leaves it unset.
     */
    public void setExamId(String examId) {
        if (this.examId != null) {
            return;
        }
        if (examId != null && examId.length() != 0) {
            this.examId = examId;
        }
    }

    /**
     * Does nothing until uploadFileWith has created a task.
     */
    public void cancelUpload() {
        UploadTask task = uploadTask;
        if (task == null) {
            return;
        }
        task.cancelUpload();
    }

    public final void createSubmitter() {
        submitter = new VideoSubmitter();
    }

    /**
     * Only the first non-null config is kept; a later call with another config still proceeds with
     * the stored one.
     */
    public void startWithConfig(ExamVideoUpload uploadConfig) {
        if (this.uploadConfig == null) {
            this.uploadConfig = uploadConfig;
        }
        if (this.uploadConfig == null) {
            return;
        }
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            // Re-posts itself to the main thread. On the rerun this.uploadConfig is already set,
            // so the stored config is reused.
            helper.runOnMainThread(() -> startWithConfig(uploadConfig));
            return;
        }
        // The view setup must come before beginUpload, which may immediately write upload text
        // into these views.
        setupUploadViews();
        beginUpload(uploadConfig);
    }

    /**
     * Skips uploading and submits an already recorded video. initHandler is needed because a
     * submit error is delivered through sendFailMessage on uiHandler.
     */
    public void restoreUpload(ExamVideoUpload config, ExamVideoRecord2 record) {
        if (config == null || record == null) {
            return;
        }
        uploadActive = true;
        if (examId == null) {
            examId = config.getId();
        }
        this.uploadConfig = config;
        this.currentVideo = record;
        initHandler();
        submitVideo(record);
    }

    /**
     * Has three display modes. In web mode the percentage goes to the listener as a non-final
     * "progress" status. When the progress view is hidden, only the speed line is updated.
     * Otherwise the bar and the percentage text are drawn.
     */
    public void updateProgress(int progress) {
        if (uploadConfig.isWebShowUploadProgress()) {
            reportStatus("progress", "" + progress, false);
            return;
        }
        if (!uploadConfig.isShowUploadProgress()) {
            if (speedText != null && speedText.length() > 0) {
                netSpeedText.setVisibility(View.VISIBLE);
                String txt = "（上传速度：" + speedText + "）";
                netSpeedText.setText(txt);
            }
            return;
        }
        // 100 or more switches to the completed-and-submitting text and hides the speed line; the
        // simulated demo upload can pass 102 here.
        if (progress >= 100) {
            netSpeedText.setVisibility(View.GONE);
            progressText.setText("上传完成，正在提交...");
        } else {
            // Keeps the display monotonic: with lastProgress 50 and an incoming 40, the bar still
            // shows 50.
            if (lastProgress > progress) {
                progress = lastProgress;
            } else {
                lastProgress = progress;
            }
            progressBar.setProgress(progress);
            String txt = "正在上传 " + progress + "%";
            SpannableString colorInfo = new SpannableString(txt);
            // Colours the text from index 4 to the end, i.e. the space and the number after the
            // four-character prefix; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            colorInfo.setSpan(new ForegroundColorSpan(progressColor), 4, colorInfo.length(), 33);
            progressText.setText(colorInfo);
            if (progress > 0 && !uploadConfig.isDemoExam()) {
                netSpeedText.setVisibility(View.VISIBLE);
                String txt2 = "（上传速度：" + speedText + "）";
                netSpeedText.setText(txt2);
            } else {
                netSpeedText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A demo exam always reports false, because no real upload ever runs for it.
     */
    public boolean isUploadingNow() {
        if (uploadConfig != null && uploadConfig.isDemoExam()) {
            return false;
        }
        return uploadInProgress;
    }

    /**
     * Used when the submission finished elsewhere. The global flag is cleared and the success view
     * is shown with the given URL as the message.
     */
    public void onExternalSubmit(String vUrl) {
        uploadInProgress = false;
        uploadActive = true;
        showSubmitSuccess(vUrl);
    }

    // 提交或上传视频
    public final void uploadFileWith(final String file, boolean checkFileSize) {
        // Demo exams return here; their progress is simulated by startProgressSimulation instead.
        if (uploadConfig.isDemoExam()) {
            return;
        }
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> uploadFileWith(file, checkFileSize));
            return;
        }
        // fileCheckResult becomes 1 when unset, and confirmFileIntegrity sets it to 2 when the
        // check fails or throws. When the warning is enabled, the method stops here and the dialog
        // buttons decide the next step.
        if (checkFileSize) {
            if (uploadConfig.getFileCheckResult() == null) {
                uploadConfig.setFileCheckResult(1);
            }
            try {
                if (!VideoInfoUtils.checkFileValid(uploadConfig, file)) {
                    if (!confirmFileIntegrity()) {
                        return;
                    }
                }
            } catch (Throwable ex) {
                logError(ex.getMessage());
                if (!confirmFileIntegrity()) {
                    return;
                }
            }
        }
        // If the upload queue is already processing this same file, the file is marked not
        // uploaded, the listener is closed and the user is asked to try again later.
        String curFile = UploadQueueManager.getInstance().getCurrentFile();
        if (!StringUtils.isBlank(curFile) && curFile.equals(file)) {
            notifyCloseListener();
            FenreZoDao4.markNotUploaded(examId, file);
            DialogUtils2.INSTANCE.showDefaultMessage("当前视频文件正在处理，请稍后再点击上传");
            return;
        }
        uploadInProgress = true;
        uploadActive = true;
        boolean slaveRole = UserSession.getInstance().isSlaveRole();
        titleText.setText("上传提示");
        // Phone check shows a plain uploading text. A non-closeable view hides the close button,
        // and any other case shows it; the wording differs for the slave role.
        if (uploadConfig != null && uploadConfig.isPhoneCheck()) {
            contentText.setText("视频上传中");
        } else if (uploadConfig != null && !uploadConfig.isUploadViewCloseable()) {
            if (slaveRole) {
                contentText.setText("辅机视频提交中，请不要关闭此界面");
            } else {
                contentText.setText("视频提交中，请不要关闭此界面");
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (slaveRole) {
                contentText.setText("辅机视频提交中，请不要离开APP");
            } else {
                contentText.setText("视频提交中，请不要离开APP");
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        // In upload-all mode, the stored offset lets progress resume from what was already sent.
        if (uploadConfig.isUploadAll()) {
            uploadOffset = FenreZoDao4.queryUploadProgress(examId);
        }
        lastStatus = STATUS_UPLOADING;
        // The uploading status is persisted before the user check, so the record is marked
        // uploading even when the task is not started.
        saveStatus(STATUS_UPLOADING);
        // If the session user has changed since this dialog was built, the status is still saved,
        // no upload task is created and the failure view is shown.
        if (isOtherUser()) {
            showUploadFail();
            return;
        }
        // The callbacks touch views only through uiHandler messages; success continues to
        // tryUploadAgain and failure goes through a retry message.
        uploadTask = UploadLauncher.createVideoTask(uploadConfig, file, new UploadResultListener() {
            @Override
            public void onProgress(long bytesRead, long total) {
                long now = System.currentTimeMillis();
                if (now - lastProgressTime < 300) { // 300毫秒发送一次，画进度条
                    return;
                }
                lastProgressTime = now;
                // 有已上传的部分时，按原始文件的总大小计算进度
                if (uploadOffset != null) {
                    long uploaded = uploadOffset.getFirst() + bytesRead;
                    long originalTotal = uploadOffset.getSecond();
                    if (originalTotal > total) {
                        if (uploaded <= originalTotal) {
                            bytesRead = uploaded;
                        }
                        total = originalTotal;
                    }
                }
                // Integer percentage; 70 MB of 100 MB gives (70·100)/100 = 70.
                int progress = (int) (bytesRead * 100 / total);
                Message msg = uiHandler.obtainMessage();
                if (msg == null) {
                    msg = new Message();
                }
                msg.what = MSG_PROGRESS;
                msg.arg1 = progress;
                uiHandler.sendMessage(msg);
            }
            @Override
            public void onUploadSuccess(String file, long fileSize, String url, boolean debug) {
                // A null file skips the database update but still continues to the next-file or
                // submit step.
                if (file != null) { // 文件上传成功
                    FenreZoDao4.updateUploadResult(examId, file, "uploadSuccess", fileSize, url, debug);
                }
                tryUploadAgain(url);
            }
            @Override
            public void onUploadFailed(int code, String error, String message) {
                uploadActive = false;
                // Code -1 means a file size error. The status is cleared to empty so that
                // showUploadFail shows the file-requirement message. Both branches then send a
                // retry message, and retryUpload decides between the next file and failure.
                if (code == -1) { // 文件大小错误
                    saveStatus("");
                    lastStatus = "";
                    FenreZoDao4.updateUploadState(file, STATUS_UPLOAD_FAIL, STATUS_FILE_SIZE_ERROR, message);
                } else {
                    lastStatus = STATUS_UPLOAD_FAIL;
                    FenreZoDao4.updateUploadState(file, STATUS_UPLOAD_FAIL, error, message);
                }
                sendRetryMessage();
            }
        });
    }

    /**
     * Used by the integrity dialog's continue button; it re-runs the upload of the bound file
     * without the size check, so the dialog does not reappear.
     */
    private void uploadCurrentFile() {
        uploadFileWith(filePath, false);
    }

    /**
     * Returns true to carry on. When the warning is enabled it shows a two-button dialog and
     * returns false: the first button runs continueUpload and the second re-uploads through
     * uploadCurrentFile.
     */
    public final boolean confirmFileIntegrity() {
        uploadConfig.setFileCheckResult(2);
        if (uploadConfig.isFileErrorWarn()) {
            DialogUtils2.INSTANCE.showDualRunnableDialog("警告", "该视频文件已被篡改，无法提交!", "不上传", "继续上传",
                    () -> continueUpload(), () -> uploadCurrentFile());
            return false;
        }
        return true;
    }

    /**
     * Main entry for a config. An empty file name defers to resumeUpload to find a pending record.
     * checkFlag true, used by the retry path, skips prepareSubmit and the state check and goes
     * straight to uploading.
     */
    public final void uploadFile(ExamVideoUpload config, boolean checkFlag) {
        if (config == null) {
            return;
        }
        // Prevents a second start while an upload or a restore is active.
        if (uploadActive) {
            return;
        }

        String file = config.getFile();
        if (file == null || file.length() == 0) {
            resumeUpload();
            return;
        }
        if (filePath != null && !file.equals(filePath)) {
            return;
        }
        filePath = file;
        // The file is marked uploaded before any check; confirmFileIntegrity's first button and
        // the busy-queue path reset it with markNotUploaded.
        FenreZoDao4.markUploaded(examId, file);
        if (checkFlag) {
            uploadWithSizeCheck(file);
            return;
        }
        if (!prepareSubmit()) {
            return;
        }
        FenreZoDao4.resetUploadFailTimes(examId);
        // checkUploadState returns false whenever it has already chosen another route (submit,
        // retry, failure or close), so the upload only starts when nothing is recorded yet.
        if (!checkUploadState(file)) {
            return;
        }
        uploadWithSizeCheck(file);
    }

    /**
     * Clears the stored offset. Non-org roles save the submit parameters so that resolveVideoCode
     * can later recover the video code. In upload-all mode, when no flagged pending record exists,
     * it goes straight to recoverUpload and returns false.
     */
    public final boolean prepareSubmit() {
        uploadOffset = null;
        boolean orgFenreZoRole = UserSession.getInstance().isOrgFenreZoRole();
        if (!orgFenreZoRole) {
            Map<String, Object> paramMap = uploadConfig.toSubmitParamMap();
            ExamSubparamsStore.saveSubparams(examId, paramMap);
        }
        if (uploadConfig.isUploadAll()) {
            String videoCode = resolveVideoCode();
            ExamVideoRecord2 foundVideo = FenreZoDao4.findFirstUploadFlaggedPending(examId, videoCode);
            if (foundVideo == null) {
                recoverUpload();
                return false;
            }
        }
        return true;
    }

    /**
     * In upload-all mode it picks the next pending file without a size error. A getStuPaperState
     * value of 5 or more ends with the failure view. Otherwise resetState clears the uploadActive
     * and filePath guards so uploadFile accepts the new file. When no file is pending,
     * recoverUpload submits what was uploaded.
     */
    public final void tryUploadAgain(String vUrl) {
        if (uploadConfig.isUploadAll()) {
            ExamVideoRecord2 retryVideo = findUploadedVideo();
            if (retryVideo != null) {
                if (retryVideo.getStuPaperState() >= 5) {
                    logInfo("上件失败达最大次数,file:" + retryVideo.getStringValue());
                    showUploadFail();
                    return;
                }
                resetState();
                ExamVideoUpload uploadData = new ExamVideoUpload();
                uploadData.setId(examId);
                uploadData.setFile(retryVideo.getVideoFileName());
                uploadFile(uploadData, true);
                return;
            }
        }
        recoverUpload();
    }

    /**
     * Looks up the uploaded record for this exam and video code and submits it; when there is
     * none, the failure view is shown.
     */
    public final void recoverUpload() {
        String recoveryVideoCode = resolveVideoCode();
        ExamVideoRecord2 record = FenreZoDao4.queryUploadedRecords(examId, recoveryVideoCode);
        if (record == null) {
            showUploadFail();
            return;
        }
        submitVideo(record);
    }

    /**
     * A record without a video source fails at once. Phone check ends with the upload-success view
     * and never submits. Any other case shows the submitting view and hands the record to the
     * submitter.
     */
    public final void submitVideo(ExamVideoRecord2 record) {
        if (record.hasNoVideoSource()) {
            showUploadFail();
            return;
        }
        if (uploadConfig != null && uploadConfig.isPhoneCheck()) { // 手机检查时，不提交视频
            uploadInProgress = false;
            showUploadSuccess(record.getVideoUrl());
            return;
        }
        showSubmitting();
        if (submitter == null) {
            submitter = new VideoSubmitter();
        }
        // A new callback is set before each submit so that results route back to this dialog's
        // handlers.
        submitter.setCallback(new VideoSubmitter.Callback() {
            @Override
            public void onSubmitSuccess(Map<String, Object> paramMap) {
                VideoUploadDialog.this.onSubmitSuccess(paramMap);
            }
            @Override
            public void onSubmitFailed(RespDataBase<Object> resp, Map<String, Object> paramMap, String vid) {
                VideoUploadDialog.this.onSubmitError(resp, paramMap, vid);
            }
        });
        submitter.submit(record, uploadConfig);
    }

    /**
     * Does nothing while a timer already exists. The first sample is taken immediately and then
     * one is taken every second. stopSpeedTimer nulls the field, so beginUpload can start it again
     * later.
     */
    public final void startSpeedTimer() {
        if (speedTimer != null) {
            return;
        }
        speedTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                speedText = netSpeedMeter.getUploadSpeed();
            }
        };
        speedTimer.schedule(task, 0, 1000);
    }

    public final void stopSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    /**
     * Returns false when either id is unknown, so only a definite change to a different user id
     * counts.
     */
    public final boolean isOtherUser() {
        if (currentUserId == null || currentUserId.length() < 1) {
            return false;
        }
        String useId = UserSession.getInstance().getUserId();
        if (useId == null) {
            return false;
        }
        return !currentUserId.equals(useId);
    }

    /**
     * Prefers the config's video code; when that is empty it falls back to the parameters saved by
     * prepareSubmit, and it may still return null.
     */
    public final String resolveVideoCode() {
        String videoCode = uploadConfig.getVideoCode();
        if (videoCode == null || videoCode.length() == 0) {
            ExamVideoUpload paramVO = ExamSubparamsStore.loadSubparams(examId);
            if (paramVO != null) {
                videoCode = paramVO.getVideoCode();
            }
        }
        return videoCode;
    }

    /**
     * Returns null both when no pending record exists and when the record has no file name, so
     * callers treat both cases as nothing left to upload.
     */
    public final ExamVideoRecord2 findUploadedVideo() {
        String videoCode = resolveVideoCode();
        ExamVideoRecord2 video = FenreZoDao4.findFirstPendingUploadNoSizeError(examId, videoCode);
        if (video == null) {
            return null;
        }
        String vf = video.getVideoFileName();
        if (vf == null || vf.length() == 0) {
            return null;
        }
        return video;
    }

    /**
     * A finished report stops the speed timer even when no listener is set. The listener gets the
     * config id and the config file as vcode, and a finished report also calls onClose.
     */
    public final void reportStatus(String statusCode, String message, boolean finished) {
        if (finished) {
            stopSpeedTimer();
        }
        if (closeListener == null || uploadConfig == null) {
            return;
        }
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> reportStatus(statusCode, message, finished));
            return;
        }
        String id = uploadConfig.getId();
        String vcode = uploadConfig.getFile();
        closeListener.onStatusChange(statusCode, id, vcode, message);
        if (finished) {
            notifyCloseListener();
        }
    }

    /**
     * Receives each status change; the id and vcode come from the current config.
     */
    public interface UploadStatusListener {
        void onStatusChange(String statusCode, String id, String vcode, String message);
    }

    /**
     * Adds onClose, called with examId when the dialog's work ends.
     */
    public interface UploadCloseListener extends UploadStatusListener {
        void onClose(String id);
    }

    /**
     * Returns true only when a fresh upload of the file should start. The checks run in order:
     * missing record, recorded http or https URL, stored file size error, then the stored status.
     * Every false result has already routed to another step.
     */
    public final boolean checkUploadState(final String file) {
        ExamVideoRecord2 record = FenreZoDao2.findByFileOrPath(examId, file);
        this.currentVideo = record;
        if (record == null) {
            // Without a record there is nothing to upload; in upload-all mode the file is also
            // removed through FenreZoDao2.
            if (uploadConfig.isUploadAll()) {
                FenreZoDao2.deleteFile(file);
            }
            finishUpload();
            return false;
        }
        String url = record.getVideoUrl();
        // A recorded http or https URL means the file is already on the server, so the flow moves
        // to submitting or to the next file.
        if (url != null && url.length() > 0 && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (!uploadConfig.isUploadAll()) {
                submitVideo(currentVideo);
                return false;
            }
            tryUploadAgain(url);
            return false;
        }
        // The record's getPaperPhotoUrl value holds the file size error marker written by
        // updateUploadState.
        String sinfo = currentVideo.getPaperPhotoUrl();
        if (sinfo != null && sinfo.equals(STATUS_FILE_SIZE_ERROR)) {
            if (uploadConfig.isUploadAll()) {
                tryUploadAgain(url);
            } else {
                showUploadFail();
            }
            return false;
        }
        // The record's getSubjectName value holds the stored upload status string.
        String status = currentVideo.getSubjectName();
        if (status != null && status.length() > 0) {
            // After the first pass, a stored uploading status means an upload is running, so
            // nothing new starts.
            if (!freshStart) {
                if (VideoUploadDialog.STATUS_UPLOADING.equals(status)) {
                    return false;
                }
            }
            if (STATUS_UPLOAD_SUCCESS.equals(status)) { // 上传成功
                tryUploadAgain(currentVideo.getVideoUrl());
                return false;
            }
        }
        return true;
    }

    public final void uploadWithSizeCheck(String file) {
        uploadFileWith(file, uploadConfig.isCheckFileSize());
    }

    /**
     * Clears the guards that uploadFile checks (uploadActive and filePath), so the next file can
     * be accepted.
     */
    public final void resetState() {
        uploadActive = false;
        freshStart = true;
        filePath = null;
        lastStatus = null;
    }

    /**
     * Picks the first flagged pending record. A null lastStatus or an upload failure uploads the
     * file again; a submit failure moves on through tryUploadAgain; any other status does nothing.
     * A record without a file name closes the dialog.
     */
    public final void resumeUpload() {
        if (uploadInProgress) {
            return;
        }
        String recoveryVideoCode = resolveVideoCode();
        ExamVideoRecord2 pendingVideo = FenreZoDao4.findFirstUploadFlaggedPending(examId, recoveryVideoCode);
        this.currentVideo = pendingVideo;
        if (pendingVideo == null) {
            recoverUpload();
            return;
        }
        String pf = pendingVideo.getVideoFileName();
        if (pf != null && pf.length() != 0) {
            filePath = pf;
            if (lastStatus == null) {
                uploadWithSizeCheck(pf);
                return;
            }
            if (lastStatus.equals(STATUS_UPLOAD_FAIL)) {
                uploadWithSizeCheck(pf);
            } else if (lastStatus.equals(STATUS_SUBMIT_FAIL)) { // 上次提交不成功
                tryUploadAgain(null);
            }
            return;
        }
        uploadActive = false;
        finishUpload();
    }

    public final void notifyCloseListener() {
        if (closeListener != null) {
            closeListener.onClose(examId);
        }
    }

    public final void finishUpload() {
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> {
                    finishUpload();
                });
            return;
        }
        this.notifyCloseListener();
    }

    /**
     * Sets the bar to 99 rather than 100; only showSubmitSuccess fills it.
     */
    public final void showSubmitting() {
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (helper.isMainThread()) {
            progressBar.setProgress(99);
            progressText.setText("已完成");
            netSpeedText.setVisibility(View.GONE);
            titleText.setText("上传提示");
            contentText.setText("正在提交上传内容...");
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else {
            helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSubmitting();
                }
            });
        }
    }

    /**
     * The tip line is hidden, and the content text depends on phone check first and then on the
     * slave role.
     */
    public final void showSubmittingTip() {
        tipText.setVisibility(View.GONE);
        String tmp;
        if (uploadConfig != null && uploadConfig.isPhoneCheck()) {
            tmp = "视频上传中";
        } else if (UserSession.getInstance().isSlaveRole()) {
            tmp = "辅机视频提交中，请不要离开APP";
        } else {
            tmp = "视频提交中，请不要离开APP";
        }
        contentText.setText(tmp);
    }

    /**
     * The three log helpers write to different FenreZoLogDao stores, each with the current config.
     */
    public final void logError(String error) {
        FenreZoLogDao.saveScopedOperate(error, uploadConfig);
    }

    public final void logWarning(String warn) {
        FenreZoLogDao.savePublicScopedOperate(warn, uploadConfig);
    }

    public final void logInfo(String info) {
        FenreZoLogDao.saveExamOperate(info, uploadConfig);
    }

    /**
     * Reached on the main thread through MSG_FAIL. A custom tip is used only when it is longer
     * than one character; otherwise the default text is shown. The final report closes the dialog.
     */
    public final void showSubmitFail() {
        uploadInProgress = false;
        uploadActive = false;
        progressBar.setProgress(0);
        progressText.setText("上传失败");
        netSpeedText.setVisibility(View.GONE);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        titleText.setText("上传提示");
        String tipFail = uploadConfig.getTipSubmitFail();
        if (tipFail != null && tipFail.length() > 1) {
            contentText.setText(tipFail);
        } else {
            contentText.setText("视频提交失败,建议您更换稳定的网络环境再试");
        }
        reportStatus(STATUS_SUBMIT_FAIL, "", true);
    }

    /**
     * Returns null for a null map or a missing key; any other value is turned into a string.
     */
    public final String getVideoUrl(Map<String, Object> paramMap) {
        if (paramMap == null) {
            return null;
        }
        Object urlObj = paramMap.get("videoUrl");
        if (urlObj != null) {
            return urlObj.toString();
        }
        return null;
    }

    /**
     * Errors here are swallowed and shown only when DebugConfig is enabled. currentVideo is
     * cleared in finally either way.
     */
    public final void showSubmitSuccess(String message) {
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> showSubmitSuccess(message));
            return;
        }
        try {
            progressBar.setProgress(100);
            progressText.setText("已完成");
            netSpeedText.setVisibility(View.GONE);
            titleText.setText("上传提示");
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (UserSession.getInstance().isSlaveRole()) {
                contentText.setText("辅机视频已提交成功");
            } else {
                contentText.setText("视频已提交成功");
            }
            // Cached files are deleted and success is reported only when a listener is set; demo
            // exams always delete and report a fixed demo URL instead of the message.
            if (closeListener != null) {
                if (uploadConfig.isDemoExam()) {
                    logInfo("视频提交成功,id:" + examId);
                    ExamVideoFiles.deleteCachedFiles(uploadConfig.getId(), uploadConfig.getVideoCode());
                    reportStatus(STATUS_SUBMIT_SUCCESS, "http://m.exam-demo.example/", true);
                } else {
                    if (uploadConfig.isDeleteVideo()) {
                        ExamVideoFiles.deleteCachedFiles(uploadConfig.getId(), uploadConfig.getVideoCode());
                    }
                    reportStatus(STATUS_SUBMIT_SUCCESS, message, true);
                }
            }
            // The delayed sync and screen record upload run even when no listener is set.
            ExamFileUtils.scheduleSyncAfterDelay(uiHandler, 8);
            FaceRecordUploader.uploadScreenRecords();
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(error.getMessage());
            }
        } finally {
            currentVideo = null;
        }
    }

    /**
     * Writes the status for this exam and the bound file; filePath may still be null here.
     */
    public final void saveStatus(String status) {
        FenreZoDao4.updateUploadFailed(examId, filePath, status);
    }

    /**
     * Used for phone checks, where nothing is submitted. The local video file is deleted and the
     * dialog dismissed after the final report.
     */
    public final void showUploadSuccess(String message) {
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> showUploadSuccess(message));
            return;
        }
        if (UserSession.getInstance().isSlaveRole()) {
            contentText.setText("辅机视频已提交成功");
        } else {
            contentText.setText("视频已提交成功");
        }
        reportStatus(STATUS_UPLOAD_SUCCESS, message, true);
        ExamVideoFiles.deleteVideoFile(uploadConfig.getId(), uploadConfig.getVideoCode(), uploadConfig.getFileName());
        DialogUtils2.INSTANCE.dismissCurrentDialog();
        stopSpeedTimer();
    }

    /**
     * In upload-all mode the fail count of the current file is increased before the next file is
     * tried; otherwise the failure is final.
     */
    public final void retryUpload() {
        if (uploadConfig.isUploadAll()) {
            FenreZoDao4.increaseUploadFailTimes(filePath);
            tryUploadAgain(null);
        } else {
            showUploadFail();
        }
    }

    public final void showUploadFail() {
        // 下面的代码必须放在UI线程中运行
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(this::showUploadFail);
            return;
        }
        uploadInProgress = false;
        uploadActive = false;
        progressBar.setProgress(0);
        progressText.setText("上传失败");
        netSpeedText.setVisibility(View.GONE);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        titleText.setText("上传提示");
        // An empty or null lastStatus, set after a file size error, chooses the file-requirement
        // text over the upload-failure tip.
        if (lastStatus == null || lastStatus.length() == 0) {
            contentText.setText("文件提交失败(文件不符合要求)");
        } else {
            String tipUpload = uploadConfig.getTipUploadFail();
            if (tipUpload != null && tipUpload.length() > 1) {
                contentText.setText(tipUpload);
            } else {
                contentText.setText("视频上传失败");
            }
        }
        reportStatus(STATUS_UPLOAD_FAIL, "", true);
    }

    /**
     * One specific server error code is reported as a non-final submit success with the URL from
     * the parameters. Any other error marks a submit failure and goes through MSG_FAIL.
     */
    public final void onSubmitError(RespDataBase<Object> response, Map<String, Object> paramMap, String vid) {
        String errCode = response != null ? response.getCode() : "";
        // 该错误码按提交成功上报
        if (!StringUtils.isBlank(errCode) && errCode.equals("bef-306044")) {
            reportStatus(STATUS_SUBMIT_SUCCESS, getVideoUrl(paramMap), false);
        } else {
            logWarning("视频提交失败,msg:" + vid);
            uploadActive = false;
            lastStatus = STATUS_SUBMIT_FAIL;
            sendFailMessage();
        }
    }

    /**
     * Needs initHandler to have run; beginUpload and restoreUpload do that before any upload or
     * submit.
     */
    public final void sendRetryMessage() {
        Message msg = uiHandler.obtainMessage();
        if (msg == null) {
            msg = new Message();
        }
        msg.what = MSG_RETRY;
        msg.arg1 = 0;
        uiHandler.sendMessage(msg);
    }

    public final void sendFailMessage() {
        Message msg = uiHandler.obtainMessage();
        if (msg == null) {
            msg = new Message();
        }
        msg.what = MSG_FAIL;
        msg.arg1 = 0;
        uiHandler.sendMessage(msg);
    }

    /**
     * Persists the success and clears the saved parameters. Non-org roles mark the exam record as
     * submitted in upload-all mode or as deleted otherwise. Org roles update the file status and
     * mark the paper picture uploaded.
     */
    public final void onSubmitSuccess(Map<String, Object> paramMap) {
        logInfo("视频提交成功,id:" + examId);
        lastStatus = STATUS_SUBMIT_SUCCESS;
        saveStatus(STATUS_SUBMIT_SUCCESS);
        ExamSubparamsStore.clearSubparams(examId);
        boolean orgFenreZoRole = UserSession.getInstance().isOrgFenreZoRole();
        if (!orgFenreZoRole) {
            if (uploadConfig.isUploadAll()) {
                FenreZoDao4.markSubmitSuccess(uploadConfig.getId());
            } else {
                FenreZoDao4.markDeleted(uploadConfig.getId(), STATUS_SUBMIT_SUCCESS);
            }
        } else {
            FenreZoDao4.updateUploadFailed(uploadConfig.getId(), uploadConfig.getFile(), STATUS_SUBMIT_SUCCESS);
            PaperPictureStore.markUploaded(uploadConfig.getSubjectRecordId());
        }
        String sizeFile = getVideoUrl(paramMap);
        showSubmitSuccess(sizeFile);
    }

    /**
     * examId is overwritten from the stored config, and a null id stops everything. Demo exams
     * only run the simulation. freshStart turns false only after the first uploadFile call, so
     * that call still treats a stored uploading status as restartable.
     */
    public final void beginUpload(ExamVideoUpload config) {
        examId = uploadConfig.getId();
        if (examId == null) {
            return;
        }
        if (closeButton != null) {
            String title = uploadConfig.getCloseBtnTitle();
            if (title != null && title.length() > 0) {
                closeButton.setText(title);
            }
        }
        if (uploadConfig.isDemoExam()) {
            startProgressSimulation();
            return;
        }
        initHandler();
        uploadInProgress = false;
        uploadFile(config, false);
        if (freshStart) {
            freshStart = false;
        }
        startSpeedTimer();
    }

    /**
     * Web-progress mode shows no native view at all. The slave role is forced to a non-closeable
     * view before the close button's visibility is set.
     */
    public final void setupUploadViews() {
        if (uploadConfig.isWebShowUploadProgress()) {
            return;
        }
        if (!uploadConfig.isShowUploadProgress()) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
        if (UserSession.getInstance().isSlaveRole()) {
            uploadConfig.setUploadViewCloseable(false);
        }
        showSubmittingTip();
        if (!uploadConfig.isUploadViewCloseable()) {
            if (closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        DialogUtils2.INSTANCE.showViewInternal(AppContextHelper.INSTANCE.getActivityContext(), contentView, false);
    }

    // 演示考试：模拟上传进度，不实际上传
    public final void startProgressSimulation() {
        // Runs once per dialog.
        if (progressThread == null) {
            logInfo("视频上传,id:" + examId);
            progressThread = new Thread() {
                private void reportProgress(int value) {
                    updateProgress(value);
                    if (value > 100) {
                        showSubmitSuccess(null);
                    }
                }
                @Override
                public void run() {
                    // Steps 3, 6, …, 102, one per second. The last value, 102, is above 100, so
                    // the success view appears after about 34 seconds.
                    for (int i = 1; i <= 34; i++) {
                        final int value = i * 3;
                        AppContextHelper.INSTANCE.runOnMainThread(()-> reportProgress(value));
                        try {
                            Thread.sleep(1000);
                        } catch (Throwable error) {
                        }
                    }
                }
            };
            progressThread.start();
        }
    }

    /**
     * Created once on the main looper, so each message handler runs on the main thread.
     */
    public final void initHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        return;
                    }
                    if (msg.what == MSG_PROGRESS) {
                        updateProgress(msg.arg1);
                    } else if (msg.what == MSG_RETRY) {
                        retryUpload();
                    } else if (msg.what == MSG_FAIL) {
                        showSubmitFail();
                    }
                }
            };
        }
    }

    /**
     * Inflates the dialog layout and binds its views; the close button is optional in the layout,
     * hence the null checks elsewhere.
     */
    public final void initViews() {
        AppContextHelper helper = AppContextHelper.INSTANCE;
        contentView = View.inflate(helper.getActivityContext(), R.layout.layout_fenrezo_upload_dialog, null);
        progressBar = contentView.findViewById(R.id.progress);
        progressText = contentView.findViewById(R.id.progressText);
        netSpeedText = contentView.findViewById(R.id.netSpeed);
        titleText = contentView.findViewById(R.id.title);
        contentText = contentView.findViewById(R.id.textContent);
        tipText = contentView.findViewById(R.id.tipText);
        progressColor = helper.getColorCompat(R.color.common_theme_color);
        titleText.setText("文件上传");
        closeButton = contentView.findViewById(R.id.btn);
        if (closeButton != null) {
            closeButton.setOnClickListener((view) -> onCloseClick(view));
        }
    }

    /**
     * On a non-closeable view, closing is allowed only when the progress text shows failure or
     * completion; a completed run also schedules the sync. After that it reports closeBtn, drops
     * the listener so later callbacks reach no one, resets the guards and dismisses the dialog.
     */
    private void onCloseClick(View v) {
        if (uploadConfig != null && !uploadConfig.isUploadViewCloseable()) {
            String status = progressText.getText().toString();
            if (!status.equals("上传失败") && !status.equals("已完成")) {
                return;
            }
            if (status.equals("已完成")) {
                ExamFileUtils.scheduleSyncAfterDelay(uiHandler, 8);
            }
            finishUpload();
        }
        reportStatus("closeBtn", "", false);
        closeListener = null;
        resetState();
        DialogUtils2.INSTANCE.dismissCurrentDialog();
        stopSpeedTimer();
    }

    /**
     * Chosen from the integrity warning: the file is marked not uploaded and the dialog closes
     * without uploading.
     */
    private void continueUpload() {
        FenreZoDao4.markNotUploaded(examId, filePath);
        notifyCloseListener();
    }
}
