/*
 * Keeps the local exam operation log. Callers pass a text message with exam context; the code
 * fills in defaults, drops repeats, cuts long text into rows of at most 240 characters and inserts
 * them into the 2023 log table. It later reads rows back as AppLog objects and flags them as
 * uploaded. Every save entry point reaches insertLogRow through buildAndSaveOperateLog or
 * saveOperateLogSplit, and the duplicate check there relies on three static fields shared by all
 * callers. New rows get uploadFlag 2; queryUnuploadedLogs picks rows whose flag is not 1, and
 * markLogsUploaded sets it to 1.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.log2.ExamBridge;
import app.util.DeviceInfo;
import app.util.ListUtils;
import app.util.StringUtils;

import applog.AppLog;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.IdParams;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.AppLogRecord;
import cn.seltenix.fenrezo.model.exam.ExamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试操作日志 DAO，读写 {@link ExamTableSchema#fenreZoLog2023Table} 表。
 */
public class FenreZoLogDao {

    /**
     * Every query and write below uses this name. The static block creates the table when the
     * class is initialised, which happens before any of these static methods runs.
     */
    public static final String fenreZoLogTable = ExamTableSchema.fenreZoLog2023Table;

    /**
     * Duplicate-check state taken from the last row that passed the check. The key built in
     * insertLogRow combines user, site, schedule, progress and demo flag; the content is the text
     * of that row.
     */
    public static String lastOperateKey;
    public static String lastOperateContent;
    /**
     * Epoch milliseconds of the last same-key row. It is set only when the key matches, is
     * refreshed even when a row is skipped, and starts at 0.
     */
    public static long lastOperateTime = 0;

