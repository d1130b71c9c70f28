/*
 * Uploads one local exam video to OSS as a resumable upload and reports the outcome through an
 * UploadResultListener. The client manager calls upload with a client, endpoint and bucket.
 * checkObjectKey first settles the object key: it reuses one recorded in the local database for
 * this file path, builds a new one from the exam model and session, or finishes at once when a
 * stored URL shows the file is already uploaded. upload then blocks until the OSS task ends. On
 * status 403 or 8 the failure handler hands this uploader back to OssClientManager.prepareUpload,
 * up to three retries counted in retryCount, and status 8 also forces a new key.
 */
package app.oss;

import app.exam.video.ExamSubparamsStore;
import app.exam.video.ExamVideoFiles;
import app.media.MediaFileUtils;
import app.upload.UploadTask;
import app.fenrezo.db.FenreZoDao4;
import app.fenrezo.db.FenreZoLogDao;
import v7.ExamVideoUpload;
import cn.seltenix.baselibrary.model.IdParams;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.OssFileInfo;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.File;
import java.util.UUID;

public class VideoUploader implements OssClientManager.UploadCallback, UploadTask {

    /**
     * Last path segment of localPath, or null when it has no slash; used in log messages.
     */
    public String fileName = null;
    public final String localPath;
    /**
     * Null until checkObjectKey sets it; cleared when the server returns status 8.
     */
    public String objectKey = null;

    public ExamVideoUpload model;

    /**
     * Reset by each upload call and filled from the first progress event with a positive total;
     * reported on success.
     */
    public long totalSize = 0;

    public final UploadResultListener uploadListener;
    /**
     * Not reset by upload, so the three-retry limit spans every attempt made by this uploader.
     */
    public int retryCount = 0;
    /**
     * Raised on status 8 so the next checkObjectKey builds a fresh key; nothing here lowers it
     * again.
     */
    public boolean needNewKey = false;
    /**
     * Task of the latest upload call, replaced on each call; cancelUpload acts on it.
     */
    public com.alibaba.sdk.android.oss.internal.OSSAsyncTask<ResumableUploadResult> uploadCall = null;

    public VideoUploader(
            ExamVideoUpload model,
            String path,
            UploadResultListener uploadListener
        ) {
        this.model = model;
        localPath = path;
        this.fileName = extractFileName();
        this.uploadListener = uploadListener;
        retryCount = 0;
    }

