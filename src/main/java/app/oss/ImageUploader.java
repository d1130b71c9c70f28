/*
 * Uploads one local image file to an OSS bucket with a single put request and reports the outcome
 * to an UploadProgressListener. It is an OssClientManager.UploadCallback: the manager supplies the
 * OSS client, URL prefix and bucket through upload(). The object key is built once from the task
 * ids, the session user and the environment prefix, then kept for later attempts. upload blocks
 * until the SDK callback has run. Some service errors re-submit this same object through
 * OssClientManager, and retryCount and remoteKey carry over from one attempt to the next.
 */
package app.oss;


import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import app.media.StringBuilderUtils;
import app.util.DateUtils2;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.baselibrary.model.UserSession;

import java.util.UUID;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * @description 图片上传管理类
 */
public class ImageUploader implements OssClientManager.UploadCallback {
    public final UploadProgressListener listener;   // 进度回调
    public final String filePath;

    /**
     * Object key for the upload. It is built lazily on the first attempt and kept across retries,
     * so a retry after a 403 writes to the same key. Only status code 8 clears it, which makes the
     * next attempt build a fresh one.
     */
    public String remoteKey = null;
    /**
     * Set by buildImagePath together with the key and passed to onSuccess, so it matches the uuid
     * inside the most recently built key.
     */
    public String uuid = null;
    /**
     * Holds totalSize from the progress callback, so on success it is the total size reported by
     * the SDK rather than a running count. It is reset to 0 at the start of each attempt.
     */
    public long uploadedBytes = 0;

    public UploadOptions task;
    public String basePath;
    /**
     * Shared by all attempts of this object. onFailure compares it against 3, so at most three
     * retries follow the first try.
     */
    public int retryCount;

    public ImageUploader(UploadOptions task, String basePath, String filePath, UploadProgressListener listener) {
        retryCount = 0;
        this.task = task;
        this.basePath = basePath;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void upload(final OSS variableOss, final String prefixUrl, final String bucket) {
        // The key is built only when absent, which is what lets a retry reuse the same key.
        if (this.remoteKey == null) {
            this.remoteKey = buildImagePath();
        }

        // buildImagePath returns null when task is null. That case and a null client both end with
        // error code 0 before any request is sent.
        if (this.remoteKey == null || variableOss == null) {
            listener.onError(0, "参数不正确");
            return;
        }
        uploadedBytes = 0;
        logInfo("图片上传开始:" + this.remoteKey);
        // 构建上传请求
        PutObjectRequest putRequest = new PutObjectRequest(bucket, this.remoteKey, filePath, null);
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            private long lastReportTS = 0;

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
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
        // asyncPutObject starts the transfer, and waitUntilFinished blocks the calling thread
        // until onSuccess or onFailure has run. upload therefore returns only after the listener
        // has been notified or a retry has been submitted.
        variableOss.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is prefixUrl, "/" and remoteKey joined, e.g. prefix P and key img/a.jpg
                // give P/img/a.jpg.
                String fullPath = buildUrl(prefixUrl);
                long endTime = System.currentTimeMillis();
                logInfo("图片上传成功:" + fullPath + ",time:" + (endTime - startTime));
                if (listener != null) {
                    listener.onSuccess(uploadedBytes, fullPath, uuid);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "";
                if (serviceException != null) {
                    msg = serviceException.toString();
                    int code = serviceException.getStatusCode();
                    // A 403 retries with the unchanged key. Status 8 first clears remoteKey, so
                    // the retry builds a new path and uuid. Once retryCount has reached 3, both
                    // cases fall through to the error report below.
                    if (code == 403) {
                        if (retryCount < 3) {
                            retryUpload();
                            return;
                        }
                    } else if (code == 8) {
                        remoteKey = null;
                        if (retryCount < 3) {
                            retryUpload();
                            return;
                        }
                    }
                }

                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    msg += "," + "clientExcepion异常：" + clientExcepion.getMessage() + ",";
                }

                long endTime = System.currentTimeMillis();
                logError("图片上传失败，error:" + msg + "," + "图片信息：" + remoteKey + ",time:" + (endTime - startTime));
                if (listener != null) {
                    // The service error code is a string. It is reported as an int only when it
                    // parses, otherwise code stays 0, and the raw service message replaces the
                    // default text either way.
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
        if (task == null) {
            return null;
        }
        String fileName = null;
        String schoolId = task.getSchoolId();
        String profId = task.getProfId();
        String esId = task.getEsId();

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
            String action = task.getAction();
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
     * 通过ｋｅｙ组成一个图片网络路径地址
     */
    public final String buildUrl(final String prefixUrl) {
        return new StringBuilder().append(prefixUrl).append("/").append(this.remoteKey).toString();
    }

    // 重试上传
    public final void retryUpload() {
        // Incremented before re-submitting, so the onFailure check sees the new count on the next
        // failure.
        this.retryCount++;
        // Re-submits this same object, keeping its key, counter and listener.
        OssClientManager.getInstance().prepareUpload(this, "image");
    }

    public final void onUploadProgress(boolean isOK, long currentSize, long totalSize) {

    }


    public final void logInfo(final String msg) {
        // Info lines go through saveScopedOperate and error lines through savePublicScopedOperate,
        // both tagged with the task.
        FenreZoLogDao.saveScopedOperate(msg, task);
    }

    public final void logError(final String msg) {
        FenreZoLogDao.savePublicScopedOperate(msg, task);
    }


}
