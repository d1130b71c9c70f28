/*
 * Resolves the folders and file paths used for exam video, audio, logs and temporary files. When
 * the shared storage root can't be read, it falls back to the app's external files directory, and
 * it creates the log and temp folders when needed. It also writes DES-encrypted JSON dumps of a
 * record and its config into the log folder, and saves error text through the log DAO. It checks
 * whether the foreground screen is one of two live or record activities. scheduleSyncAfterDelay
 * runs on the main thread: it queues the listDemoFiles records for upload, then starts the sync
 * and upload calls two seconds later.
 */
package app.exam.support;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import examrecord.ExamRecordActivity;
import app.cyvofen.ExamSyncManager;
import app.exam.video.UploadQueueManager;
import app.log2.ExamBridge;
import app.media.MediaFileUtils;
import app.security.DesCipher;
import app.sdk.LogUploader;
import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import app.util.ListUtils;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.fenrezo.act.YksLiveOneByOneActivity;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExamFileUtils {

    public static String getAppDirectory() {
        return MediaFileUtils.getVideoDirectory();
    }

    /**
     * Returns the log folder with a trailing slash. It returns null when the storage root throws
     * and there is no activity context or no external files dir. Any Throwable from the root
     * lookup is reported as status text before the fallback is tried.
     */
    public static String getLogDirectory() {
        String storagePath;
        try {
            File storageRoot = Environment.getExternalStorageDirectory();
            storagePath = storageRoot.getAbsolutePath();
        } catch (Throwable throwable) {
            ExamBridge.getInstance().setStatusText("onlineExamUtils log,getExternalStorageDirectory,msg:" + throwable.getMessage());
            Context context = AppContextHelper.INSTANCE.getActivityContext();
            if (context == null) {
                return null;
            }
            File fileDir = context.getExternalFilesDir(null);
            if (fileDir == null) {
                return null;
            }
            storagePath = fileDir.getAbsolutePath();
        }
        // Example: a root of "/storage/emulated/0" gives "/storage/emulated/0/yks/log", and the
        // method returns that path plus "/".
        String logDir = storagePath + "/yks/log";
        File logFile = new File(logDir);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        return logDir + "/";
    }

    /**
     * A blank name, or a null log folder, gives null. Otherwise the name is joined onto the folder
     * returned by getLogDirectory.
     */
    public static String getLogFilePath(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return null;
        }
        String logDir = getLogDirectory();
        if (logDir == null) {
            return null;
        }
        return logDir + "/" + fileName;
    }

    /**
     * Only an empty or null name gives null. The video directory is used exactly as MediaFileUtils
     * returns it.
     */
    public static String getResourceFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String dir = MediaFileUtils.getVideoDirectory();
        return dir + "/" + fileName;
    }
    /**
     * Uses the same storage fallback as getLogDirectory, but for the hidden ".UGCTemp" folder.
     * Unlike the log folder, the path comes back without a trailing slash, which is why
     * getTempFilePath inserts "/".
     */
    public static String getTempDirectory() {
        String storagePath;
        try {
            File externalRoot = Environment.getExternalStorageDirectory();
            storagePath = externalRoot.getAbsolutePath();
        } catch (Throwable throwable) {
            ExamBridge.getInstance().setStatusText("onlineExamUtils,getExternalStorageDirectory,msg:" + throwable.getMessage());
            Context context = AppContextHelper.INSTANCE.getActivityContext();
            if (context == null) {
                return null;
            }
            File fileDir = context.getExternalFilesDir(null);
            if (fileDir == null) {
                return null;
            }
            storagePath = fileDir.getAbsolutePath();
        }
        String tempPath = storagePath + "/yks/.UGCTemp";
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempPath;
    }

    public static String getTempFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String tempDir = getTempDirectory();
        if (tempDir == null) {
            return null;
        }
        return tempDir + "/" + fileName;
    }

    public static String getCacheDirectory() {
        return MediaFileUtils.getAudioDirectory();
    }

    /**
     * True only when the current activity is an ExamRecordActivity or a YksLiveOneByOneActivity.
     * It is false when there is no current activity.
     */
    public static boolean isLiveActivityOpen() {
        Activity currentActivity = AppContextHelper.INSTANCE.getCurrentActivity();
        if (currentActivity == null) {
            return false;
        }
        boolean isRecordActivity = currentActivity instanceof ExamRecordActivity;
        if (isRecordActivity || (currentActivity instanceof YksLiveOneByOneActivity)) {
            return true;
        }
        return false;
    }

    /**
     * The exception message is appended only when e is non-null, so a null exception stores s
     * unchanged.
     */
    public static void logError(String s, Exception e) {
        if (e != null) {
            s = s + ",error:" + e.getMessage();
        }
        FenreZoLogDao.saveSecondaryOperate(s);
    }

    /**
     * p and its file name must be non-null, because getFileName is dereferenced straight away.
     * Each JSON dump that serialises is encrypted and written as "m_" or "p_" plus the derived
     * name. Errors are swallowed per dump, so if one fails the other is still written.
     */
    public static void exportLogFiles(ExamVideoRecord2 m, FenreZoConfig p) {
        String name = p.getFileName();
        JsonUtilsKt jsonUtils = JsonUtilsKt.INSTANCE;
        String md = jsonUtils.toJsonOrNull(m);
        String pd = jsonUtils.toJsonOrNull(p);
        // The leading dot is stripped first so lastIndexOf finds the extension dot. For ".abc"
        // this leaves "abc", which has no dot and is kept as is; without the strip it would become
        // "_<millis>.txt". ".exam.mp4" becomes "exam_<millis>.txt".
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        int index = name.lastIndexOf(".");
        if (index != -1) {
            name = name.substring(0, index) + "_" + System.currentTimeMillis() + ".txt";
        }
        if (md != null) {
            try {
                String encrypted = DesCipher.encrypt(md);
                writeLogFile("m_" + name, encrypted);
            } catch (Throwable e) {
                // ignored
            }
        }
        if (pd != null) {
            try {
                String encrypted = DesCipher.encrypt(pd);
                writeLogFile("p_" + name, encrypted);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    /**
     * Returns quietly for a blank name, null content or an unavailable log folder. An existing
     * file of the same name is deleted first, so the content replaces it rather than being
     * appended.
     */
    public static void writeLogFile(String fileName, String content) {
        if (StringUtils.isBlank(fileName) || content == null) {
            return;
        }
        String logDir = getLogDirectory();
        if (logDir == null) {
            return;
        }
        String logPath = logDir + "/" + fileName;
        File logFile = new File(logPath);
        if (logFile.exists()) {
            logFile.delete();
        }
        // A failure to create the file is ignored, and writeStringToFile is still attempted.
        try {
            logFile.createNewFile();
        } catch (Exception e) {
            // ignored - let writeStringToFile attempt anyway
        }
        MediaFileUtils.writeStringToFile(content, logPath);
    }

    /**
     * Does nothing when called off the main thread. A null handler is replaced by one on the main
     * looper. delay is not the post delay: it is passed to syncVideoRecords, while the runnable
     * itself always waits 2000 ms.
     */
    public static void scheduleSyncAfterDelay(Handler handler, final int delay) {
        if (!AppContextHelper.INSTANCE.isMainThread()) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        List<ExamVideoRecord2> list = FenreZoDao2.listDemoFiles();
        if (!ListUtils.isListEmpty(list)) {
            UploadQueueManager.getInstance().enqueue(list);
        }
        // The calls run in this order: video parts, video records, type-1 student logs, screen
        // recordings, then the log upload.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExamSyncManager.syncVideoParts(2);
                ExamSyncManager.syncVideoRecords(delay);
                ExamSyncManager.syncStuLogsType1();
                FaceRecordUploader.uploadScreenRecords();
                LogUploader.uploadLogs(false);
            }
        }, 2000);
    }
}
