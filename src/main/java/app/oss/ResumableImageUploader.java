/*
 * Uploads one local image to an OSS bucket, starting with a plain put and switching to a resumable
 * multipart upload for retries after a put failure when the task allows it. OssClientManager
 * drives it through the UploadCallback methods by calling upload with the client, URL prefix and
 * bucket. Each attempt blocks until its SDK callback has finished and reports progress, success or
 * error to the listener. State carries from one attempt to the next: remoteKey, uuid, retryCount
 * and resumeAfterFailure. scheduleRetry re-submits this same object through OssClientManager, so
 * the next attempt sees the updated state.
 */
package app.oss;

import android.content.Context;
import android.os.Environment;


import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import app.media.StringBuilderUtils;
import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.baselibrary.model.UploadOptions;

import java.io.File;
import java.util.UUID;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 支持断点续传的图片上传管理类
 *
 */
public class ResumableImageUploader implements OssClientManager.UploadCallback {

    /**
     * Limit for retries after a 403 or status 8. Because the check is retryCount <
     * MAX_RETRY_COUNT, the first try is followed by at most three retries.
     */
    public static final int MAX_RETRY_COUNT = 3;

    public final UploadProgressListener listener;   // 进度回调
    public final String filePath;

    /**
     * Optional text prepended to the put path's success and failure log lines. It is set through
     * setLogPrefix; the resumable path does not use it.
     */
    public String logPrefix = null;
    public String remoteKey = null;
    public String uuid = null;

    public long uploadedBytes = 0;

    public UploadOptions task;
    public String basePath;
    public int retryCount;
    /**
     * Set to true by any put failure and never cleared. After that, each call to upload goes to
     * uploadResumable when the task allows resumable retries.
     */
    public boolean resumeAfterFailure;

