/*
 * Starts and reports preloading of exam media, routed by a type code. "1" goes through Glide, "2"
 * through VoiceCommandPlayer downloads, and "3" through VideoPreloader's timed video download.
 * preload reads a DownloadStatus and dispatches to the matching path. Glide work goes to
 * BackgroundExecutor, while the timed download is posted to the main thread as a PreloadTask.
 * queryStatus and updateStatus read and overwrite the state those paths leave in Glide's cache,
 * the voice player or FileDownloadStore, and failures are written through FenreZoLogDao.
 */
package app.exam.preload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.DownloadStatus;

import com.bumptech.glide.Glide;

import app.debug.BackgroundExecutor;

import app.image.ImageUtils;

import app.util.AppContextHelper;
import app.exam.preload.FileNameUtils;

import app.fenrezo.db.FileDownloadStore;
import app.fenrezo.db.FenreZoLogDao;

import app.exam.support.VoiceCommandPlayer;
import imageloader.GlideUtils;

public class ExamPreloader {
    public static final String MSG_INVALID_PARAM = "参数不正确";
    public static final String TYPE_DELAYED = "3";
    public static final String TYPE_VIDEO = "1";
    public static final String TYPE_VOICE = "2";

    /**
     * Maps each type's own cache state onto one code. It returns "1" when the media is ready: in
     * Glide's cache, voice state "2", or store state 2, which is written after a finished video
     * download. It returns "3" while the voice or store state is 1, "2" otherwise (including no
     * record, reported as -1), and "0" for an unknown type. A null type throws
     * NullPointerException.
     */
    public static String queryStatus(String examVideoType, String url) {
        if (examVideoType.equals(TYPE_VIDEO)) {
            return !GlideUtils.instance.isInCache(url) ? "2" : "1";
        }
        if (examVideoType.equals(TYPE_VOICE)) {
            String cacheState = VoiceCommandPlayer.getCacheState(url);
            if (cacheState.equals("1")) {
                return "3";
            }
            return cacheState.equals("2") ? "1" : "2";
        }
        if (examVideoType.equals(TYPE_DELAYED)) {
            // The key is built the same way as toLocalFileName, from the hashed URL plus ".mp4",
            // so it matches the record VideoPreloader writes.
            String statusCode = VideoPreloader.getStatusCode(FileNameUtils.hashName(url, null) + ".mp4");
            if (statusCode.equals("1")) {
                return "3";
            }
            return statusCode.equals("2") ? "1" : "2";
        }
        return "0";
    }

    /**
     * The video type has nothing stored to reset and returns "1". The voice and delayed types set
     * their record to state 3, the value a failed or timed-out video download also gets, and
     * return "0".
     */
    public static String updateStatus(String examVideoType, String url) {
        if (examVideoType.equals(TYPE_VIDEO)) {
            return "1";
        }
        if (examVideoType.equals(TYPE_VOICE)) {
            FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(VoiceCommandPlayer.buildFileName(url), 3));
            return "0";
        }
        if (examVideoType.equals(TYPE_DELAYED) && !TextUtils.isEmpty(url)) {
            FileDownloadStore.updateFileState(VideoPreloader.toLocalFileName(url), 3);
            return "0";
        }
        return "0";
    }


    private void preloadImage(String url) {
        try {
            // get() blocks until Glide finishes, so this method is reached only through
            // preloadImageAsync. A load error surfaces as an exception caught below, which means
            // the ImageUtils fallback runs only when get returns null.
            Bitmap bitmap = Glide.with(AppContextHelper.instance.getActivityContext().getApplicationContext()).asBitmap().load(url).submit(500, 500).get();
            if (bitmap != null) {
                return;
            }
            ImageUtils.companion.cacheImage(url, true, new ImagePreloadListener(this));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void preloadVideo(String url) {
        try {
            GlideUtils.instance.loadImageWithListener(url, new VideoPreloadListener(this, url));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * An empty URL or type shows the invalid-parameter dialog, and an unrecognized type does
     * nothing.
     */
    public void preload(DownloadStatus downloadStatus) {
        if (TextUtils.isEmpty(downloadStatus.getUrl())) {
            DialogUtils2.instance.showSimpleDialog(MSG_INVALID_PARAM);
            return;
        }
        if (TextUtils.isEmpty(downloadStatus.getType())) {
            DialogUtils2.instance.showSimpleDialog(MSG_INVALID_PARAM);
        } else if (downloadStatus.getType().equals(TYPE_VIDEO)) {
            preloadVideoAsync(downloadStatus.getUrl());
        } else if (downloadStatus.getType().equals(TYPE_VOICE)) {
            preloadVoice(downloadStatus.getUrl(), downloadStatus.getShowTip(), downloadStatus.getTipStr());
        } else if (downloadStatus.getType().equals(TYPE_DELAYED)) {
            preloadDelayed(downloadStatus.getUrl(), downloadStatus.getLeftTime());
        }
    }

    public void preloadDelayed(String videoUrl, String leftTime) {
        // Falls back to 15 seconds when leftTime is null or not a whole number, e.g. "abc". A
        // value of 0 or less makes the download step start nothing and only close a pending
        // record.
        long leftSeconds = 15;
        try {
            leftSeconds = Long.parseLong(leftTime);
        } catch (Throwable e) {
            Log.e("", "leftTime类型转换异常");
        }
        AppContextHelper.instance.runOnMainThread(new PreloadTask(leftSeconds, videoUrl));
    }

    public void preloadVoice(String url, Integer showTip, String tipStr) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new VoiceCommandPlayer().downloadAudio(url, showTip, tipStr, new VoiceCommandPlayer.PlayCallback() {
            @Override
            public void onResult(boolean isOk) {
            }

            @Override
            public void onError(String tip) {
                FenreZoLogDao.saveScopedOperate("预加载考题失败：语音url" + tip, null);
            }
        });
    }

    public static void scheduleVideoPreload(long timeoutSec, String url){
        VideoPreloader.preloadVideoWithCallback(timeoutSec, url, null);
    }

    public static void logError(String message){
        FenreZoLogDao.saveScopedOperate(message, null);
    }

    public static void logMessage(String message){
        FenreZoLogDao.saveScopedOperate(message, null);
    }

    /**
     * Same call as scheduleVideoPreload. Both run on the calling thread, unlike preloadDelayed,
     * which posts to the main thread.
     */
    public static void preloadVideoNow(long timeoutSec, String url){
        VideoPreloader.preloadVideoWithCallback(timeoutSec, url, null);
    }

    public void preloadImageAsync(String url) {
        BackgroundExecutor.execute(() -> ExamPreloader.this.preloadImage(url));
    }

    public void preloadVideoAsync(String url) {
        BackgroundExecutor.execute(() -> ExamPreloader.this.preloadVideo(url));
    }
}
