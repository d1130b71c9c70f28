/*
 * Uploads a captured photo or screenshot and, on success, routes the returned URL to one of three
 * handlers chosen by the usingPic and takeScreenShot flags. uploadAsync is the entry point: when
 * the config asks for it, it shows an identity-check progress dialog on the main thread. It then
 * runs doUpload on a background executor if called from the main thread, or in place otherwise.
 * doUpload throttles screenshots through the shared lastShotTime and deletes the local file after
 * the upload ends.
 */
package app.exam.support;

import android.os.Handler;
import android.os.Looper;

import app.debug.BackgroundExecutor;
import app.exam.video.ExamSubparamsStore;
import app.media.MediaFileUtils;
import app.oss.UploadLauncher;
import app.oss.UploadProgressListener;
import app.util.AppContextHelper;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 拍照与截屏上传工具：
 * 依据 FenreZoConfig 上传图片，并在上传成功后组装对应的提交参数；
 * 在主线程调用时切换到后台线程执行上传。
 */
public class PhotoUploadHelper {

    /**
     * Time in milliseconds of the last screenshot doUpload let through; shared by all callers and
     * starting at zero, so the first screenshot always passes.
     */
    public static long lastShotTime = 0L;

    /**
     * 验证身份，如果需要，并弹出提示
     * @param exam 考试配置
     * @param inHandler 当前是否在主线程
     */
    public static void checkIdentity(FenreZoConfig exam, boolean inHandler) {
        // Nothing is shown unless the config has both photo upload and the ID-check dialog
        // enabled.
        if (exam.isPhotoUpload() && exam.isShowIDValidDialog()) {
            if (inHandler) {
                DialogUtils2.instance.showProgress(false, "身份验证中...");
                // The progress dialog is closed by a fixed 5000 ms timer on the main looper, not
                // by the upload's result.
                new Handler(Looper.getMainLooper()).postDelayed(DialogUtils2.instance::dismissProgress, 5000);
            } else {
                AppContextHelper.instance.runOnMainThread(() -> {
                    DialogUtils2.instance.showProgress(false, "身份验证中...");
                    new Handler(Looper.getMainLooper()).postDelayed(DialogUtils2.instance::dismissProgress, 5000);
                });
            }
        }
    }

    /**
     * 组装拍照验证参数
     * @param exam 考试配置
     * @param attestUrl 认证地址
     * @param fileSize 文件大小
     * @param retryTimes 重试次数
     */
    public static void submitAttest(final FenreZoConfig exam, String attestUrl, long fileSize, int retryTimes) {
        Map<String, Object> paramMap = exam.toPhotoSubmitParamMap();
        paramMap.put("attestUrl", attestUrl);
        paramMap.put("retryTimes", retryTimes);
        // fileSize is added only when positive, so a size of 0 or less leaves the key out.
        if (fileSize > 0) {
            paramMap.put("fileSize", fileSize);
        }
    }

    /**
     * 拍照验证
     * @param exam 考试配置
     * @param attestUrl 认证地址
     * @param fileSize 文件大小
     * @param retryTimes 重试次数
     */
    public static void attestWithRetry(final FenreZoConfig exam, String attestUrl, long fileSize, int retryTimes) {
        // A count of 0 or less ends the retries by closing the progress dialog instead of
        // scheduling another attempt.
        if (retryTimes <= 0) {
            DialogUtils2.instance.dismissProgress();
            return;
        }
        // Otherwise waits 5000 ms on a background thread and calls submitAttest with one fewer
        // retry; an interrupted sleep is ignored and the call still happens.
        BackgroundExecutor.execute(() -> {
            try {
                Thread.sleep(5000);
            } catch (Throwable ignored) {}
            submitAttest(exam, attestUrl, fileSize, retryTimes - 1);
        });
    }