    /**
     * Does nothing before any upload has started; exceptions from cancel are only printed.
     */
    @Override
    public void cancelUpload() {
        if (uploadCall == null) {
            return;
        }
        try {
            uploadCall.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports code 0 with an empty request id.
     */
    @Override
    public void onRequestFailed() {
        uploadListener.onUploadFailed(0, "接口请求失败", "");
    }

    /**
     * Runs on the caller's thread and blocks until the OSS task finishes. When checkObjectKey
     * returns false it returns at once; checkObjectKey may already have told the listener.
     */
    @Override
    public void upload(final com.alibaba.sdk.android.oss.OSS oss,
                            final String endpoint,
                            final String bucket) {

        if (!checkObjectKey(endpoint)) {
            return;
        }
        logInfo("视频开始上传,file:" + this.fileName);
        if (objectKey == null || oss == null) {
            uploadListener.onUploadFailed(0, "参数不正确", null);
            logError("视频上传参数异常(objectKey:" + objectKey + ",oss:" + oss + ")");
            return;
        }
        totalSize = 0;
        try {
            // The resumable upload keeps its checkpoint records in this directory so a later call
            // can resume. If the "yksoss" subfolder cannot be created, the video directory itself
            // is used when it exists; otherwise the request is built without a record directory.
            String savePath = MediaFileUtils.getVideoDirectory();
            savePath = savePath + "/yksoss/";
            File recordDir = new File(savePath);
            boolean isCanRecord = recordDir.exists();
            if (!isCanRecord) {
                isCanRecord = recordDir.mkdirs();
                if (!isCanRecord) {
                    savePath = MediaFileUtils.getVideoDirectory();
                    File file = savePath != null ? new File(savePath) : recordDir;
                    isCanRecord = file.exists();
                }
            }
            // A missing local file is reported with code -1.
            File file = new File(localPath);
            if (!file.exists()) {
                // 文件不存在无法上传
                uploadListener.onUploadFailed(-1, "视频上传失败", "");
                logError("文件" + localPath + "不存在");
                return;
            }
            ResumableUploadRequest request;
            if (isCanRecord) {
                request = new ResumableUploadRequest(bucket, objectKey, localPath, savePath);
            } else {
                request = new ResumableUploadRequest(bucket, objectKey, localPath);
            }
            // Uploaded parts are kept on cancel so a later call using the same record directory
            // can continue.
            request.setDeleteUploadOnCancelling(false);
            // 设置上传进度回调
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                private long lastUpdateTime = 0;

                // The first event with a positive total fixes totalSize; events reporting 0 and
                // then 10485760 leave 10485760. Every event is forwarded to the listener.
                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    if (VideoUploader.this.totalSize < 1) {
                        VideoUploader.this.totalSize = totalSize;
                    }
                    uploadListener.onProgress(currentSize, totalSize);
                    long newTime = System.currentTimeMillis();
                    if (newTime - lastUpdateTime < 4000) {
                        lastUpdateTime = newTime;
                        return;
                    }
                    lastUpdateTime = newTime;
                }
            });
            uploadCall = oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                // Runs on an OSS callback thread. The location is the uploaded object's URL. Only
                // a check result of 1 marks it playable, and an exception leaves it unplayable,
                // but success is reported either way.
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    String uploadUrl = result.getLocation();
                    logInfo("视频上传成功,file:" + fileName + ",url:" + uploadUrl);
                    boolean playable = false;
                    try {
                        int checkResult = ExamVideoFiles.checkVideoPlayable(uploadUrl, null);
                        if (checkResult != 1) {
                            logWarning("上传的视频不能播放,flag:" + checkResult + ",url:" + uploadUrl);
                        } else {
                            playable = true;
                        }
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        logWarning("上传视频检测异常,url:" + uploadUrl + ",msg:" + msg);
                    }
                    uploadListener.onUploadSuccess(
                            localPath, totalSize, uploadUrl, playable);
                }

