/*
 * Collects locally stored exam data that has not been submitted yet: video part records, upload
 * records and two categories of student logs. Each batch is packaged into a map under "list" or
 * "stuLogList". Each of these paths is guarded by its own static boolean, which is set before the
 * work starts and cleared when the store returns nothing pending. Part records that lack a
 * duration are filled in by readVideoFileInfo through TXVideoInfoReader, and that method can also
 * move the file to its resource path. The class also builds entry-exam device parameters and
 * schedule parameters from a FenreZoConfig, and writes request errors to the operation log.
 */
package app.cyvofen;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord;
import cn.seltenix.fenrezo.model.FenreZoInfo;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.debug.BackgroundExecutor;
import app.device.DeviceInfo;
import app.exam.support.ExamFileUtils;
import app.log2.ExamBridge;
import app.media.MediaFileUtils;
import app.memory.StorageUtils;
import app.util.AppContextHelper;
import app.util.ListUtils;
import app.fenrezo.db.ExamBodyCheckDao;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.FenreZoDao4;
import app.fenrezo.db.FenreZoLogDao;

import applog.AppLog;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamSyncManager {

    public static final int MAX_RETRIES = 5;

    /**
     * Each flag marks one sync path as in progress; its method returns early while the flag is
     * set, and sets the flag before doing any work.
     */
    public static boolean partsSyncing;
    public static boolean recordsSyncing;
    public static boolean stuLogType2Syncing;
    public static boolean stuLogType1Syncing;

    /**
     * Prefixes the message with the device role label chosen by isSlaveRole, then adds the URL and
     * the response text, and saves it with time 0L against the given config.
     */
    public static void logRequestException(String url, String result, FenreZoConfig conf) {
        StringBuilder sb = new StringBuilder();
        sb.append("当前机位是:")
                .append(UserSession.getInstance().isSlaveRole() ? "辅机" : "主机").append(",")
                .append("接口").append(" + ").append(url).append(" + 请求异常,返回内容:")
                .append(result);
        FenreZoLogDao.saveScopedOperateAt(sb.toString(), 0L, conf);
    }

    /**
     * Returns true only when the file exists and TXVideoInfoReader reports a positive duration. A
     * missing file, null info, zero duration or any Throwable returns false.
     */
    public static final boolean readVideoFileInfo(Context context, String path, FenreZoInfo info, boolean ifMove) {
        File saved = new File(path);
        if (saved.exists()) {
            try {
                TXVideoEditConstants.TXVideoInfo txinfo = TXVideoInfoReader.getInstance(context).getVideoFileInfo(saved.getAbsolutePath());
                if (txinfo != null && txinfo.duration > 0) {
                    info.setFileSize(1);
                    if (txinfo.duration > 0) {
                        // Divides the duration by 1000 before storing it as seconds, truncating
                        // the result, so 65,400 becomes 65.
                        info.setDurationSeconds(txinfo.duration / 1000);
                    } else {
                        info.setDurationSeconds(txinfo.duration);
                    }
                    info.setCreateTime(txinfo.fileSize);
                    // The record is updated before any move, so the stored info remains even if
                    // the move does not succeed.
                    FenreZoDao2.updateUploadInfo(info);
                    if (ifMove) {
                        String destiPath = ExamFileUtils.getResourceFilePath(info.getFileId());
                        // A null or empty destination skips the move, and the method still returns
                        // true.
                        if (destiPath != null && destiPath.length() > 0) {
                            File destiFile = new File(destiPath);
                            // renameTo can fail, for example across file systems; in that case
                            // MediaFileUtils.copyFile is called with the two files instead.
                            if (!saved.renameTo(destiFile)) {
                                MediaFileUtils.copyFile(destiFile, saved);
                            }
                        }
                    }
                    return true;
                }
            } catch (Throwable e) {
                // The exception message is also shown through ExamBridge's status text.
                e.printStackTrace();
                ExamBridge.getInstance().setStatusText("readFileInfo2Model:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * The method is synchronized and sets the flag before the background task starts, so a second
     * call during the same run returns at once.
     */
    public static synchronized void syncVideoParts(int priority) {
        if (partsSyncing) {
            return;
        }
        setPartsSyncing(true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // priority is passed to the DAO, which uses it to choose which unsubmitted part
                // records are listed.
                List<FenreZoInfo> records = FenreZoDao4.listUnsubmittedLogs(priority);
                if (records == null || records.size() == 0) {
                    // An empty result clears the flag, so a later call can run.
                    setPartsSyncing(false);
                } else {
                    Context context = AppContextHelper.instance.getActivityContext();
                    // Recorder part files are kept under the app files directory, in TXUGCParts.
                    String videoParts = MediaFileUtils.getFilesDirPath() + "/TXUGCParts/";
                    for (FenreZoInfo record : records) {
                        String fileKey = record.getOssKey();
                        if (fileKey == null || fileKey.length() == 0) {
                            // A missing OSS key is looked up by file id and written back onto the
                            // record.
                            fileKey = ExamBodyCheckDao.queryActionRecords(record.getFileId());
                            record.setOssKey(fileKey);
                        }
                        long videoDuration = record.getDurationSeconds();
                        String videoPath = record.getVideoPath();
                        // A duration under 1 means the metadata has not been read yet. The
                        // recorded video path is tried first, without moving the file.
                        if (videoDuration < 1) {
                            boolean fileHandled = false;
                            if (videoPath != null && videoPath.length() > 0) {
                                fileHandled = readVideoFileInfoQuietly(context, videoPath, record, false);
                            }
                            // fall back to the recorder's part file
                            if (!fileHandled) {
                                String partFileName = record.getPartFileName();
                                if (partFileName != null && partFileName.length() > 0) {
                                    videoPath = videoParts + partFileName;
                                    // The part file is read with move enabled, so on success it is
                                    // relocated to the record's resource path.
                                    fileHandled = readVideoFileInfoQuietly(context, videoPath, record, true);
                                }
                            }
                        }
                        // End time and room number are cleared on every record before the batch is
                        // packaged.
                        record.setEndTime(null);
                        record.setRoomNo(null);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", records);
                }
            }
        });
    }

    /**
     * Follows the same flag pattern as syncVideoParts, but for upload records and without a
     * priority.
     */
    public static void syncVideoRecords(int priority) {
        if (recordsSyncing) {
            return;
        }
        setRecordsSyncing(true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ExamVideoRecord> records = FenreZoDao4.listUnsubmittedUploadLogs();
                if (records == null || records.size() == 0) {
                    setRecordsSyncing(false);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", records);
                }
            }
        });
    }

    /**
     * Queries unuploaded logs of category 2; when there are none, the flag is cleared right away.
     */
    public static synchronized void syncStuLogsType2() {
        if (stuLogType2Syncing) {
            return;
        }
        stuLogType2Syncing = true;
        List<AppLog> logs = FenreZoLogDao.queryUnuploadedLogs(2);
        if (!ListUtils.isListEmpty(logs)) {
            Map<String, Object> map = new HashMap<>();
            map.put("stuLogList", logs);
            return;
        }
        stuLogType2Syncing = false;
    }

    public static synchronized void syncStuLogsType1() {
        // The type 2 sync is attempted first on every call, even when the type 1 sync is already
        // marked as running.
        syncStuLogsType2();
        if (stuLogType1Syncing) {
            return;
        }
        stuLogType1Syncing = true;
        List<AppLog> logs = FenreZoLogDao.queryUnuploadedLogs(1);
        if (!ListUtils.isListEmpty(logs)) {
            Map<String, Object> map = new HashMap<>();
            map.put("stuLogList", logs);
            return;
        }
        stuLogType1Syncing = false;
    }

    public static void logEntryExamDefault(FenreZoConfig conf, int mediaType) {
        logEntryExam(conf, mediaType, 0);
    }

    public static void logEntryExam(FenreZoConfig conf, int mediaType, int startTime) {
        if (conf == null) return;
        boolean slave = UserSession.getInstance().isSlaveRole();
        String esId = conf.getEsId();
        // A master device needs an exam-site id to continue, while a slave device continues with a
        // null esId.
        if (esId == null && !slave) return;
        Map<String, Object> param = new HashMap<>();
        AppContextHelper helper = AppContextHelper.instance;
        param.put("appVersion", helper.getVersionCode());
        param.put("battery", DeviceInfo.getBatteryLevel());
        int category = slave ? 2 : 1;
        param.put("deviceCategory", category);
        param.put("esId", esId);
        // The device id comes from app.util.DeviceInfo, a different class from the imported
        // app.device.DeviceInfo that supplies battery and volume.
        param.put("meId", app.util.DeviceInfo.getUdid(helper.getActivityContext()));
        param.put("os", "Android : " + Build.VERSION.RELEASE);
        param.put("phoneModel", Build.MODEL);
        param.put("phoneName", Build.DEVICE);
        param.put("scheduleId", conf.getScheduleId());
        // Free external bytes are converted to whole megabytes: 5,368,709,120 bytes gives 5,120.
        param.put("storageSize", StorageUtils.getExternalFreeBytes() / 1024 / 1024);
        param.put("subjectRecordId", conf.getSubjectRecordId());
        param.put("volume", DeviceInfo.getVolumePercent());
        Log.d("requestEntryExam--", "" + param.toString());
    }

    public static void buildScheduleParams(FenreZoConfig conf, int saveFlag) {
        Map<String, Object> params = new HashMap<>();
        String subjectId = conf.getSubjectRecordId();
        // A non-empty subject record id is sent on its own; otherwise the schedule id and
        // exam-site id identify the request.
        if (subjectId == null || subjectId.length() == 0) {
            params.put("scheduleId", conf.getScheduleId());
            params.put("esId", conf.getEsId());
        } else {
            params.put("subjectRecordId", subjectId);
        }
        params.put("demo", conf.getDemo());
    }

    /**
     * Returns the value it stored, so callers can use the setter inline.
     */
    public static boolean setPartsSyncing(boolean value) {
        partsSyncing = value;
        return value;
    }

    public static boolean setRecordsSyncing(boolean value) {
        recordsSyncing = value;
        return value;
    }

    /**
     * Delegates straight to readVideoFileInfo, passing useAlt as its move flag.
     */
    public static boolean readVideoFileInfoQuietly(Context context, String path, FenreZoInfo record, boolean useAlt) {
        return readVideoFileInfo(context, path, record, useAlt);
    }
}
