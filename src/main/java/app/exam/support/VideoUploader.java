/*
 * Uploads an exam's recorded video files and then submits their resulting URLs to the server.
 * setExam fills videoInfo from the exam config and starts the chain: it picks a pending local
 * record, marks it, and launches an upload task through UploadLauncher. A success stores the
 * result and moves to the next pending file. A failure schedules onUploadAllDone on the main
 * thread, which in upload-all mode raises the file's failure count and continues. When no pending
 * file remains, loadLocalRecord submits the record's URL list through HttpClientHelper,
 * resubmitting up to MAX_RETRY_COUNT times. Static helpers let the anonymous listeners reach
 * instance methods.
 */
package app.exam.support;

import app.debug.BackgroundExecutor;
import app.exam.task.ExamTaskListener;
import app.exam.video.ExamSubparamsStore;
import app.exam.video.UploadQueueManager;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.oss.UploadLauncher;
import app.oss.UploadResultListener;
import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.FenreZoDao4;
import app.fenrezo.db.FenreZoLogDao;
import v7.ExamVideoUpload;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 视频提交
 */
@Deprecated
public class VideoUploader {
    public ExamVideoUpload videoInfo;
    /**
     * examId is copied from the config in setExam; fileName is the file currently being uploaded
     * and is cleared by clearFile.
     */
    public String examId;
    public String fileName;
    /**
     * Static and shared across instances; it is captured in setExam and compared with the session
     * user by isOtherUserUploading before any upload or submit.
     */
    public static String currentUserId;
    public static final int DEFAULT_CODE = 101;
    /**
     * Updated after each successful upload and by loadLocalRecord.
     */
    public static long lastFileSize = 0;
    /**
     * Caps both the resubmit counter in submitVideo and the per-file failure count checked in
     * uploadNextPending.
     */
    public static final int MAX_RETRY_COUNT = 5;

    public void setExam(FenreZoConfig fenreZoConfig) {
        // setExam must run first, because every other method reads videoInfo and examId; the
        // config must be non-null. It ends by starting an upload.
        this.examId = fenreZoConfig.getId();
        currentUserId = UserSession.getInstance().getUserId();
        this.videoInfo = new ExamVideoUpload();
        this.videoInfo.setId(examId);
        this.videoInfo.setVideoCode(fenreZoConfig.getVideoCode());
        this.videoInfo.setFile(fenreZoConfig.getFile());
        this.videoInfo.setSchoolId(fenreZoConfig.getSchoolId());
        this.videoInfo.setProfId(fenreZoConfig.getProfId());
        this.videoInfo.setEsId(fenreZoConfig.getEsId());
        this.videoInfo.setApplyId(fenreZoConfig.getApplyId());
        this.videoInfo.setScheduleId(fenreZoConfig.getScheduleId());
        initFromRecord();
    }

    public final void initFromRecord() {
        String videoCode = resolveVideoCode();
        // A pending record stored for this exam and video code overrides the file name taken from
        // the config.
        ExamVideoRecord2 record = FenreZoDao4.findFirstPendingUpload(examId, videoCode);
        if (record != null) {
            videoInfo.setFile(record.getVideoFileName());
        }
        // Slave-role users get upload-all mode, which lets successes and failures continue with
        // further pending files.
        if (UserSession.getInstance().isSlaveRole()) {
            this.videoInfo.setUploadAll(true);
        }
        uploadFile(this.videoInfo.getFile());
    }

    // Falls back to the stored exam parameters when no video code is set
    public final String resolveVideoCode() {
        String videoCode = videoInfo.getVideoCode();
        if (videoCode == null || videoCode.length() == 0) {
            ExamVideoUpload subparams = ExamSubparamsStore.loadSubparams(examId);
            if (subparams != null) {
                videoCode = subparams.getVideoCode();
            }
        }
        return videoCode;
    }

    public final void uploadFile(String filename) {
        if (filename == null || filename.length() == 0) {
            return;
        }
        this.fileName = filename;

        // The record is marked before the upload starts; upload() reverts the mark with
        // markNotUploaded when the same file is already being processed.
        FenreZoDao4.markUploaded(examId, filename);

        upload(this.fileName);
    }

