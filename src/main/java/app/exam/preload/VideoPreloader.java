/*
 * Downloads exam videos into the video directory and tracks each one in FileDownloadStore under a
 * name made from the URL's hash plus ".mp4". State 1 is written when a download starts, 2 when it
 * succeeds, and 3 when it fails, times out or is reset, while readers report -1 when no record
 * exists. UploadRegistry holds the running task for each URL, and preloadVideoWithCallback checks
 * it to avoid starting a second download. Progress lives in one static field shared by every
 * download, so with two running it shows whichever reported last.
 */
package app.exam.preload;

import android.text.TextUtils;
import android.util.Log;


import app.media.MediaFileUtils;
import app.exam.preload.FileNameUtils;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FileDownloadStore;
import app.fenrezo.db.FenreZoLogDao;
import app.check.FileUtils;
import app.oss.DownloadEventListener;
import app.oss.UploadRegistry;
import app.oss.VideoDownloader;

import java.util.HashMap;
import java.util.Map;

public class VideoPreloader {
  public static float downloadProgress = 0.0F;

  /**
   * Serializes the stored state and the shared progress. A null result, or one shorter than 10
   * characters, is replaced by "{}".
   */
  public static String buildStatusJson(String fileName) {
    HashMap<Object, Object> hashMap = new HashMap<>();
    hashMap.put("status", getStatusCode(fileName));
    hashMap.put("progress", downloadProgress);
    String json = JsonUtilsKt.INSTANCE.toJsonOrNull(hashMap);
    if (json != null && json.length() >= 10) {
      return json;
    }
    return "{}";
  }

  public static String getStatusCode(String fileName) {
    FileDownloadStore.DownloadRecord downloadRecord = FileDownloadStore.findByFileName(fileName);
    // String concatenation turns the state into text: a state of 2 becomes "2", and a missing
    // record becomes "-1".
    return "" + (downloadRecord != null ? downloadRecord.getState() : -1);
  }

  public static Integer getLocalStatus(String url) {
    String str = toLocalFileName(url);
    FileDownloadStore.DownloadRecord downloadRecord = FileDownloadStore.findByFileName(str);
    int state;
    if (downloadRecord != null) {
      state = downloadRecord.getState();
    } else {
      state = -1;
    }
    // The file check only adds a log line. A state-2 record returns 2 whether or not its file
    // exists, and every other case returns the stored state or -1.
    if (state == 2 && str != null && FileUtils.fileExists(toLocalPath(str))) {
      Log.d("视频考题下载", "本地文件夹中文件存在");
      return 2;
    }
    return state;
  }

    public static void preloadVideoWithCallback(final long timeoutSec, final String url, final PreloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String toLocalFileName = toLocalFileName(url);
        FileDownloadStore.DownloadRecord findByFileName = FileDownloadStore.findByFileName(toLocalFileName);
        // A timeout of zero or less never starts a download; it only moves a record left in state
        // 1 to state 3.
        if (timeoutSec <= 0) {
            if (findByFileName != null && findByFileName.getState() == 1) {
                FileDownloadStore.updateFileState(toLocalFileName, 3);
                return;
            }
            return;
        }
        if (findByFileName != null) {
            // A finished record counts only if its file is still on disk; otherwise the video is
            // downloaded again.
            if (findByFileName.getState() == 2 && toLocalFileName != null) {
                String localPath = toLocalPath(toLocalFileName);
                if (FileUtils.fileExists(localPath)) {
                    Log.d("视频考题下载","本地文件夹中文件存在");
                    if (callback != null) {
                        callback.onAlreadyExists(localPath);
                    }
                    return;
                }
            }
            Map<String, VideoDownloader> tasks = UploadRegistry.getTasks();
            // A task already registered for this URL means a download is running, so no new one
            // starts and the callback receives nothing.
            if (tasks != null && tasks.get(url) != null) {
                return;
            }
            FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(toLocalFileName, 1));
        } else {
            FileDownloadStore.insertRecord(new FileDownloadStore.DownloadRecord(toLocalFileName, 1));
        }
        // Reset here because the field is shared and still holds the previous download's value.
        downloadProgress = 0.0f;
        UploadRegistry.start(url, new DownloadEventListener() {
            @Override
            public void onDownloadSuccess(long taskId, long downloadedBytes, String fileName) {
                // The record updated is the one named by the downloader's fileName argument.
                // Removing the URL from the registry lets a later call start the download again.
                FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(fileName, 2));
                UploadRegistry.remove(url);
                if (callback != null) {
                    callback.onSuccess(taskId, downloadedBytes, fileName);
                }
            }

            @Override
            public void onDownloadError(long taskId, int errorCode, String errorMsg, String fileName) {
                FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(fileName, 3));
                UploadRegistry.remove(url);
                VideoPreloader.logWarning("预加载考题失败：视频url" + url);
                if (callback != null) {
                    callback.onError(taskId, errorCode, errorMsg, fileName);
                }
            }

            @Override
            public void onDownloadProgress(long startTimeMillis, long bytesDownloaded, long totalBytes, String fileName) {
                // This is float division, so a totalBytes of 0 yields Infinity or NaN rather than
                // an exception.
                VideoPreloader.setDownloadProgress((float) bytesDownloaded / totalBytes);
                // Elapsed time is truncated to whole seconds. With timeoutSec 15, 14999 ms gives
                // 14 and the download continues, while 16000 ms gives 16, which cancels it and
                // marks state 3 without calling onProgress.
                long elapsedSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;
                // Stop the download once the allowed time is used up
                if (elapsedSeconds >= timeoutSec) {
                    UploadRegistry.cancel(url);
                    FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(fileName, 3));
                }
                if (elapsedSeconds >= timeoutSec || callback == null) {
                    return;
                }
                callback.onProgress(VideoPreloader.downloadProgress);
            }
        });
    }

  public static String toLocalFileName(String videoUrl) {
    videoUrl = FileNameUtils.hashName(videoUrl, null);
    return !TextUtils.isEmpty(videoUrl) ? videoUrl + ".mp4" : null;
  }

  /**
   * Accepts either a URL, recognized by its "http" prefix and converted to its hashed name, or a
   * name that was already converted.
   */
  public static String toLocalPath(String paramString) {
    String str = paramString;
    if (paramString.startsWith("http"))
      str = toLocalFileName(paramString); 
    return MediaFileUtils.getVideoDirectory() + "/" + str;
  }

  public static float getDownloadProgress() {
    return downloadProgress;
  }

  public static float setDownloadProgress(float progress) {
    downloadProgress = progress;
    return progress;
  }

  public static void logWarning(String message) {
    FenreZoLogDao.saveScopedOperate(message, null);
  }

  public static void logInfo(String message) {
    FenreZoLogDao.saveScopedOperate(message, null);
  }

  public static interface PreloadCallback {
    void onAlreadyExists(String localPath);

    void onProgress(float progress);

    void onSuccess(long taskId, long downloadedBytes, String fileName);

    void onError(long taskId, int errorCode, String errorMsg, String fileName);
  }
}
