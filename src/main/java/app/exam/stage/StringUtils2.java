/*
 * Takes a snapshot of the current video frame for the face-compare, bar-code or show-paper stage,
 * saves it as a temporary PNG, uploads it and hands the image URL to a PositiveListener. The three
 * capture methods differ only in the file-name prefix and in which result fields they fill. Work
 * runs asynchronously: capture asks the handle for a frame, onCaptured gets the bitmap, saves and
 * recycles it, and the upload callback deletes the temporary file and builds the result.
 * barCodeState and countDown are static, so every caller shares them.
 */
package app.exam.stage;

import android.graphics.Bitmap;

import app.exam.support.ExamFileUtils;
import app.exam.support.ExamSnapshot;
import app.fenrezo.db.FenreZoLogDao;
import app.media.MediaFileUtils;
import app.oss.UploadLauncher;
import app.oss.UploadProgressListener;
import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import com.tencent.VideoSnapshotHandle;

/**
 * 试卷展示、人脸比对和条形码阶段的画面抓拍:截取当前画面并上传,把图片地址交给回调。
 */
public class StringUtils2 {

    /** 抓拍结果:showPaper* 字段为本次抓拍所得 */
    public interface PositiveListener {
        void onResult(FenreZoConfig curExam);
    }

    /** 条形码识别状态,每次条形码倒计时前置0 */
    public static int barCodeState = 0;
    /** 当前阶段倒计时剩余秒数 */
    public static long countDown = 0;

    /** 比对前清除上次的比对结果 */
    public static void prepareCompare(FenreZoConfig exam) {
        // A null exam is ignored, so there is nothing to clear.
        if (exam == null) {
            return;
        }
        // All four result fields are cleared, because onSuccess copies the similarity and bar code
        // from this exam. Without clearing, values from an earlier round would be reported with a
        // new image.
        exam.setShowPaperFaceImageUrl(null);
        exam.setShowPaperSimilarity(null);
        exam.setShowPaperBarCordImageUrl(null);
        exam.setShowPaperBarCode(null);
    }

    /**
     * Only stores the value in the shared static field. Readers see whatever the latest call
     * wrote.
     */
    public static void updateCountDown(long secondsLeft) {
        countDown = secondsLeft;
    }

    /**
     * Face capture fills only the face URL and similarity. Bar-code capture fills only the
     * bar-code URL and code. Show-paper capture fills both, so both URLs point at the same
     * uploaded image.
     */
    public static void captureFace(VideoSnapshotHandle handle, FenreZoConfig exam, PositiveListener listener) {
        capture(handle, exam, "face", true, false, listener);
    }

    public static void captureBarCode(VideoSnapshotHandle handle, FenreZoConfig exam, PositiveListener listener) {
        capture(handle, exam, "barCode", false, true, listener);
    }

    public static void captureShowPaper(VideoSnapshotHandle handle, FenreZoConfig exam, PositiveListener listener) {
        capture(handle, exam, "showPaper", true, true, listener);
    }

    private static void capture(VideoSnapshotHandle handle, FenreZoConfig exam, String prefix,
                                boolean face, boolean barCode, PositiveListener listener) {
        // Without a handle or an exam, nothing is captured and the listener is never called.
        if (handle == null || exam == null) {
            return;
        }
        // The frame arrives later in the callback, and capture returns at once.
        handle.snapshot(bitmap -> onCaptured(bitmap, exam, prefix, face, barCode, listener));
    }

    private static void onCaptured(Bitmap bitmap, FenreZoConfig exam, String prefix,
                                   boolean face, boolean barCode, PositiveListener listener) {
        // A failed snapshot is logged under the prefix, for example "face" plus the failure text.
        // The listener is not called.
        if (bitmap == null) {
            FenreZoLogDao.saveScopedOperate(prefix + "抓拍失败", exam);
            return;
        }
        // The file name is the prefix followed by the current millisecond clock, for example
        // "face123456.png", so repeated captures do not overwrite each other.
        String outputPath = ExamFileUtils.getTempFilePath(prefix + System.currentTimeMillis() + ".png");
        final String savedPath = MediaFileUtils.INSTANCE.saveScaledBitmap(bitmap, outputPath, 960);
        // The bitmap is recycled as soon as it is saved. Only the saved file is used after this.
        ExamSnapshot.recycleBitmap(bitmap);
        // If saving fails, the capture ends silently, with no log entry and no callback.
        if (savedPath == null) {
            return;
        }
        UploadOptions options = new UploadOptions();
        options.setCompress(true);
        options.setSchoolId(exam.getSchoolId());
        options.setProfId(exam.getProfId());
        options.setEsId(exam.getEsId());
        // The prefix is passed to the upload as well. Whichever way the upload ends, the temporary
        // file is deleted.
        UploadLauncher.startImageUploadWithPrefix(options, "photo", savedPath, prefix, new UploadProgressListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onError(int code, String message) {
                MediaFileUtils.INSTANCE.deleteFile(savedPath);
                FenreZoLogDao.saveScopedOperate(prefix + "抓拍上传失败:" + message, exam);
            }

            @Override
            public void onSuccess(long duration, String url, String reportKey) {
                MediaFileUtils.INSTANCE.deleteFile(savedPath);
                // An empty URL or a missing listener ends the capture quietly; the file has
                // already been deleted.
                if (url == null || url.length() == 0 || listener == null) {
                    return;
                }
                // The listener gets a fresh config holding only the capture fields, and the exam
                // passed in is not changed. The similarity and bar code are read from the exam
                // when the upload succeeds, not when the frame was taken.
                FenreZoConfig result = new FenreZoConfig();
                if (face) {
                    result.setShowPaperFaceImageUrl(url);
                    result.setShowPaperSimilarity(exam.getShowPaperSimilarity());
                }
                if (barCode) {
                    result.setShowPaperBarCordImageUrl(url);
                    result.setShowPaperBarCode(exam.getShowPaperBarCode());
                }
                listener.onResult(result);
            }
        });
    }
}