    public final void upload(String fileName) {
        // Demo exams never upload.
        if (videoInfo.isDemoExam()) {
            return;
        }

        AppContextHelper appContextHelper = AppContextHelper.instance;
        // The method reposts itself to the main thread, where the message dialog below can be
        // shown.
        if (!appContextHelper.isMainThread()) {
            appContextHelper.runOnMainThread(() -> upload(fileName));
            return;
        }

        String uploadingFileName = UploadQueueManager.getInstance().getCurrentFile();
        // If the same file is already in the upload queue, no second task starts.
        if (!StringUtils.isBlank(uploadingFileName) && uploadingFileName.equals(fileName)) {
            FenreZoDao4.markNotUploaded(videoInfo.getId(), fileName);
            DialogUtils2.instance.showDefaultMessage("当前视频文件正在处理，请稍后再点击上传");
            return;
        }
        // The status is written before the user check, so it is recorded even when the upload is
        // then skipped.
        reportStatus("uploading");
        if (isOtherUserUploading()) {
            return;
        }
        UploadLauncher.createVideoTask(videoInfo, fileName, new UploadResultListener() {
            @Override
            public void onProgress(long current, long total) {
                // No-op
            }

            @Override
            public void onUploadSuccess(String examId, long fileSize, String ossUrl, boolean demoExam) {
                // The examId parameter shadows the field. The database update, which uses both the
                // field and the callback's id, runs only when the callback id is non-null, but the
                // size is stored and the chain continues either way.
                if (examId != null) {
                    FenreZoDao4.updateUploadResult(getExamId(VideoUploader.this), examId, "uploadSuccess", fileSize, ossUrl, demoExam);
                }
                setLastFileSize(fileSize);
                continueUploads(VideoUploader.this);
            }

            @Override
            public void onUploadFailed(int code, String filePath, String errorMessage) {
                // Code -1 clears the status message and stores fileSizeError as the reason; other
                // codes store filePath in that position. Both paths then schedule onUploadAllDone.
                if (code == -1) {
                    callReportStatus(VideoUploader.this, "");
                    FenreZoDao4.updateUploadState(fileName, "uploadFail", "fileSizeError", errorMessage);
                } else {
                    FenreZoDao4.updateUploadState(fileName, "uploadFail", filePath, errorMessage);
                }
                callScheduleFinish(VideoUploader.this);
            }
        });
    }

    public final boolean isOtherUserUploading() {
        // Returns false when no user was captured or the session has no user; true only when both
        // ids are set and differ.
        if (currentUserId != null && currentUserId.length() >= 1) {
            String userId = UserSession.getInstance().getUserId();
            if (userId == null) {
                return false;
            }
            return !Objects.equals(currentUserId, userId);
        }
        return false;
    }

    public final void reportStatus(String msg) {
        FenreZoDao4.updateUploadFailed(this.examId, this.fileName, msg);
    }

    public final void uploadVideoList(final ExamVideoRecord2 examVideoRecord) {
        // Runs off the main thread: a call from the main thread reposts itself to
        // BackgroundExecutor.
        if (AppContextHelper.instance.isMainThread()) {
            BackgroundExecutor.execute(() -> uploadVideoList(examVideoRecord));
            return;
        }
        buildVideoListParams(examVideoRecord);
    }

    /**
     * Adds one entry per ";"-separated URL, so "a;b" gives two videoList entries, and submits
     * them. The record's video URL must be non-null.
     */
    public final void buildVideoListParams(ExamVideoRecord2 examVideoRecord) {
        Map<String, Object> req = new HashMap<>();
        req.put("applyId", videoInfo.getApplyId());
        req.put("scheduleId", videoInfo.getScheduleId());
        req.put("schoolId", videoInfo.getSchoolId());

        // Must be non-null. Each split URL must match a stored record through findByOssUrl, and
        // the entry's fields come from that record rather than from the argument.
        String videoUrlList = examVideoRecord.getVideoUrl();

        ArrayList<Map<String, Object>> list = new ArrayList<>();

        for (String videoUrl : videoUrlList.split(";")) {
            Map<String, Object> videoInfos = new HashMap<>();

            ExamVideoRecord2 record = FenreZoDao2.findByOssUrl(videoUrl);
            videoInfos.put("videoUrl", record.getVideoUrl());
            videoInfos.put("videoLength", record.getLongValue());
            videoInfos.put("videoFileSize", record.getBoxedLongValue());
            videoInfos.put("videoStartRecordTime", record.getExamVideoUrl());
            list.add(videoInfos);
        }
        req.put("videoList", list);
        submit(ApiEndpoints.ExamPaths.submitExamUrl, req);
    }

    public final void uploadIfReady(final ExamVideoRecord2 examVideoRecord) {
        String videoUrl = examVideoRecord.getVideoUrl();
        if (videoUrl != null && videoUrl.length() != 0) {
            uploadVideoList(examVideoRecord);
        }
    }

    public final void submit(String url, final Map<String, Object> params) {
        // Submission starts with a retry count of 0.
        submitVideo(url, params, 0);
    }