    /**
     * 提交图片地址
     * @param exam 考试配置
     * @param picUrl 图片地址
     */
    public static void submitPicUrl(final FenreZoConfig exam, String picUrl) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("picUrl", picUrl);
        paramMap.put("userId", UserSession.getInstance().getUserId());
        paramMap.put("scheduleId", exam.getScheduleId());
        paramMap.put("picUrlType", 2);
    }

    /**
     * 截屏验证
     * @param exam 考试配置
     * @param screenshotUrl 图片地址
     */
    public static void submitScreenshotUrl(final FenreZoConfig exam, String screenshotUrl) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("screenshotUrl", screenshotUrl);
        paramMap.put("subjectRecordId", exam.getSubjectRecordId());
        // 如果有esId，添加esId参数
        if (exam.getEsId() != null) {
            paramMap.put("esId", exam.getEsId());
        }
    }

    /**
     * 拍照验证
     * @param exam 考试配置
     * @param usingAttest 是否使用认证
     * @param photoUrl 照片地址
     * @param fileSize 文件大小
     * @param photoPath 上传返回的附加信息
     */
    public static void submitPhotoUrl(final FenreZoConfig exam, boolean usingAttest, String photoUrl, long fileSize, String photoPath) {
        // With attestation, the upload's report key is stored alongside the URL and submitAttest
        // is called with one retry; without it, the file is stored with a null key.
        if (usingAttest) {
            ExamSubparamsStore.addExamFile(exam, photoUrl, photoPath);
            submitAttest(exam, photoUrl, fileSize, 1);
        } else {
            ExamSubparamsStore.addExamFile(exam, photoUrl, null);
        }
    }

    /**
     * 上传照片
     * @param exam 考试配置
     * @param usingAttest 是否使用认证
     * @param photoPath 照片路径
     * @param takeScreenShot 是否截屏
     * @param usingPic 是否提交图片地址
     * @param resourceId 资源id
     */
    public static void uploadAsync(final FenreZoConfig exam, boolean usingAttest, final String photoPath, boolean takeScreenShot, boolean usingPic, final String resourceId) {
        if (AppContextHelper.instance.isMainThread()) {
            checkIdentity(exam, true);
            BackgroundExecutor.execute(() -> doUpload(exam, usingAttest, photoPath, takeScreenShot, usingPic, resourceId));
        } else {
            checkIdentity(exam, false);
            doUpload(exam, usingAttest, photoPath, takeScreenShot, usingPic, resourceId);
        }
    }

    public static void doUpload(final FenreZoConfig exam, boolean usingAttest, final String photoPath, boolean takeScreenShot, boolean usingPic, final String resourceId) {
        if (exam == null) return;
        final String fileName;
        if (takeScreenShot) {
            long currentTime = System.currentTimeMillis();
            // Screenshots within 2000 ms of the last accepted one are dropped; e.g. after one is
            // accepted at 10000, a call at 11500 returns (gap 1500), and one at 12000 is accepted
            // (a gap of 2000 is not below 2000).
            if (currentTime - lastShotTime < 2 * 1000) {
                return;
            }
            lastShotTime = currentTime;
            fileName = "shot";
        } else {
            fileName = "photo";
        }

        UploadOptions uploadOptions = new UploadOptions();
        uploadOptions.setCompress(true);
        uploadOptions.setSchoolId(exam.getSchoolId());
        uploadOptions.setProfId(exam.getProfId());
        uploadOptions.setEsId(exam.getEsId());

        UploadLauncher.startImageUploadWithPrefix(uploadOptions, fileName, photoPath, resourceId, new UploadProgressListener() {
            @Override
            public void onProgress(long fileSize, long totalSize) {
            }

            @Override
            public void onSuccess(long fileSize, String url, String reportKey) {
                // The local file is deleted before the URL is checked, so an empty URL still
                // removes it and nothing is submitted.
                MediaFileUtils.deleteFile(photoPath);
                if (url == null || url.length() == 0) return;
                // usingPic takes precedence over takeScreenShot; only when both are false does the
                // photo path run, with reportKey passed as its photoPath argument.
                if (usingPic) {
                    submitPicUrl(exam, url);
                } else if (takeScreenShot) {
                    submitScreenshotUrl(exam, url);
                } else {
                    submitPhotoUrl(exam, usingAttest, url, fileSize, reportKey);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed upload deletes the local file too.
                MediaFileUtils.deleteFile(photoPath);
            }
        });
    }

}