    public ResumableImageUploader(UploadOptions task, String basePath, String filePath, UploadProgressListener listener) {
        this.resumeAfterFailure = false;
        this.retryCount = 0;
        this.task = task;
        this.basePath = basePath;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void upload(final OSS variableOss, final String prefixUrl, final String bucket) {
        // A freshly built uploader starts with a plain put because resumeAfterFailure begins
        // false. A null task, or a task that does not allow resumable retries, keeps every attempt
        // on the put path.
        if (this.resumeAfterFailure && this.task != null && this.task.isReTryUseResumeUpload()) {
            //断点续传
            uploadResumable(variableOss, prefixUrl, bucket);
            return;
        }
        if (this.remoteKey == null) {
            this.remoteKey = buildImagePath();
        }

        // A missing key or client ends the attempt with error code 0 before any request is built.
        if (this.remoteKey == null || variableOss == null) {
            listener.onError(0, "参数不正确");
            return;
        }
        uploadedBytes = 0;
        // 构建上传请求
        PutObjectRequest putRequest = new PutObjectRequest(bucket, this.remoteKey, filePath, null);
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            private long lastReportTS = 0;

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Keeps the total size reported by the SDK, which onSuccess passes to the listener
                // as the uploaded byte count.
                uploadedBytes = totalSize;
                // 回调进度
                if (listener != null) {
                    listener.onProgress(currentSize, totalSize);
                }

                long nowTS = System.currentTimeMillis();
                if (nowTS - lastReportTS < 4000) {
                    lastReportTS = nowTS;
                    return;
                }
                lastReportTS = nowTS;
            }
        });

        // 执行上传任务，并注册对应的事件监听器
        final long startTime = System.currentTimeMillis();
        // waitUntilFinished blocks the calling thread until onSuccess or onFailure has run, so
        // upload returns only after the outcome is reported or a retry is submitted.
        variableOss.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String fullPath = buildUrl(prefixUrl);
                long endTime = System.currentTimeMillis();
                String logMsg = "图片上传成功:" + fullPath + ",time:" + (endTime - startTime);
                if (logPrefix != null) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(logPrefix);
                    sb.append(logMsg);
                    logMsg = sb.toString();
                }
                logInfo(logMsg);
                if (listener != null) {
                    listener.onSuccess(uploadedBytes, fullPath, uuid);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Set before the retry checks, so a retry submitted below, if the task allows,
                // goes through uploadResumable. It uses the same key, unless status 8 cleared it.
                resumeAfterFailure = true;
                String msg = "";
                if (serviceException != null) {
                    msg = serviceException.toString();
                    int code = serviceException.getStatusCode();
                    // A 403 retries with the unchanged key. Status 8 clears remoteKey first so the
                    // next attempt builds a new path and uuid. When retryCount has reached
                    // MAX_RETRY_COUNT, both cases fall through to the final error.
                    if (code == 403) {
                        if (retryCount < MAX_RETRY_COUNT) {
                            scheduleRetry(code, msg);
                            return;
                        }
                    } else if (code == 8) {
                        remoteKey = null;
                        if (retryCount < MAX_RETRY_COUNT) {
                            scheduleRetry(code, msg);
                            return;
                        }
                    }
                }

                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    msg += "," + "clientExcepion异常：" + clientExcepion.getMessage() + ",";
                }

                long endTime = System.currentTimeMillis();
                String logMsg = "图片上传失败，error:" + msg + "," + "图片信息：" + remoteKey + ",time:" + (endTime - startTime);
                if (logPrefix != null) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(logPrefix);
                    sb.append(logMsg);
                    logMsg = sb.toString();
                }
                logError(logMsg);
                if (listener != null) {
                    // A non-numeric service error code leaves code at 0. Without a
                    // ServiceException, the listener gets 0 and the default failure text.
                    int code = 0;
                    String msgTag = "上传失败";
                    if (serviceException != null) {
                        try {
                            code = Integer.parseInt(serviceException.getErrorCode());
                        } catch (Exception e) {
                        }
                        msgTag = serviceException.getRawMessage();
                    }
                    listener.onError(code, msgTag);
                }
            }
        }).waitUntilFinished();
    }

    @Override
    public void onRequestFailed() {
        listener.onError(0, "接口请求失败");
    }

    // 生成图片路径
    public final String buildImagePath() {
        // Unlike ImageUploader, a null task does not stop key building. The ids and the action
        // stay null, so the key takes the default form
        // basePath/defaultImg/<date>/<uuid>_uid<user>.jpg. With ids s1/p1/e1, prefix test/ and
        // user 42 it is basePath/test/andr/s1/p1/e1/<uuid>_uid42.jpg, or _zs.jpg for a slave-role
        // session. A uuid is generated on every call, and it is what onSuccess reports.
        String fileName = null;
        String schoolId = null;
        String profId = null;
        String esId = null;
        if (this.task != null) {
            schoolId = this.task.getSchoolId();
            profId = this.task.getProfId();
            esId = this.task.getEsId();
        }

        // 生成uuid和用户信息
        uuid = UUID.randomUUID().toString().replace("-", "");
        String userId = UserSession.getInstance().getUserId();
        if (userId == null) {
            userId = "0";
        }

        // 环境路径前缀
        String zone = UploadLauncher.getEnvPathPrefix();
        // 路径结构：basePath/环境前缀andr/schoolId/profId/esId/uuid_uid+userId
        if (schoolId != null && profId != null && esId != null) {
            if (UserSession.getInstance().isSlaveRole()) {
                final StringBuilder sb = new StringBuilder();
                StringBuilderUtils.appendAll(sb, basePath, "/", zone, "andr/");
                StringBuilderUtils.appendAll(sb, schoolId, "/", profId, "/");
                StringBuilderUtils.appendAll(sb, esId, "/", uuid, "_uid");
                fileName = sb.append(userId).append("_zs.jpg").toString();
            } else {
                final StringBuilder sb = new StringBuilder();
                StringBuilderUtils.appendAll(sb, basePath, "/", zone, "andr/");
                StringBuilderUtils.appendAll(sb, schoolId, "/", profId, "/");
                StringBuilderUtils.appendAll(sb, esId, "/", uuid, "_uid");
                fileName = sb.append(userId).append(".jpg").toString();
            }
        } else {
            // 判断是否是截屏上传
            String action = null;
            if (this.task != null) {
                action = this.task.getAction();
            }
            long compactDate = DateUtils2.currentCompactDate();
            if (action != null && action.equals("screenShotLongImage")) {
                final StringBuilder sb = new StringBuilder();
                StringBuilderUtils.appendAll(sb, basePath, "/", zone, "screenShot/");
                sb.append(compactDate);
                sb.append("/");
                sb.append(uuid);
                fileName = sb.append("_uid").append(userId).append(".jpg").toString();
            } else {
                // 没传学校id等信息时使用默认路径
                final StringBuilder sb = new StringBuilder();
                sb.append(basePath);
                sb.append("/defaultImg/");
                sb.append(compactDate);
                sb.append("/");
                sb.append(uuid);
                sb.append("_uid");
                sb.append(userId);
                sb.append(".jpg");
                fileName = sb.toString();
            }
        }

        return fileName;
    }

    /**
     * Resumable variant of the upload. It reuses or builds the key, picks a checkpoint directory,
     * checks that the local file exists, then runs asyncResumableUpload and blocks until it ends.
     * Failures follow the same retry rules as the put path. resumeAfterFailure is already true
     * here, so later retries stay on this path while the task allows it.
     */
    public final void uploadResumable(final OSS variableOss, final String prefixUrl, final String bucket) {

        if (this.remoteKey == null) {
            this.remoteKey = buildImagePath();
        }

        if (this.remoteKey == null || variableOss == null) {
            listener.onError(0, "参数不正确");
            return;
        }
        uploadedBytes = 0;
        logInfo("图片上传开始:" + this.remoteKey);
        // 构建上传请求
        ResumableUploadRequest request = null;
        uploadedBytes = 0;
        try {
            // Checkpoint records go to a yksoss folder under external storage, which is created if
            // missing. If mkdirs fails, the app's external files directory is tried instead, and
            // dirExist then reflects only whether that directory exists.
            String fileDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yksoss/";
            File checkpointFileDic = new File(fileDirectory);
            boolean dirExist = checkpointFileDic.exists();
            if (!dirExist) {
                dirExist = checkpointFileDic.mkdirs();
                // 尝试系统外部文件目录
                if (!dirExist) {
                    Context context = AppContextHelper.instance.getActivityContext();
                    File extFileDir = context.getExternalFilesDir(null);
                    fileDirectory = extFileDir.getAbsolutePath();
                    File checkpointFileDir = new File(fileDirectory);
                    dirExist = checkpointFileDir.exists();
                }
            }

            File file = new File(filePath);
            // A missing local file ends the attempt with error -1 before any request is created,
            // and the retry counter is not touched.
            if (!file.exists()) {
                if (listener != null) {
                    listener.onError(-1, "文件不存在");
                }
                logInfo("文件" + filePath + "不存在");
                return;
            }

            final long startTime = System.currentTimeMillis();

            // With a usable directory, the four-argument request keeps its checkpoint there so a
            // later attempt can continue from parts already sent. Otherwise the request is built
            // without a checkpoint directory.
            if (dirExist) {
                request = new ResumableUploadRequest(bucket, this.remoteKey, filePath, fileDirectory);
            } else {
                request = new ResumableUploadRequest(bucket, this.remoteKey, filePath);
            }

            // Tells the SDK not to delete already uploaded parts when the upload is cancelled.
            request.setDeleteUploadOnCancelling(Boolean.FALSE);
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {

                private long lastReportTS = 0;

                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    // uploadedBytes was reset to 0 above, so the first callback stores totalSize
                    // and later callbacks leave it unchanged. onSuccess passes that value on.
                    if (uploadedBytes < 1) {
                        uploadedBytes = totalSize;
                    }
                    // 回调进度
                    listener.onProgress(currentSize, totalSize);

                    long nowTS = System.currentTimeMillis();
                    if (nowTS - lastReportTS < 4000) {
                        lastReportTS = nowTS;
                        return;
                    }
                    lastReportTS = nowTS;
                }
            });
            variableOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    String fullPath = buildUrl(prefixUrl);
                    long endTime = System.currentTimeMillis();
                    // Success and failure on this path log through saveBasicOperate and
                    // savePublicOperate without the task or logPrefix.
                    FenreZoLogDao.saveBasicOperate("图片上传成功,url:" + fullPath + ",time:" + (endTime - startTime));
                    if (listener != null) {
                        listener.onSuccess(uploadedBytes, fullPath, uuid);
                    }
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    String msg = "";
                    if (serviceException != null) {
                        msg = serviceException.toString();
                        int code = serviceException.getStatusCode();
                        // Same rules as the put path: a 403 keeps the key, status 8 clears it, and
                        // both retry only while retryCount is below MAX_RETRY_COUNT.
                        if (code == 403) {
                            if (retryCount < MAX_RETRY_COUNT) {
                                scheduleRetry(code, msg);
                                return;
                            }
                        } else if (code == 8) {
                            remoteKey = null;
                            if (retryCount < MAX_RETRY_COUNT) {
                                scheduleRetry(code, msg);
                                return;
                            }
                        }
                    }

                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                        msg += "," + "clientExcepion异常：" + clientExcepion.getMessage() + ",";
                    }

                    long endTime = System.currentTimeMillis();
                    FenreZoLogDao.savePublicOperate("图片上传失败,error:" + msg + "," + "图片信息：" + remoteKey + ",time:" + (endTime - startTime));
                    if (listener != null) {
                        int code = 0;
                        String msgTag = "上传失败";
                        if (serviceException != null) {
                            try {
                                code = Integer.parseInt(serviceException.getErrorCode());
                            } catch (Exception e) {
                            }
                            msgTag = serviceException.getRawMessage();
                        }
                        listener.onError(code, msgTag);
                    }
                }
            }).waitUntilFinished();
        } catch (Exception e) {
            // Any exception while preparing the directory, file or request, or while waiting, is
            // logged against the task. The listener then gets error -1 without a retry.
            logError("图片上传过程异常,error:" + e.getMessage());
            listener.onError(-1, "网络不稳定，请重新上传");
        }
    }

    public final String buildUrl(final String prefixUrl) {
        return new StringBuilder().append(prefixUrl).append("/").append(this.remoteKey).toString();
    }

    /**
     * Counts, logs and re-submits one retry. For example, a first 403 raises retryCount to 1 and
     * logs attempt 1 with code 403 and the service message before handing this object back to
     * OssClientManager.prepareUpload as an "image" upload.
     */
    public final void scheduleRetry(int code, String msg) {
        this.retryCount++;
        final StringBuilder sb = new StringBuilder();
        sb.append("图片上传失败重试:")
                .append(this.retryCount)
                .append("次,code:")
                .append(code)
                .append(",msg：")
                .append(msg);
        FenreZoLogDao.savePublicOperate(sb.toString());
        OssClientManager.getInstance().prepareUpload(this, "image");
    }

    public final void logInfo(final String msg) {
        FenreZoLogDao.saveScopedOperate(msg, task);
    }

    public final void logError(final String msg) {
        FenreZoLogDao.savePublicScopedOperate(msg, task);
    }


    /**
     * Used by UploadLauncher.startImageUploadWithPrefix before the uploader is submitted.
     */
    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public final void onUploadProgress(boolean isOK, long currentSize, long totalSize) {

    }

}
