/*
 * Turns a camera frame into an uploaded check photo. uploadFrameForCheck saves the bitmap scaled
 * to 480 as a temp PNG, frees the bitmap and compresses the file in the background. It then hands
 * the file to submitPhotoForAiCheck, which uploads it with ids from the config. On success the
 * upload reports the stored path through reportFeedRecord and deletes the local file. The static
 * uploading flag is set when an upload starts and cleared in its callbacks.
 */
package face.check;

import android.graphics.Bitmap;

import app.debug.DebugConfig;
import app.exam.support.ExamFileUtils;
import app.media.ImageCompressor;
import app.media.MediaFileUtils;
import app.oss.UploadLauncher;
import app.oss.UploadProgressListener;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import androidx.annotation.Nullable;

import app.callback.FileCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 主动人检：抽帧上传并上报人检记录
 */
public class FaceCheckUploader {

    /**
     * Static, so one flag is shared by every caller; submitPhotoForAiCheck, its listener and
     * setUploading all write it.
     */
    public static Boolean uploading = false;

    /**
     * 主动人检 STATR
     */
    public static void reportFaceFeed(@Nullable FenreZoConfig barConfig,
                                                 int feedsType, Bitmap bitmap) {

        // A null or empty arrangement id ends the call, and the bitmap is recycled first so it is
        // not left holding memory.
        String anPaiId = barConfig.getRoomArrangeId();
        if (anPaiId == null || anPaiId.length() < 1) {
            recycleBitmap(bitmap);
            return;
        }

        String roomId = barConfig.getTrtcRoomIdStr();
        if (roomId == null || roomId.length() < 1) {
            recycleBitmap(bitmap);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("anPaiId", anPaiId);
        params.put("roomId", roomId);
        params.put("esId", barConfig.getEsId());

        // "master" is "2" when the session is in the slave role and "1" otherwise.
        if (UserSession.getInstance().isSlaveRole()) {
            params.put("master", "2");
        } else {
            params.put("master", "1");
        }
        params.put("feedType", feedsType);

        long currentTimeStamp = System.currentTimeMillis();
        // Epoch milliseconds sent as a decimal string; for example, 1234 becomes "1234".
        params.put("feedTimeStamp", "" + currentTimeStamp);

        params.put("ticketNum", barConfig.getTicketNum());

    }
    // 主动人检 END


    /**
     * 上传人检照片，成功后上报人检记录并删除本地照片
     * @param feedTimeStamp 人检记录的时间戳
     */
    public static void submitPhotoForAiCheck(FenreZoConfig barConfig, final String photoPath, final String feedTimeStamp) {

        // With no config, no upload starts and the uploading flag keeps its old value.
        if (barConfig == null) {

            return;
        }

        UploadOptions options = new UploadOptions();
        options.setCompress(true);
        options.setSchoolId(barConfig.getSchoolId());
        options.setProfId(barConfig.getProfId());
        options.setEsId(barConfig.getEsId());
        // Set before starting, so the flag reads true while the listener is still pending.
        uploading = true;
        UploadLauncher.startImageUploadWithPrefix(options, "photo", photoPath, "AI检测", new UploadProgressListener() {
            @Override
            public void onSuccess(long elapse, String filePath, String savedPath) {
                // An empty stored path counts as no result: nothing is reported and the local
                // photo is kept.
                if (filePath == null || filePath.length() == 0) {
                    return;
                }
                uploading = false;

                // The stored path returned by the upload becomes feedPicture, and the caller's
                // timestamp is passed through unchanged.
                reportFeedRecord(filePath, feedTimeStamp);

                MediaFileUtils.deleteFile(photoPath);
            }

            @Override
            public void onError(int uploadType, String errorMsg) {
                uploading = false;

                // The local photo is deleted on failure too, so a failed frame is not kept on disk
                // for another try.
                MediaFileUtils.deleteFile(photoPath);
            }

            @Override
            public void onProgress(long current, long total) {}
        });
    }


    public static void reportFeedRecord(String feedPicture, String feedTimeStamp) {

        Map<String, Object> params = new HashMap<>();
        // The user id comes from the current session, not from the config.
        params.put("userId", UserSession.getInstance().getUserId());
        params.put("feedTimeStamp", feedTimeStamp);
        params.put("feedPicture", feedPicture);

    }


    public static void runPhotoCheck(FenreZoConfig barConfig,String photoPath, String feedTimeStamp) {
        submitPhotoForAiCheck(barConfig, photoPath, feedTimeStamp);
    }

    public static void reportFeedPicture(String feedPicture, String feedTimeStamp) {
        reportFeedRecord(feedPicture, feedTimeStamp);
    }

    public static void uploadFrameForCheck(final Bitmap bitmap, final FenreZoConfig barConfig, final String feedTs) {

        if (bitmap == null || barConfig == null) {
            return;
        }

        // The millisecond timestamp in the name keeps each frame's file separate.
        String outPath = ExamFileUtils.getTempFilePath("v_ai_frame"+System.currentTimeMillis()+".png");
        // Returns null when saving fails, which ends the call.
        final String picPath = MediaFileUtils.saveScaledBitmap(bitmap, outPath, 480);
        // The bitmap is freed once it is saved, so the caller must not use it after this call.
        recycleBitmap(bitmap);
        if (null == picPath)
            return;

        // Compresses the saved file with the arguments 20 and false, then uploads the same path on
        // success.
        ImageCompressor.compressImageAsync(picPath, 20, false, new FileCallback() {

            @Override
            public void onSuccess(Object target) {
                runPhotoCheck(barConfig, picPath, feedTs);
            }

            @Override
            public void onError(Object errorTarget) {
                MediaFileUtils.deleteFile(outPath);
            }
        });

    }


    /**
     * Ignores null and already-recycled bitmaps. Any Throwable is caught so cleanup never fails
     * the caller, and in debug mode a dialog is shown instead.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        try {
            if (!bitmap.isRecycled())
                bitmap.recycle();
        } catch (Throwable t) {

            if (DebugConfig.debugMode) {
                DialogUtils2.instance.showDefaultMessage("PeopleCheck中bitmap处理出问题啦！");
            }
        }
    }

    /**
     * Returns the value just stored, not the previous one.
     */
    public static Boolean setUploading(Boolean value) {
        uploading = value;
        return value;
    }

}