    static {
        // Runs once, when the class is initialised. A failure is only printed and class loading
        // continues.
        try {
            CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .execSQL(ExamTableSchema.createFenreZoLog2023Sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========== 写入 ==========

    /** 通用 SQL 执行 */
    public static boolean execSql(String sql, Object[] bindArgs) {
        // Returns true whenever execSQL returns. SQL errors are not caught here and reach the
        // caller, so insertLogRow and markLogsUploaded wrap this call in try blocks.
        SQLiteDatabase sqlDb = CacheDbHelper.Companion.getInstance().getWritableDatabase();
        // A null or empty array goes to the single-argument execSQL, which binds nothing.
        if (bindArgs != null && bindArgs.length != 0) {
            sqlDb.execSQL(sql, bindArgs);
        } else {
            sqlDb.execSQL(sql);
        }
        return true;
    }

    /**
     * 保存操作日志；内容超过 240 字符时按 240 分段写入，首段之后最多再写 10 段。
     * 返回首段的写入结果。
     */
    public static boolean saveOperateLogSplit(AppLogRecord h2, Long second, boolean useDedup) {
        if (h2 == null) {
            return false;
        }
        String totalContent = h2.getOperateStr();
        // Null content is stored as an empty string in a single row.
        if (totalContent == null) {
            totalContent = "";
        } else if (totalContent.length() > 240) {
            String remaining = totalContent.substring(240);
            // The first piece's result is the method's return value; the results of later pieces
            // are ignored.
            boolean result = insertLogRow(h2, totalContent.substring(0, 240), second, useDedup);
            if (remaining != null && remaining.length() > 0) {
                // At most 10 more pieces follow, so at most 11 rows (2640 characters) are written
                // and anything beyond that is dropped. Example: 700 characters give pieces of 240,
                // 240 and 220; the last piece sets remaining to null, which ends the loop.
                for (int i = 0; i < 10 && remaining != null && remaining.length() >= 1; i++) {
                    String cur;
                    if (remaining.length() > 240) {
                        cur = remaining.substring(0, 240);
                        remaining = remaining.substring(240);
                    } else {
                        cur = remaining;
                        remaining = null;
                    }
                    // Each piece passes the same duplicate check. A piece identical to the
                    // previous one for the same key can therefore be skipped.
                    insertLogRow(h2, cur, second, useDedup);
                }
            }
            return result;
        }
        return insertLogRow(h2, totalContent, second, useDedup);
    }

    /** 单条插入；useDedup 时跳过与上一条相同的重复记录 */
    public static boolean insertLogRow(AppLogRecord h2, String content, Long second, boolean useDedup) {
        if (h2 == null) {
            return false;
        }
        String userId = h2.getUserId();
        int demoFlag = resolveDemoFlag(h2);

        if (useDedup) {
            // The key leaves out the content. Example: user 7, site 3, schedule 12, progress 0 and
            // demo 2 give uid7_pid3_schid12_p0_demo2.
            String currentKey = "uid" + userId + "_pid" + h2.getSiteId() + "_schid" + h2.getScheduleId() + "_p" + h2.getProgress() + "_demo" + demoFlag;
            // When the key differs from the last one, no skip happens here and lastOperateTime is
            // left unchanged.
            if (lastOperateKey != null && lastOperateKey.equals(currentKey)) {
                long currentTime = System.currentTimeMillis();
                // Same key and same content: a row with abnormal operation 1 is skipped only
                // within 2000 ms of the last same-key row; any other such row is always skipped.
                if (lastOperateContent != null && lastOperateContent.equals(content)) {
                    Integer abnormal = h2.getAbnormalOperation();
                    if (abnormal != null && abnormal.intValue() == 1) {
                        // The time is refreshed on a skip too, so a message repeating every 1500
                        // ms stays suppressed. Example: written at 0, skipped at 1500 and 3000,
                        // written again at 5100 because 5100 minus 3000 is at least 2000.
                        if (currentTime - lastOperateTime < 2000) {
                            lastOperateTime = currentTime;
                            return false;
                        }
                    } else {
                        lastOperateTime = currentTime;
                        return false;
                    }
                }
                // Reached when the content differs, or when an abnormal repeat falls outside the
                // window; the row goes on to be written.
                lastOperateTime = currentTime;
            }
            // Two consecutive contents that both start with H5 uploadFile are dropped, whatever
            // their key. This returns before the state below is updated. On this path content must
            // be non-null, because startsWith is called on it.
            if (content.startsWith("H5 uploadFile") && lastOperateContent != null && lastOperateContent.startsWith("H5 uploadFile")) {
                return false;
            }
            // The state is updated before the insert, so a row whose insert fails still counts as
            // the last row for the next duplicate check.
            lastOperateKey = currentKey;
            lastOperateContent = content;
        }

        String userName;
        // The userId column receives the record's userId, or the session user id when that is null
        // or empty. The record's own user name goes to the userName column.
        if (userId == null || userId.length() <= 0) {
            userName = UserSession.getInstance().getUserId();
        } else {
            userName = userId;
        }
        String currentTime = h2.getOperateTime();
        // recordTime defaults to the current epoch milliseconds as text; queryLogList reads it
        // back as a long.
        if (StringUtils.isBlank(currentTime)) {
            currentTime = "" + System.currentTimeMillis();
        }
        Integer viewPermission = h2.getViewPermission();
        // A null, zero or negative permission is stored as 1.
        if (viewPermission == null || viewPermission.intValue() < 1) {
            viewPermission = 1;
        }
        Integer abnormalOperation = h2.getAbnormalOperation();
        // category is 2 only when abnormal operation is exactly 1; any other value, including
        // null, gives 1.
        int category = (abnormalOperation == null || abnormalOperation.intValue() != 1) ? 1 : 2;
        // The type column gets 3 when isDemoExam is true and 4 otherwise.
        int overtimeFlag = h2.isDemoExam() ? 3 : 4;
        String phoneName = DeviceInfo.getDeviceInformation();
        // Device text is cut to its first 24 characters; null becomes the text no.
        if (phoneName != null && phoneName.length() > 24) {
            phoneName = phoneName.substring(0, 24);
        } else if (phoneName == null) {
            phoneName = "no";
        }

        // uploadFlag is written as the literal 2, so every new row counts as not uploaded. The 23
        // placeholders must match the 23 values below, in column order.
        String insertSql = "insert into " + fenreZoLogTable + "(schoolId,schoolName,profId,profName,esId,esName,siteId,siteName,scheduleId,examId,examName,userId,idCard,userName,second,recordTime,content,machinePosition,type,viewPermission,category,appVersion,phoneName,uploadFlag)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,2)";
        // machinePosition takes the record's master value, and appVersion is always bound as 1000.
        Object[] insertArgs = new Object[]{
                h2.getSchoolId(), h2.getSchoolName(),
                h2.getProfId(), h2.getProfName(),
                h2.getEsId(), h2.getEsName(),
                h2.getSiteId(), h2.getSiteName(),
                h2.getScheduleId(), h2.getExamId(), h2.getExamName(),
                userName, h2.getIdCard(), h2.getUserName(),
                second, currentTime, content,
                h2.getMaster(), overtimeFlag, viewPermission,
                category, 1000, phoneName
        };
        try {
            // Any Throwable from the insert turns into false. The dialog with the error message
            // appears only when DebugConfig.enabled is set.
            return execSql(insertSql, insertArgs);
        } catch (Throwable th) {
            String msg = th.getMessage();
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + msg);
            }
            return false;
        }
    }

    public static int resolveDemoFlag(AppLogRecord h2) {
        // Returns 2 for a null record, otherwise the record's demo value.
        return h2 == null ? 2 : h2.getDemo();
    }

    // ========== 查询 / 上传标记 ==========

    public static List<AppLog> queryLogs(String userId, Integer viewPermission) {
        // A null permission is treated as 0, which lists rows of every permission. Results always
        // come newest first by logId.
        if (viewPermission == null) {
            viewPermission = 0;
        }
        String sql;
        String[] selectionArgs = null;
        if (viewPermission.intValue() == 0) {
            if (StringUtils.isBlank(userId)) {
                sql = "select * from " + fenreZoLogTable + " order by logId desc";
            } else {
                sql = "select * from " + fenreZoLogTable + " where userId = ? order by logId desc";
                selectionArgs = new String[]{userId};
            }
        } else {
            String conditionSql;
            // Permission 2 and any other non-zero value build the same filter: rows with that
            // viewPermission, narrowed to userId when one is given. The Integer is concatenated
            // into the SQL text, while userId is bound as an argument.
            if (viewPermission.intValue() == 2) {
                if (StringUtils.isBlank(userId)) {
                    conditionSql = "";
                } else {
                    conditionSql = " and userId = ?";
                    selectionArgs = new String[]{userId};
                }
            } else if (StringUtils.isBlank(userId)) {
                conditionSql = "";
            } else {
                conditionSql = " and userId = ?";
                selectionArgs = new String[]{userId};
            }
            sql = "select * from " + fenreZoLogTable + " where viewPermission=" + viewPermission + conditionSql + " order by logId desc";
        }
        return queryLogList(sql, selectionArgs);
    }

    public static List<AppLog> queryUnuploadedLogs(Integer viewPermission) {
        if (viewPermission == null) {
            // A null permission returns null, not an empty list.
            return null;
        }
        String userId = UserSession.getInstance().getUserId();
        // Permission 2 fetches rows of every user. Any other value fetches the session user's
        // rows, binding an empty string when there is no user id. At most 20 rows with uploadFlag
        // other than 1 come back, with no order clause, and repeated calls return them until
        // markLogsUploaded flags them.
        String sql = viewPermission.intValue() == 2
                ? ("select * from " + fenreZoLogTable + " where uploadFlag != 1 and viewPermission=" + viewPermission + " limit 20")
                : ("select * from " + fenreZoLogTable + " where uploadFlag != 1 and userId = ? and viewPermission=" + viewPermission + " limit 20");
        return queryLogList(sql, viewPermission.intValue() == 2 ? null : new String[]{userId == null ? "" : userId});
    }

    public static List<AppLog> queryLogList(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        List<AppLog> resultSet = new ArrayList<>();
        try {
            // rawQuery receives an empty array rather than null when nothing is bound.
            if (selectionArgs == null) {
                selectionArgs = new String[0];
            }
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery(sql, selectionArgs);
            // Each row becomes an AppLog with the fixed label 前端. logId becomes the AppLog id that
            // markLogsUploaded later uses; uploadFlag is not read.
            while (cursor.moveToNext()) {
                AppLog appLog = new AppLog();
                long longValue = CursorUtils.getLongColumn(cursor, "logId");
                String schoolId = CursorUtils.getStringColumn(cursor, "schoolId");
                String schoolName = CursorUtils.getStringColumn(cursor, "schoolName");
                String profId = CursorUtils.getStringColumn(cursor, "profId");
                String profName = CursorUtils.getStringColumn(cursor, "profName");
                String esId = CursorUtils.getStringColumn(cursor, "esId");
                String esName = CursorUtils.getStringColumn(cursor, "esName");
                long examId = CursorUtils.getLongColumn(cursor, "examId");
                String examName = CursorUtils.getStringColumn(cursor, "examName");
                String siteId = CursorUtils.getStringColumn(cursor, "siteId");
                String siteName = CursorUtils.getStringColumn(cursor, "siteName");
                long scheduleId = CursorUtils.getLongColumn(cursor, "scheduleId");
                String userId = CursorUtils.getStringColumn(cursor, "userId");
                String idCard = CursorUtils.getStringColumn(cursor, "idCard");
                String userName = CursorUtils.getStringColumn(cursor, "userName");
                long second = CursorUtils.getLongColumn(cursor, "second");
                long recordTime = CursorUtils.getLongColumn(cursor, "recordTime");
                String content = CursorUtils.getStringColumn(cursor, "content");
                int machinePosition = CursorUtils.getIntColumn(cursor, "machinePosition");
                int type = CursorUtils.getIntColumn(cursor, "type");
                int viewPermission = CursorUtils.getIntColumn(cursor, "viewPermission");
                int category = CursorUtils.getIntColumn(cursor, "category");
                int appVersion = CursorUtils.getIntColumn(cursor, "appVersion");
                String phoneName = CursorUtils.getStringColumn(cursor, "phoneName");
                appLog.setLabel("前端");
                appLog.setAppLogId(Long.valueOf(longValue));
                appLog.setSchoolId(schoolId);
                appLog.setSchoolName(schoolName);
                appLog.setExamId(examId);
                appLog.setExamName(examName);
                appLog.setSiteId(siteId);
                appLog.setSiteName(siteName);
                appLog.setProfId(profId);
                appLog.setProfName(profName);
                appLog.setScheduleId(scheduleId);
                appLog.setEsId(esId);
                appLog.setEsName(esName);
                appLog.setUserId(userId);
                appLog.setIdCard(idCard);
                appLog.setUserName(userName);
                appLog.setSecond(Long.valueOf(second));
                appLog.setRecordTime(Long.valueOf(recordTime));
                appLog.setContent(content);
                appLog.setMachinePosition(Integer.valueOf(machinePosition));
                appLog.setType(Integer.valueOf(type));
                appLog.setCategory(Integer.valueOf(category));
                appLog.setViewPermission(Integer.valueOf(viewPermission));
                appLog.setAppVersion(Integer.valueOf(appVersion));
                appLog.setPhoneName(phoneName);
                resultSet.add(appLog);
            }
            return resultSet;
        } catch (Exception e) {
            Log.d("网络考试考生轨迹日志", "rawQuery: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean markLogsUploaded(List<AppLog> logs) {
        // Returns false for a null or empty list.
        if (ListUtils.isListEmpty(logs)) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // Null entries and null ids are skipped. Example: ids 5, null and 9 build 5,9 once the
        // trailing comma is removed.
        for (AppLog log : logs) {
            if (log == null) {
                continue;
            }
            Long logId = log.getAppLogId();
            if (logId == null) {
                continue;
            }
            sb.append(logId).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            // The ids are Longs, so only digits and commas enter the statement text.
            String sql = "update " + fenreZoLogTable + " set uploadFlag = 1 where logId in (" + sb.toString() + ")";
            try {
                // Returns true once the update runs. It returns false on an error, or when no
                // usable id remained and no update ran.
                return execSql(sql, null);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // ========== 便捷入口（委派到 buildAndSaveOperateLog / saveOperateLogSplit） ==========

    public static boolean saveOperateLog(AppLogRecord h2) {
        // Uses second 0 with duplicate checking on; progress, permission and abnormal values come
        // from the record as given.
        return saveOperateLogSplit(h2, 0L, true);
    }

    public static boolean saveOperateLogAt(AppLogRecord h2, Long second) {
        return saveOperateLogSplit(h2, second, true);
    }

    /**
     * The convenience methods below differ only in progress, viewPermission, abnormal operation,
     * second and context. Abnormal value 2 gives category 1, as here.
     */
    public static boolean saveBasicOperate(String operateStr) {
        return buildAndSaveOperateLog(operateStr, 0, 1, 2, 0L, null);
    }

    /**
     * The only entry point that passes a caller's progress, which is part of the duplicate key.
     */
    public static boolean saveExamOperateAt(String operateStr, int progress, Long second, ExamInfo examInfo) {
        return buildAndSaveOperateLog(operateStr, progress, 1, 2, second, examInfo);
    }

    public static boolean saveExamOperate(String operateStr, ExamInfo examInfo) {
        return buildAndSaveOperateLog(operateStr, 0, 1, 2, 0L, examInfo);
    }

    public static boolean saveExamOperateWithTime(String operateStr, Long second, ExamInfo examInfo) {
        return buildAndSaveOperateLog(operateStr, 0, 1, 2, second, examInfo);
    }

    public static boolean saveSecondaryOperate(String operateStr) {
        // viewPermission 2 is the value for which queryUnuploadedLogs reads rows of all users.
        return buildAndSaveOperateLog(operateStr, 0, 2, 2, 0L, null);
    }

    public static boolean saveScopedOperate(String operateStr, IdParams idParams) {
        return buildAndSaveOperateLog(operateStr, 0, 2, 2, 0L, idParams);
    }

    public static boolean saveScopedOperateAt(String operateStr, Long second, IdParams idParams) {
        return buildAndSaveOperateLog(operateStr, 0, 2, 2, second, idParams);
    }

    public static boolean savePublicOperate(String operateStr) {
        // Abnormal value 1 gives category 2 and lets an identical repeat through again after 2000
        // ms.
        return buildAndSaveOperateLog(operateStr, 0, 1, 1, 0L, null);
    }

    public static boolean savePublicScopedOperate(String operateStr, IdParams idParams) {
        return buildAndSaveOperateLog(operateStr, 0, 1, 1, 0L, idParams);
    }

    public static boolean savePublicScopedOperateAt(String operateStr, Long second, IdParams idParams) {
        return buildAndSaveOperateLog(operateStr, 0, 1, 1, second, idParams);
    }

    // ========== 参数组装 ==========

    /**
     * 按当前用户与考试信息构造 ExamOperateRecord 并保存（去重开启）。
     */
    public static boolean buildAndSaveOperateLog(String operateStr, int progress,
                                                 Integer viewPermission, Integer abnormal,
                                                 Long second, IdParams idParams) {
        // Null or empty text writes nothing and returns false.
        if (operateStr == null || operateStr.length() == 0) return false;
        AppLogRecord h2 = new AppLogRecord();
        h2.setOperateStr(operateStr);
        // A slave session records master 2 and position mode 1; any other session records master 1
        // and mode 2. master is what the insert stores as machinePosition.
        if (UserSession.getInstance().isSlaveRole()) {
            h2.setMaster(2);
            h2.setPositionMode(1);
        } else {
            h2.setMaster(1);
            h2.setPositionMode(2);
        }
        h2.setUserId(UserSession.getInstance().getUserId());
        // userName and idCard start from ExamBridge values. An ExamInfo replaces idCard with its
        // id card number.
        h2.setUserName(ExamBridge.getInstance().getUploadPath());
        h2.setIdCard(ExamBridge.getInstance().getSessionId());
        // demo defaults to 2 and is replaced only by an ExamInfo. A plain IdParams supplies only
        // schoolId, profId and esId.
        h2.setDemo(2);
        h2.setViewPermission(viewPermission);
        h2.setAbnormalOperation(abnormal);
        h2.setProgress(progress);
        if (idParams != null) {
            h2.setUserName(ExamBridge.getInstance().getUploadPath());
            h2.setSchoolId(idParams.getSchoolId());
            h2.setProfId(idParams.getProfId());
            h2.setEsId(idParams.getEsId());
            // An ExamInfo adds names, site, schedule and exam fields, and overwrites the ids set
            // just above with its own getters.
            if (idParams instanceof ExamInfo) {
                ExamInfo e = (ExamInfo) idParams;
                h2.setDemo(e.getDemo().intValue());
                h2.setTicketNum(e.getTicketNum());
                h2.setIdCard(e.getIdCardNo());
                h2.setExamId(e.getExamId());
                h2.setExamName(e.getExamName());
                h2.setExamMode(e.getExamMode());
                h2.setSiteId(e.getSiteId());
                h2.setSiteName(e.getSiteName());
                h2.setScheduleId(e.getScheduleId());
                h2.setProfId(e.getProfId());
                h2.setProfName(e.getProfName());
                h2.setSchoolId(e.getSchoolId());
                h2.setSchoolName(e.getSchoolName());
                h2.setEsName(e.getEsName());
            }
        }
        // Always saved with duplicate checking on.
        return saveOperateLogSplit(h2, second, true);
    }
}