                // A 403 retries while retryCount is below 3. Status 8 first drops the key and
                // raises needNewKey, even once retries are used up. When retryCount has reached 3,
                // a fourth failure falls through and builds the log text from status, error code,
                // request id and attempts, plus any client message.
                @Override
                public void onFailure(ResumableUploadRequest request,
                                      com.alibaba.sdk.android.oss.ClientException clientException,
                                      com.alibaba.sdk.android.oss.ServiceException serviceException) {
                    String info = "";
                    String requestId = null;
                    if (serviceException != null) {
                        // 服务异常
                        int statusCode = serviceException.getStatusCode();
                        String msg = serviceException.getMessage();
                        if (msg == null) {
                            msg = serviceException.toString();
                        }
                        if (statusCode == 403) {
                            if (retryCount < 3) {
                                retryUpload(statusCode, msg);
                                return;
                            }
                        } else if (statusCode == 8) {
                            objectKey = null;
                            needNewKey = true;
                            if (retryCount < 3) {
                                retryUpload(statusCode, msg);
                                return;
                            }
                        }
                        requestId = serviceException.getRequestId();
                        info = "statusCode:" + statusCode + ","
                                + "code:" + serviceException.getErrorCode() + ","
                                + "requestId:" + requestId + ","
                                + "tryTimes:" + retryCount;
                    }
                    if (clientException != null) {
                        info += clientException.getMessage();
                    }
                    logWarning("视频上传失败,file:" + fileName + ",错误信息：" + info + ",endpoint:" + endpoint);
                    // Only a message about a zero-length file gets code -1; every other failure
                    // gets code 0.
                    if (info.contains(" file length must not be 0")) {
                        uploadListener.onUploadFailed(-1,
                                "文件提交失败(文件不符合要求)", requestId);
                    } else {
                        uploadListener.onUploadFailed(0, "网络不稳定，请重新上传", requestId);
                    }
                }
            });
            uploadCall.waitUntilFinished();
        } catch (Throwable e) {
            logWarning("视频上传过程异常，error:" + e.getMessage());
            uploadListener.onUploadFailed(0, "网络不稳定，请重新上传", null);
        }
    }

    /**
     * Builds the OSS key by case, or returns null when the model is missing or, outside the org
     * role, the subject or record id is null or empty. A phone check uses only a random id. The
     * default form is "video/" + prefix + "andr/<subjectId>/<recordId>/<32 hex
     * chars>_uid<userId>.mp4", so subject 12, record 34 and user 56 give
     * ".../andr/12/34/<hex>_uid56.mp4".
     */
    public final String createObjectKey() {
        if (model == null) {
            logError("createObjectKey时model为null");
            return null;
        }

        String parent;
        String oskExt = UploadLauncher.getEnvPathPrefix();
        if (model.isPhoneCheck()) {
            String uid = UUID.randomUUID().toString().replace("-", "");
            parent = "video/" + oskExt + "phonecheck/"+ uid + ".mp4";
            return parent;
        }
        // subjectId is read again after the stored subparams are merged, so an id filled in from
        // them is used by this call.
        String subjectId = model.getSubjectId();
        // Stored subparams are consulted only when the model lacks a subject id, and each field is
        // copied only if the stored value is non-null.
        if (subjectId == null) {
            IdParams idParams = ExamSubparamsStore.loadSubparams(model.getId());
            if (idParams != null) {
                if (idParams.getSubjectId() != null) {
                    model.setSubjectId(idParams.getSubjectId());
                }
                if (idParams.getProfId() != null) {
                    model.setProfId(idParams.getProfId());
                }
                if (idParams.getEsId() != null) {
                    model.setEsId(idParams.getEsId());
                }
            }
            subjectId = model.getSubjectId();
        }
        String eId = model.getRecordId();
        // The org role needs neither subject nor record id; the exam id loses one leading
        // underscore, so "_789" becomes "789".
        if (UserSession.getInstance().isOrgFenreZoRole()) {
            String userId = UserSession.getInstance().getUserId();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String realExamId = model.getId();
            if (realExamId != null && realExamId.startsWith("_")) {
                realExamId = realExamId.substring(1);
            }
            parent = "video/" + oskExt + "andr/org/" + userId + "/"
                    + realExamId + "/"+ uuid + ".mp4";
            return parent;
        }
        if (subjectId == null || eId == null) {
            logError("视频上传参数异常(subjectId:" + subjectId + ",recordId:" + eId + ")");
            return null;
        }
        if (subjectId.length() < 1 || eId.length() < 1) {
            logError("视频上传参数异常(subjectId:" + subjectId + ",recordId:" + eId + ")");
            return null;
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String userId = UserSession.getInstance().getUserId();
        // A missing user id is written as "0".
        if (userId == null) {
            userId = "0";
        }
        if (UserSession.getInstance().isSlaveRole()) { //从账号,后面标识用户
            parent = "video/" + oskExt + "andr/" + subjectId + "/"
                    + eId + "/" + uuid + "_uid" + userId + "_zs.mp4";
            return parent;
        }
        // Local paths containing "_showPaper" go under "andr/_showPaper/".
        if (localPath.contains("_showPaper")) {
            parent = "video/" + oskExt + "andr/_showPaper/" + subjectId + "/"
                    + eId + "/" + uuid + "_uid" + userId + ".mp4";
            return parent;
        }
        parent = "video/" + oskExt + "andr/" + subjectId + "/"
                + eId + "/" + uuid + "_uid" + userId + ".mp4";
        return parent;
    }

    /**
     * "/sdcard/v/a.mp4" gives "a.mp4"; a path with no slash gives null.
     */
    public final String extractFileName() {
        if (localPath == null) {
            return null;
        }
        final int index = localPath.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        return localPath.substring(index + 1);
    }

    /**
     * Domain "d" and key "video/x.mp4" give "d/video/x.mp4".
     */
    public final String buildKeyPath(String domain) {
        return domain + "/" + objectKey;
    }

    /**
     * Returns true when upload should go on with objectKey set. It returns false when no key could
     * be built, when the local file fails the playability rule, or when a stored URL means the
     * file is already uploaded and success has been reported. The order is: a forced new key, then
     * a key already in memory, then the database record.
     */
    public final boolean checkObjectKey(String endpoint) {
        if (localPath == null) {
            return false;
        }
        // A forced key ignores any stored record and is saved with the current endpoint.
        int useNewKey = (needNewKey || model.isCreateNewObjectKey()) ? 1 : 0;
        if (useNewKey == 1) {
            String newKey = createObjectKey();
            if (newKey == null) {
                return false;
            }
            objectKey = newKey;
            FenreZoDao4.updateOssObjectKey(localPath, objectKey, endpoint);
            return true;
        } else if (objectKey != null) {
            return true;
        }
        OssFileInfo info = FenreZoDao4.queryOssFileInfo(localPath);
        if (info == null) {
            String key = createObjectKey();
            if (key == null) {
                return false;
            }
            objectKey = key;
            FenreZoDao4.updateOssObjectKey(localPath, objectKey, endpoint);
            return true;
        } else {
            // 检测本地视频是否可以播放
            if (info.getPlayable() != 1) {
                boolean playable = false;
                try {
                    int result = ExamVideoFiles.checkVideoPlayable(localPath, null);
                    if (result != 1) {
                        logWarning("上传的视频本地不能播放,flag:" + result + ",url:" + localPath);
                    } else {
                        playable = true;
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    logWarning("上传本地视频检测异常,url:" + localPath + ",msg:" + msg);
                    playable = true;
                }
                // 不能播放,不需要上传了
                if (!playable && model.isLocalVideoCheck() && !localPath.contains("_bj_")) {
                    if (model.isUploadAll()) {
                        uploadListener.onUploadFailed(-1, "视频上传失败", "");
                    } else {
                        uploadListener.onUploadFailed(0, "视频上传失败", "");
                    }
                    return false;
                }
            }
            String key = null;
            long size = 0;
            String domain = info.getEndpoint();
            // True when no endpoint is stored or it equals the current one. With stored "a" and
            // current "b", the key stays null and a new key is built, so a record from another
            // endpoint is not reused.
            boolean sameDomain = !(domain != null && domain.length() > 0)
                    || domain.equals(endpoint);
            if (sameDomain) {
                key = info.getObjectKey();
                size = info.getFileSize();
            }
            if (key == null) {
                String newKey = createObjectKey();
                if (newKey == null) {
                    return false;
                }
                objectKey = newKey;
                FenreZoDao4.updateOssObjectKey(localPath, objectKey, endpoint);
                return true;
            }

            // A stored URL starting with "http" means the file is already uploaded: success is
            // reported with the stored size and playable set, and false stops the upload.
            String existsUrl = info.getOssUrl();
            if (existsUrl != null && existsUrl.startsWith("http")) {
                // skip
                uploadListener.onUploadSuccess(localPath, size, existsUrl, true);
                return false;
            } else {
                // Otherwise the stored key is resumed.
                objectKey = info.getObjectKey();
                return true;
            }
        }
    }

    /**
     * Increments the retry count, logs it, and hands this uploader back to the client manager as a
     * "video" upload.
     */
    public final void retryUpload(int statusCode, String msg) {
        retryCount = retryCount + 1;
        String info = "图片上传失败重试:" + this.retryCount + "次,code:" + statusCode + ",msg：" + msg;
        FenreZoLogDao.savePublicOperate(info);
        OssClientManager.getInstance().prepareUpload(this, "video");
    }

    /**
     * The three log helpers write at different levels, each tied to the exam model.
     */
    public final void logError(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, model);
    }
    public final void logWarning(String msg) {
        FenreZoLogDao.savePublicScopedOperate(msg, model);
    }
    public final void logInfo(String msg) {
        FenreZoLogDao.saveExamOperate(msg, model);
    }

}