    public final void submitVideo(final String url, Map<String, Object> params, int checkErrorCount) {
        if (isOtherUserUploading())
            return;

        showToast("视频上传接口调用:" + url);
        HttpClientHelper.INSTANCE.post(url, params, new ExamTaskListener() {
            @Override
            public void onResult(int code, String msg, int spend) {
                // Every onResult triggers a resubmit while the count is below 5. Counts 0 to 4
                // post again with count+1, and the result of the post made with count 5 goes to
                // showError, so one submit makes at most six posts.
                if (checkErrorCount < MAX_RETRY_COUNT) {
                    callSubmit(VideoUploader.this, url, params, checkErrorCount + 1);
                } else {
                    String msg2 = "视频提交失败，error:" + msg + ",id:" + getExamId(VideoUploader.this);
                    callShowError(VideoUploader.this, msg2);
                }
            }

            @Override
            public void onFailure(String errorStr) {
                // The failure text is parsed as a response and unparsable text is ignored. The
                // code "bef-316030" logs a message and stops, and a success response is ignored. A
                // message containing " is invalid" is logged through showToast.
                RespDataBase respData = JsonUtilsKt.INSTANCE.fromJsonResponse(errorStr, null);
                if (respData == null) return;

                if ("bef-316030".equals(respData.getCode())) {
                    callShowToast(VideoUploader.this, "用户视频打回，辅机不用上传");
                    return;
                }

                if (respData.isSuccess()) return;

                String message = respData.getMessage();
                if (message != null && message.contains(" is invalid")) {
                    String msg2 = "视频提交失败，error:" + message + ",id:" + getExamId(VideoUploader.this);
                    showToast(msg2);
                }
            }
        });
    }

    public final void loadLocalRecord() {
        String videoCode = resolveVideoCode();

        // Records the stored size, then submits only when the local video URL is non-empty;
        // uploadIfReady then also checks getVideoUrl before submitting.
        ExamVideoRecord2 record = FenreZoDao4.queryUploadedRecords(examId, videoCode);
        String videoUrl = null;
        if (record != null) {
            videoUrl = record.getLocalVideoUrl();
            lastFileSize = record.getBoxedLongValue();
        }
        if (videoUrl != null && videoUrl.length() != 0) {
            uploadIfReady(record);
        }
    }

    public final void onUploadAllDone() {
        // Only upload-all mode raises the failure count of the current file and moves on.
        if (videoInfo.isUploadAll()) {
            FenreZoDao4.increaseUploadFailTimes(fileName);
            uploadNextPending();
        }
    }

    public final void uploadNextPending() {
        if (videoInfo.isUploadAll()) {
            ExamVideoRecord2 record = findPendingRecord();
            if (record != null) {
                // A file whose failure count (getStuPaperState) has reached 5 is reported through
                // showAlert and ends the chain. Otherwise fileName is cleared and that file is
                // uploaded. With no pending file, or outside upload-all mode, loadLocalRecord
                // submits the URLs.
                if (record.getStuPaperState() >= MAX_RETRY_COUNT) {
                    String msg = "上传文件失败达最大次数,file:" + record.getStringValue();
                    showAlert(msg);
                } else {
                    clearFile();
                    this.uploadFile(record.getVideoFileName());
                }
            } else {
                loadLocalRecord();
            }
        } else {
            loadLocalRecord();
        }
    }

    public final void clearFile() {
        this.fileName = null;
    }

    public final ExamVideoRecord2 findPendingRecord() {
        String videoCode = resolveVideoCode();
        ExamVideoRecord2 record = FenreZoDao4.findFirstPendingUploadNoSizeError(examId, videoCode);
        // Returns null when there is no record or the record has an empty file name.
        if (record == null) return null;
        String videoFileName = record.getVideoFileName();
        if (videoFileName == null || videoFileName.length() == 0)
            return null;
        return record;
    }

    public final void showToast(String msg) {
        // showToast, showError and showAlert each write the message with videoInfo through a
        // different FenreZoLogDao save method.
        FenreZoLogDao.saveScopedOperate(msg, videoInfo);
    }

    public final void showError(String msg) {
        FenreZoLogDao.savePublicScopedOperate(msg, videoInfo);
    }

    public final void showAlert(String msg) {
        FenreZoLogDao.saveExamOperate(msg, videoInfo);
    }

    public final void scheduleFinishAll() {
        // Always posts to the main thread, even when called from it, so onUploadAllDone runs
        // later.
        AppContextHelper.instance.runOnMainThread(() -> onUploadAllDone());
    }

    /**
     * Static bridges that the anonymous listeners call.
     */
    public static void continueUploads(VideoUploader videoUploader) {
        videoUploader.uploadNextPending();
    }

    public static long setLastFileSize(long fileSize) {
        VideoUploader.lastFileSize = fileSize;
        return fileSize;
    }

    public static String getExamId(VideoUploader videoUploader) {
        return videoUploader.examId;
    }

    public static void callReportStatus(VideoUploader videoUploader, String msg) {
        videoUploader.reportStatus(msg);
    }

    public static void callScheduleFinish(VideoUploader videoUploader) {
        videoUploader.scheduleFinishAll();
    }

    public static void callSubmit(VideoUploader videoUploader, String url, Map<String, Object> params, int checkErrorCount) {
        videoUploader.submitVideo(url, params, checkErrorCount);
    }

    public static void callShowError(VideoUploader videoUploader, String msg) {
        videoUploader.showError(msg);
    }

    public static void callShowToast(VideoUploader videoUploader, String msg) {
        videoUploader.showToast(msg);
    }
}
