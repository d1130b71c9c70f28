/*
 * Keeps a per-user SQLite table of recorded exam videos in step with their upload to object
 * storage and with the submission of logs about them. Most write methods run parameterized UPDATE
 * statements scoped to the session's userId, and most go through FenreZoDao3.executeSql. Where a
 * file argument is taken, a value starting with ".vid_u" is matched against the fileName column
 * and any other value against filepath. Read methods pick the next file to upload (empty ossUrl),
 * gather uploaded rows (ossUrl starting "http") into one ExamVideoRecord2, report sizes and
 * progress, and hand batches of five rows to log senders, which then flag those rows by id. Where
 * this class catches an error, it shows a dialog only when DebugConfig.enabled and then returns
 * null, zero or nothing.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import app.exam.video.LongPair;
import app.exam.video.VideoInfoUtils;
import app.util.AppContextHelper;


import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.OssFileInfo;
import cn.seltenix.fenrezo.model.FenreZoInfo;

import java.util.ArrayList;
import java.util.List;


/**
 * Holds only static helpers and no instance state, so callers never construct it; all shared state
 * lives in the table itself and in UserSession.
 */
public class FenreZoDao4 {
    static {
        FenreZoDao3.createTables();
    }

    /**
     * The SQL strings below write the table name out literally instead of reading this constant,
     * so a rename has to change both this value and every statement.
     */
    public static final String TABLE_NAME = "yks_video_exam_data";
    /**
     * Lists the same 27 columns, in the same order, as the select lists in queryUploadedRecords
     * and the find methods. Those rows are handed to FenreZoDao3.readFenreZo and fillFenreZo, so
     * keep this list and those selects in step.
     */
    public static final String COLUMNS = "fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode";

    /**
     * Adds one to uploadFailTimes on the current user's non-deleted rows for this file that still
     * have no ossUrl. There is no idStr condition, so every pending row of that file is counted
     * up. findFirstPendingUploadNoSizeError sorts on this count, which moves a file that keeps
     * failing behind the others.
     */
    public static void increaseUploadFailTimes(String filepath) {
        if (filepath == null || filepath.length() == 0) {
            return;
        }
        try {
            String userId = UserSession.getInstance().getUserId();
            // With no logged-in user nothing is written, because every statement here is limited
            // to one userId.
            if (userId == null || userId.length() < 1) {
                return;
            }
            // names starting with ".vid_u" are matched by fileName, others by filepath
            String sql = filepath.startsWith(".vid_u") ? "update yks_video_exam_data set uploadFailTimes = uploadFailTimes + 1 where userId=? and fileName = ? and isDeleted!=1 and ossUrl='' " : "update yks_video_exam_data set uploadFailTimes = uploadFailTimes + 1 where userId=? and filepath = ? and isDeleted!=1 and ossUrl='' ";

            // The bind values follow the order of the placeholders: userId first, then the file
            // name or path.
            Object[] objArr = {userId, filepath};

            // Unlike most writers in this class, this one calls execSQL on the writable database
            // itself, so failures are caught in this method rather than in FenreZoDao3.
            SQLiteDatabase sQLiteDatabase = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            sQLiteDatabase.execSQL(sql, objArr);
        } catch (Exception e) {
            // The failure is swallowed, and the counter simply stays unchanged; the dialog shows
            // only when DebugConfig.enabled is set.
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
        }
    }

    /**
     * Sets uploadFailTimes back to 0 on every pending row (ossUrl empty) of idStr for the current
     * user. All files of that id then tie again on the failure count in
     * findFirstPendingUploadNoSizeError and fall back to fenreZoFlag, then id, order.
     */
    public static void resetUploadFailTimes(String idStr) {
        if (idStr == null || idStr.length() == 0) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        String sql = "update yks_video_exam_data set uploadFailTimes = 0 where userId=? and idStr = ? and isDeleted!=1 and ossUrl='' ";

        Object[] objArr = {userId, idStr};
        FenreZoDao3.executeSql(sql, objArr);
    }

    /**
     * Sets uploadFlag to 1 on the matching pending row. findFirstUploadFlaggedPending and
     * listUnsubmittedUploadLogs only look at rows with this flag set.
     */
    public static void markUploaded(String idStr, String filepath) {
        updateUploadFlag(idStr, filepath, 1);
    }

    /**
     * Sets uploadFlag back to 0. The row stays pending because ossUrl is not touched, so the find
     * methods that ignore uploadFlag still return it.
     */
    public static void markNotUploaded(String idStr, String filepath) {
        updateUploadFlag(idStr, filepath, 0);
    }

    /**
     * Soft-deletes every row of idStr for the current user, whether or not it was uploaded, and
     * replaces videoStateStr only when one is given. Most reads below skip isDeleted=1 rows;
     * listDeletedUploaded instead selects them when uploadFlag is 1.
     */
    public static void markDeleted(String idStr, String videoStateStr) {
        if (idStr == null || idStr.length() == 0) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        // The two statements take different bind lists: when a state is given it comes first,
        // because its placeholder sits in the SET part before the WHERE placeholders.
        if (videoStateStr == null || videoStateStr.length() == 0) {
            FenreZoDao3.executeSql("update yks_video_exam_data set isDeleted=1 where userId=? and idStr = ? ", new Object[]{userId, idStr});
        } else {
            FenreZoDao3.executeSql("update yks_video_exam_data set isDeleted=1,videoStateStr=? where userId=? and idStr = ? ", new Object[]{videoStateStr, userId, idStr});
        }
    }

    /**
     * The flag value is concatenated into the SQL text rather than bound. A null Integer would
     * therefore be written as the word null, which SQLite reads as NULL. Only rows of idStr that
     * are not deleted and still have an empty ossUrl are changed.
     */
    public static void updateUploadFlag(String idStr, String filepath, Integer uploadFlag) {
        if (idStr == null || idStr.length() == 0 || filepath == null || filepath.length() == 0) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        // Both branches are the same statement apart from the column used to find the file:
        // fileName for ".vid_u" names and filepath otherwise.
        if (filepath.startsWith(".vid_u")) {

            String sql = "update yks_video_exam_data set uploadFlag = " + uploadFlag + " where userId=? and idStr=? and fileName = ? and isDeleted!=1 and ossUrl='' ";
            Object[] objArr = {userId, idStr, filepath};
            FenreZoDao3.executeSql(sql, objArr);

        } else {
            String sql = "update yks_video_exam_data set uploadFlag = " + uploadFlag + " where userId=? and idStr=? and filepath = ? and isDeleted!=1 and ossUrl='' ";

            Object[] objArr = {userId, idStr, filepath};
            FenreZoDao3.executeSql(sql, objArr);
        }
    }

    /**
     * Records an upload state change for one file of idStr. Both final statements set uploadFlag=1
     * and videoStateStr. They stamp a start or end time chosen by the state and, when ossUrl is
     * given, also store the URL and possibly size and duration. A null or empty state is treated
     * as "uploading". Unlike the pending-only writers, neither final statement requires ossUrl to
     * be empty.
     */
    public static void updateUploadResult(String idStr, String filepath, String videoStateStr, long fileSize, String ossUrl, boolean playable) {
        String string;
        if (idStr == null || idStr.length() == 0 || filepath == null || filepath.length() == 0) {
            return;
        }
        if (videoStateStr == null || videoStateStr.length() == 0) {
            string = "uploading";
        } else {
            string = videoStateStr;
        }

        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        String str;
        if (filepath.startsWith(".vid_u")) {
            str = " and fileName = ? ";
        } else {
            str = " and filepath = ? ";
        }

        // Times are epoch milliseconds written as plain numbers into the SQL text, so
        // uploadStartTime and uploadEndTime hold digits only.
        long jCurrentTimeMillis = System.currentTimeMillis();
        String now = "" + jCurrentTimeMillis;
        String str2;
        // A new attempt first finds a row of this file that previously ended in "uploadFail" and
        // whose upload log was already submitted, and resets uploadLogSubmitFlag to 0.
        // listUnsubmittedUploadLogs then reports it again. This must run before the main update
        // below, which overwrites videoStateStr and would stop the "uploadFail" match.
        if (string.equals("uploading")) {
            str2 = ",uploadStartTime=" + now;
            String sql = "update yks_video_exam_data set uploadLogSubmitFlag=0 where uploadFlag=1 and uploadLogSubmitFlag =1 and isDeleted!=1 and userId=? and idStr=? and videoStateStr = ?".concat(str);
            // The file condition is appended at the end of the statement, so the file argument is
            // bound last, after the literal "uploadFail" for videoStateStr.
            Object[] objArr = {userId, idStr, "uploadFail", filepath};
            FenreZoDao3.executeSql(sql, objArr);
        } else if (string.equals("uploadFail")) {
            str2 = ",uploadEndTime=" + now;
        } else if (string.equals("uploadSuccess")) {
            // playable is stored as 1 when true and 2 when false, and the app's version code is
            // recorded with the success.
            str2 = ",uploadEndTime=" + now + ",playable=" + (playable ? 1 : 2) + ",uploadAppVersion=" + AppContextHelper.INSTANCE.getVersionCode();
        } else {
            str2 = "";
        }
        // With a non-empty ossUrl, the URL is stored. If fileSize is positive, the size and a
        // duration are also written; the duration comes from
        // VideoInfoUtils.getVideoDurationMs(filepath) divided by 1000, turning milliseconds into
        // seconds. For example, 95000 ms is written as 95.
        if (ossUrl != null && ossUrl.length() != 0) {
            // Bind order is state, ossUrl, userId, idStr, file. The size and duration are
            // concatenated into the text, so they add no placeholders.
            FenreZoDao3.executeSql("update yks_video_exam_data set uploadFlag=1,videoStateStr = ?,ossUrl=?" + (fileSize > 0L ? ",fileSize = " + fileSize + ",videoDuration = " + VideoInfoUtils.getVideoDurationMs(filepath) / 1000 : "") + str2 + " where userId=? and idStr=? " + str + " and isDeleted!=1 ",
                    new Object[]{string, ossUrl, userId, idStr, filepath});
        } else {
            FenreZoDao3.executeSql("update yks_video_exam_data set uploadFlag=1,videoStateStr = ?" + str2 + " where userId=? and idStr=? " + str + " and isDeleted!=1 ", new Object[]{string, userId, idStr, filepath});
        }
    }

    /**
     * Forwards with no size or URL, so only uploadFlag, the state and a timestamp change. If the
     * state passed is "uploadSuccess", playable is written as 2 because false is passed.
     */
    public static void updateUploadFailed(String idStr, String filepath, String videoStateStr) {
        updateUploadResult(idStr, filepath, videoStateStr, 0L, null, false);
    }

    /**
     * Stores an upload error text and state for a file, matched by name or path across all idStr
     * values of the current user. Nothing is written unless both the file and the error are
     * non-empty.
     */
    public static void updateUploadState(String filepath, String videoStateStr, String uploadError, String ossRequestId) {
        if (filepath == null || filepath.length() == 0 || uploadError == null || uploadError.length() == 0) {
            return;
        }
        // A null request id becomes an empty string. It is bound only in the "uploadFail" branch
        // below.
        if (ossRequestId == null) {
            ossRequestId = "";
        }
        // Errors longer than 200 characters are cut. For example, a 250-character message keeps
        // only its first 200 characters.
        if (uploadError.length() > 200) {
            uploadError = uploadError.substring(0, 200);
        }
        if (videoStateStr == null || videoStateStr.length() == 0) {
            videoStateStr = "uploading";
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }
        String now = "" + System.currentTimeMillis();
        String timeUpdate;
        // The default bind list matches the placeholders for state, error, userId and file. The
        // "uploadFail" branch inserts an ossRequestId placeholder between state and error, so that
        // branch rebuilds the array with ossRequestId second. Any change to the SQL order has to
        // be mirrored in both arrays.
        Object[] args = {videoStateStr, uploadError, userId, filepath};
        if (videoStateStr.equals("uploading")) {
            timeUpdate = ",uploadStartTime=" + now;
        } else if (videoStateStr.equals("uploadFail")) {
            timeUpdate = ",uploadEndTime=" + now + ",ossRequestId=?";
            args = new Object[]{videoStateStr, ossRequestId, uploadError, userId, filepath};
        } else if (videoStateStr.equals("uploadSuccess")) {
            timeUpdate = ",uploadEndTime=" + now;
        } else {
            timeUpdate = "";
        }
        if (filepath.startsWith(".vid_u")) {
            FenreZoDao3.executeSql("update yks_video_exam_data set uploadFlag=1,videoStateStr = ?" + timeUpdate + ",uploadError=? where userId=? and fileName = ? and isDeleted!=1 ", args);
        } else {
            FenreZoDao3.executeSql("update yks_video_exam_data set uploadFlag=1,videoStateStr = ?" + timeUpdate + ",uploadError=? where userId=? and filepath = ? and isDeleted!=1 ", args);
        }
    }

    /**
     * Saves the object key and endpoint for a pending file (ossUrl still empty) of the current
     * user. It matches only the filepath column and has no fileName branch. queryOssFileInfo reads
     * these values back.
     */
    public static void updateOssObjectKey(String filepath, String objectKey, String endpoint) {
        if (filepath == null || filepath.length() == 0 || objectKey == null || objectKey.length() == 0) {
            return;
        }
        // A null endpoint is stored as an empty string, which queryOssFileInfo turns back into
        // null.
        if (endpoint == null) {
            endpoint = "";
        }
        try {
            String userId = UserSession.getInstance().getUserId();
            if (userId != null && userId.length() >= 1) {
                CacheDbHelper.Companion.getInstance().getWritableDatabase()
                        .execSQL("update yks_video_exam_data set ossObjectKey = ?,ossEndpoint=? where userId=? and filepath = ? and isDeleted!=1 and ossUrl='' ",
                                new Object[]{objectKey, endpoint, userId, filepath});
            }
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
        }
    }

    /**
     * Maps the first row through FenreZoDao3.readFenreZo. It returns null when there is no row or
     * on any exception, and the cursor is closed on every path.
     */
    public static ExamVideoRecord2 queryFirstRecord(String idStr, String sql, String... args) {
        Cursor cursor = null;
        try {
            // Each entry of args is bound in order to a ? in sql. Reads also go through the
            // writable database.
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery(sql, args);
            // Only the first row is read, so the caller's ORDER BY decides which record is
            // returned.
            if (!cursor.moveToNext()) {
                return null;
            }
            return FenreZoDao3.readFenreZo(idStr, cursor);
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects every uploaded row of idStr (ossUrl starting with "http") into one record, in
     * fenreZoFlag-then-id order. With no matching rows it returns an empty record rather than
     * null. Null is returned only for an empty idStr or on error.
     */
    public static ExamVideoRecord2 queryUploadedRecords(String idStr, String videoCode) {
        if (idStr == null || idStr.length() == 0) {
            return null;
        }
        // userId is not checked here. A null one is bound as the text "null" through the "" +
        // userId concatenation below.
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDatabase = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // A non-empty videoCode narrows the result to that one code; otherwise every uploaded
            // row of idStr is collected.
            if (videoCode != null && videoCode.length() != 0) {
                cursor = writableDatabase.rawQuery("select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data  where userId=? and idStr = ? and videoCode=? and isDeleted!=1 and ossUrl like 'http%' order by fenreZoFlag asc,id asc",
                        new String[]{"" + userId, idStr, videoCode});
            } else {
                cursor = writableDatabase.rawQuery("select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data  where userId=? and idStr = ? and isDeleted!=1 and ossUrl like 'http%' order by fenreZoFlag asc,id asc",
                        new String[]{"" + userId, idStr});
            }
            ExamVideoRecord2 record = new ExamVideoRecord2();
            // Every row is passed to FenreZoDao3.fillFenreZo together with the same record object,
            // so the rows are merged into that record in the query's order.
            while (cursor.moveToNext()) {
                FenreZoDao3.fillFenreZo(true, record, idStr, cursor);
            }
            return record;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Next file still waiting for upload, with the lowest fenreZoFlag first and then the oldest
     * id. A non-empty examId is compared with the videoCode column.
     */
    public static ExamVideoRecord2 findFirstPendingUpload(String idStr, String examId) {
        if (idStr != null && idStr.length() != 0) {
            // Throughout this class an empty ossUrl marks a file that has not been uploaded. A row
            // whose ossUrl is NULL would not match ossUrl='' in SQL.
            String userId = UserSession.getInstance().getUserId();
            if (examId != null && examId.length() != 0) {
                return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and videoCode=? and isDeleted!=1 and ossUrl=''  order by fenreZoFlag asc,id asc limit 1", userId + "", idStr, examId);
            }
            return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and isDeleted!=1 and ossUrl=''  order by fenreZoFlag asc,id asc limit 1", userId + "", idStr);
        }
        return null;
    }

    /**
     * Same as findFirstPendingUpload, but rows whose uploadError is "fileSizeError" are skipped.
     * Within equal fenreZoFlag, files with fewer failures come first, so a file that keeps
     * failing is tried after the others.
     */
    public static ExamVideoRecord2 findFirstPendingUploadNoSizeError(String idStr, String examId) {
        if (idStr != null && idStr.length() != 0) {
            String userId = UserSession.getInstance().getUserId();
            if (examId != null && examId.length() != 0) {
                // The "uploadError is null" test is needed because in SQL NULL != 'fileSizeError'
                // is not true. Without it, rows that never had an error would be dropped.
                return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and videoCode=? and isDeleted!=1 and ossUrl='' and (uploadError is null or uploadError !=?) order by fenreZoFlag asc, uploadFailTimes asc,id asc limit 1", userId + "", idStr, examId, "fileSizeError");
            }
            return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and isDeleted!=1 and ossUrl='' and (uploadError is null or uploadError !=?) order by fenreZoFlag asc, uploadFailTimes asc,id asc limit 1", userId + "", idStr, "fileSizeError");
        }
        return null;
    }

    /**
     * Like findFirstPendingUpload, but restricted to rows with uploadFlag=1 that still have no
     * ossUrl. Such rows were flagged by markUploaded, updateUploadResult or updateUploadState and
     * have not yet received a URL. Ordering is fenreZoFlag, then id.
     */
    public static ExamVideoRecord2 findFirstUploadFlaggedPending(String idStr, String examId) {
        if (idStr != null && idStr.length() != 0) {
            String userId = UserSession.getInstance().getUserId();
            if (examId != null && examId.length() != 0) {
                return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and videoCode=? and uploadFlag=1 and isDeleted!=1 and ossUrl=''  order by fenreZoFlag asc,id asc limit 1", userId + "", idStr, examId);
            }
            return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and uploadFlag=1 and isDeleted!=1 and ossUrl=''  order by fenreZoFlag asc,id asc limit 1", userId + "", idStr);
        }
        return null;
    }

    /**
     * Returns the oldest non-deleted row of idStr with uploadFlag=1, whether or not it has an
     * ossUrl. fenreZoFlag and videoCode play no part in the choice.
     */
    public static ExamVideoRecord2 findFirstUploadFlagged(String idStr) {
        if (idStr != null && idStr.length() != 0) {
            String userId = UserSession.getInstance().getUserId();
            return queryFirstRecord(idStr, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data where userId=? and idStr = ? and uploadFlag=1 and isDeleted!=1  order by id asc limit 1", userId + "", idStr);
        }
        return null;
    }

    /**
     * No idStr is known here, so readFenreZo gets null. Only the oldest matching row is read.
     */
    public static ExamVideoRecord2 findByOssUrl(String ossUrl) {
        if (ossUrl == null || ossUrl.length() == 0) {
            return null;
        }
        String userId = UserSession.getInstance().getUserId();
        // The URL must match the stored string exactly, since it is compared with "=" rather than
        // LIKE.
        return queryFirstRecord(null, "select fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode from yks_video_exam_data  where userId=? and ossUrl = ? and isDeleted != 1 order by id asc", userId + "", ossUrl);
    }

    /**
     * Returns the MD5 of the oldest non-deleted row for this file whose fileMD5Str is not NULL. If
     * that row holds an empty string, null is returned without looking at later rows.
     */
    public static String queryFileMd5(String filepath) {
        if (filepath == null || filepath.length() == 0) {
            return null;
        }
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            // The second query writes filePath while other methods write filepath. SQLite column
            // names are case-insensitive, so both refer to the same column.
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery(filepath.startsWith(".vid_u")
                                    ? "select fileMD5Str  from yks_video_exam_data where userId=? and fileName=? and isDeleted !=1 and fileMD5Str is not null order by id asc"
                                    : "select fileMD5Str  from yks_video_exam_data where userId=? and filePath=? and isDeleted !=1 and fileMD5Str is not null order by id asc",
                            new String[]{"" + userId, filepath});
            if (!cursor.moveToNext()) {
                return null;
            }
            String md5 = cursor.getString(0);
            if (md5 != null && md5.length() != 0) {
                return md5;
            }
            return null;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the newest non-deleted row for this filepath (ORDER BY id DESC), unlike most lookups
     * here, which take the oldest. It does not require an empty ossUrl, so the URL of a finished
     * upload is returned as well.
     */
    public static OssFileInfo queryOssFileInfo(String filepath) {
        if (filepath == null || filepath.length() < 1) {
            return null;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery("select ossObjectKey,ossEndpoint,ossUrl,fileSize,playable from yks_video_exam_data where isDeleted != 1 and userId = ? and filepath=? order by id desc limit 1 ",
                            new String[]{userId.concat(""), filepath});
            if (!cursor.moveToNext()) {
                return null;
            }
            String objectKey = cursor.getString(0);
            String endpoint = cursor.getString(1);
            String ossUrl = cursor.getString(2);
            long fileSize = cursor.getLong(3);
            int playable = cursor.getInt(4);
            // Empty strings become null, so callers only need to test for null. For the object
            // key, the literal text "null" is treated as absent too: a stored "" or "null" yields
            // null, while "a/b.mp4" is kept.
            String objectKeyValue = objectKey == null || objectKey.length() == 0 || objectKey.equals("null") ? null : objectKey;
            String endpointValue = endpoint != null && endpoint.length() == 0 ? null : endpoint;
            String ossUrlValue = ossUrl != null && ossUrl.length() == 0 ? null : ossUrl;
            OssFileInfo ossFileInfo = new OssFileInfo();
            ossFileInfo.setObjectKey(objectKeyValue);
            ossFileInfo.setEndpoint(endpointValue);
            ossFileInfo.setOssUrl(ossUrlValue);
            ossFileInfo.setFileSize(fileSize);
            ossFileInfo.setPlayable(playable);
            return ossFileInfo;
        } catch (Throwable e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Totals fileSize over the current user's non-deleted rows of idStr, optionally narrowed to
     * one videoCode. It returns 0 for an empty idStr, when no row comes back, or on error, so the
     * result is never null. For example, rows of 300 and 700 give 1000.
     */
    public static Long sumFileSize(String idStr, String videoCode) {
        long zero = 0L;
        Long result = 0L;
        if (idStr == null || idStr.length() == 0) {
            return result;
        }
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            // The query and its argument array are both chosen from this one flag, so the number
            // of placeholders always matches the number of bind values.
            boolean hasVideoCode = videoCode != null && videoCode.length() > 0;
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery(hasVideoCode
                                    ? "select sum(fileSize) as fileSize from yks_video_exam_data where userId=? and idStr = ? and videoCode = ? and isDeleted != 1 "
                                    : "select sum(fileSize) as fileSize from yks_video_exam_data where userId=? and idStr = ? and isDeleted != 1 ",
                            hasVideoCode ? new String[]{"" + userId, idStr, videoCode} : new String[]{"" + userId, idStr});
            if (!cursor.moveToNext()) {
                return result;
            }
            long sum = cursor.getLong(0);
            // A negative sum is reported as 0.
            return sum >= 0L ? sum : zero;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the uploaded bytes in first and the total bytes in second for idStr, or null when
     * the total is not positive, idStr is empty, or the query fails. For example, files of 400 and
     * 600 with only the first uploaded give first=400 and second=1000.
     */
    public static LongPair queryUploadProgress(String idStr) {
        if (idStr == null || idStr.length() == 0) {
            return null;
        }
        String userId = UserSession.getInstance().getUserId();
        LongPair progress = null;
        Cursor cursor = null;
        try {
            // The two halves of the UNION ALL each need userId and idStr, so both are bound twice.
            // A row whose ossUrl is NULL fails ossUrl!='' and counts toward the total but not
            // toward the uploaded sum.
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery("select 'uploadFileSize' as title,sum(fileSize) as fileSize from yks_video_exam_data where userId=? and idStr = ? and ossUrl!='' and isDeleted!=1  union all select 'totalFileSize' as title,sum(fileSize) as fileSize from yks_video_exam_data where userId=? and idStr = ? and isDeleted!=1",
                            new String[]{"" + userId, idStr, "" + userId, idStr});
            long totalSize = 0L;
            long uploadedSize = 0L;
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                long size = cursor.getLong(1);
                // Rows are told apart by the title column rather than by position. Any row whose
                // title is not "uploadFileSize" is taken as the total.
                if ("uploadFileSize".equals(title)) {
                    uploadedSize = size;
                    continue;
                }
                totalSize = size;
            }
            if (totalSize > 0L) {
                progress = new LongPair();
                progress.first = uploadedSize;
                progress.second = totalSize;
            }
            return progress;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums videoDuration over uploaded, non-deleted rows of idStr whose fileName matches
     * "%_showPaper%". In LIKE the underscore matches any single character, so any name with at
     * least one character before "showPaper" qualifies. Durations written by updateUploadResult
     * are in seconds.
     */
    public static long sumShowPaperDuration(String idStr) {
        if (idStr == null || idStr.length() == 0) {
            return 0L;
        }
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery("select sum(videoDuration) as videoDuration from yks_video_exam_data where userId=? and idStr = ? and fileName like ? and ossUrl!='' and isDeleted!=1 ",
                            new String[]{"" + userId, idStr, "%_showPaper%"});
            // It returns 0 for an empty idStr, when no row comes back, or on error.
            if (!cursor.moveToNext()) {
                return 0L;
            }
            return cursor.getLong(0);
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets uploadLogSubmitFlag=1 on the rows whose ids are listed, normally after
     * listUnsubmittedUploadLogs returned them and their log was sent. It is synchronized on the
     * class, and so is markVideoLogSubmitted, so the two never run at the same time. It returns
     * false for an empty list and otherwise whatever executeSql returns.
     */
    public static synchronized boolean markUploadLogSubmitted(List<ExamVideoRecord> records) {
        if (records == null || records.size() == 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (ExamVideoRecord examVideoRecord : records) {
            if (examVideoRecord != null) {
                // Null entries are skipped. For example, ids 7 and 9 build "7,9,", which the next
                // step trims to "7,9", giving "where id in (7,9)".
                sb.append(examVideoRecord.getId() + ",");
            }
        }
        // Drops the trailing comma left by the loop.
        String string = sb.toString().endsWith(",") ? sb.substring(0, sb.toString().length() - 1) : null;
        return FenreZoDao3.executeSql("update yks_video_exam_data set uploadLogSubmitFlag = 1 where id in (" + (string.startsWith(",") ? string.substring(1) : string) + ")", null);
    }

    /**
     * Same pattern as markUploadLogSubmitted, but it sets videoLogSubmitFlag on rows returned by
     * listUnsubmittedLogs. Without this call, the same five oldest rows would be returned again on
     * the next listing.
     */
    public static synchronized boolean markVideoLogSubmitted(List<FenreZoInfo> fenreZoInfoArrayList) {
        if (fenreZoInfoArrayList == null || fenreZoInfoArrayList.size() == 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (FenreZoInfo vei : fenreZoInfoArrayList) {
            if (vei != null) {
                sb.append(vei.id + ",");
            }
        }
        String string = sb.toString().endsWith(",") ? sb.substring(0, sb.toString().length() - 1) : null;
        String string2 = "update yks_video_exam_data set videoLogSubmitFlag = 1 where id in (" + (string.startsWith(",") ? string.substring(1) : string) + ")";
        return FenreZoDao3.executeSql(string2, null);
    }

    /**
     * Marks every uploaded, non-deleted row of idStr for the current user with state
     * "submitSuccess", uploadFlag=1 and isDeleted=1. Those rows then leave the user-facing queries
     * and appear in listDeletedUploaded.
     */
    public static void markSubmitSuccess(String idStr) {
        if (idStr == null || idStr.length() == 0) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        String sql = "update yks_video_exam_data set uploadFlag=1,videoStateStr = ?,isDeleted=1 where userId=? and idStr = ? and isDeleted!=1 and ossUrl!='' "; // ossUrl!='' 避免修改掉没上传的数据
        FenreZoDao3.executeSql(sql, new Object[]{"submitSuccess", userId, idStr});
    }

    /**
     * Lists every soft-deleted row with uploadFlag=1, for all users, with no row limit. "ossUrl is
     * not null" still admits empty URLs, so rows soft-deleted by markDeleted before their upload
     * finished can appear. It returns an empty list when nothing matches and null on error.
     */
    public static List<ExamVideoRecord> listDeletedUploaded() {
        Cursor cursor = null;
        try {
            // There are no placeholders, so an empty argument array is passed. The getters below
            // read by position, so indexes 0 to 34 must follow this select list.
            Cursor cursorRawQuery = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery("select id,userId,idCardNo,kaoShengXM,ticketNum,idStr,fileName,fileSize,videoDuration,fileMD5Str,ossUrl,uploadFailTimes,localPlayable,playable,album,videoCode,master,demo,schoolId,profId,esId,examId,schoolName,profName,esName,examName,questionId,uploadError,videoSaveTime,fileModifyTime,uploadStartTime,uploadEndTime,videoStateStr,uploadAppVersion,ossRequestId from yks_video_exam_data where ossUrl is not null and uploadFlag = 1 and isDeleted = 1 order by id", new String[0]);
            cursor = cursorRawQuery;
            ArrayList<ExamVideoRecord> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                ExamVideoRecord examVideoRecord = new ExamVideoRecord();
                examVideoRecord.setId(cursor.getLong(0));
                examVideoRecord.setUserId(cursor.getString(1));
                examVideoRecord.setIdCardNo(cursor.getString(2));
                examVideoRecord.setKaoShengXM(cursor.getString(3));
                examVideoRecord.setTicketNum(cursor.getString(4));
                examVideoRecord.setIdStr(cursor.getString(5));
                examVideoRecord.setFileName(cursor.getString(6));
                examVideoRecord.setFileSize(cursor.getLong(7));
                examVideoRecord.setVideoDuration(cursor.getLong(8));
                examVideoRecord.setFileMD5Str(cursor.getString(9));
                examVideoRecord.setVideoOssUrl(cursor.getString(10));
                examVideoRecord.setUploadFailTimes(cursor.getInt(11));
                examVideoRecord.setLocalPlayable(cursor.getInt(12));
                examVideoRecord.setPlayable(cursor.getInt(13));
                examVideoRecord.setAlbum(cursor.getInt(14));
                examVideoRecord.setVideoCode(cursor.getString(15));
                examVideoRecord.setMaster(cursor.getInt(16));
                examVideoRecord.setDemo(cursor.getInt(17));
                examVideoRecord.setSchoolId(cursor.getString(18));
                examVideoRecord.setProfId(cursor.getLong(19));
                examVideoRecord.setEsId(cursor.getLong(20));
                examVideoRecord.setExamId(cursor.getLong(21));
                examVideoRecord.setSchoolName(cursor.getString(22));
                examVideoRecord.setProfName(cursor.getString(23));
                examVideoRecord.setEsName(cursor.getString(24));
                examVideoRecord.setExamName(cursor.getString(25));
                examVideoRecord.setQuestionId(cursor.getString(26));
                examVideoRecord.setUploadError(cursor.getString(27));
                examVideoRecord.setVideoSaveTime(cursor.getString(28));
                examVideoRecord.setFileModifyTime(cursor.getString(29));
                examVideoRecord.setUploadStartTime(cursor.getString(30));
                examVideoRecord.setUploadEndTime(cursor.getString(31));
                examVideoRecord.setVideoStateStr(cursor.getString(32));
                examVideoRecord.setAppVersion(cursor.getInt(33));
                examVideoRecord.setOssRequestId(cursor.getString(34));
                arrayList.add(examVideoRecord);
            }
            return arrayList;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns at most five rows, oldest id first, whose video log has not been submitted, for any
     * user and including deleted rows. With i == 1, only rows with a non-empty videoSaveTime are
     * returned. Callers mark the sent rows through markVideoLogSubmitted to move on to the next
     * batch.
     */
    public static List<FenreZoInfo> listUnsubmittedLogs(int i) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sQLiteDatabase = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "select id,userId,idCardNo,kaoShengXM,ticketNum,idStr,fileName,filePath,tmpTxFileName,fileSize,videoDuration,endType,recordPhoto,fileMD5Str,localPlayable,album,videoCode,attestUrlId,bodyCheckStr,master,maxLength,demo,schoolId,profId,esId,examId,schoolName,profName,esName,examName,questionId,rpAuthResult,rpFailTimes,battery,storageSize,memorySize,headset,videoSaveTime,videoSaveDuration,videoStartTime from yks_video_exam_data where videoLogSubmitFlag=0 order by id asc limit 5";
            if (i == 1) {
                sql = "select id,userId,idCardNo,kaoShengXM,ticketNum,idStr,fileName,filePath,tmpTxFileName,fileSize,videoDuration,endType,recordPhoto,fileMD5Str,localPlayable,album,videoCode,attestUrlId,bodyCheckStr,master,maxLength,demo,schoolId,profId,esId,examId,schoolName,profName,esName,examName,questionId,rpAuthResult,rpFailTimes,battery,storageSize,memorySize,headset,videoSaveTime,videoSaveDuration,videoStartTime from yks_video_exam_data where videoSaveTime != '' and videoLogSubmitFlag=0 order by id asc limit 5";
            }
            String sql2 = sql;
            Cursor rawQuery = sQLiteDatabase.rawQuery(sql2, new String[0]);
            cursor = rawQuery;
            ArrayList<FenreZoInfo> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                FenreZoInfo fenreZoInfo = new FenreZoInfo();
                fenreZoInfo.id = cursor.getLong(0);
                fenreZoInfo.userId = cursor.getString(1);
                fenreZoInfo.idCardNo = cursor.getString(2);
                fenreZoInfo.kaoShengXM = cursor.getString(3);
                fenreZoInfo.ticketNum = cursor.getString(4);
                fenreZoInfo.idStr = cursor.getString(5);
                // From here the fields are filled by position. Several columns go into fields with
                // other names: fileName into startTime, fileSize into createTime, localPlayable
                // into fileSize, and bodyCheckStr into ossKey.
                fenreZoInfo.startTime = cursor.getString(6);
                fenreZoInfo.videoPath = cursor.getString(7);
                fenreZoInfo.tmpTxFileName = cursor.getString(8);
                fenreZoInfo.createTime = cursor.getLong(9);
                Long lValueOf = cursor.getLong(10);
                if (lValueOf == null) {
                    lValueOf = 0L;
                }
                fenreZoInfo.durationSeconds = lValueOf;
                fenreZoInfo.endType = cursor.getInt(11);
                fenreZoInfo.recordPhoto = cursor.getString(12);
                fenreZoInfo.fileMD5Str = cursor.getString(13);
                fenreZoInfo.fileSize = cursor.getInt(14);
                fenreZoInfo.album = cursor.getInt(15);
                fenreZoInfo.videoCode = cursor.getString(16);
                fenreZoInfo.attestUrlId = cursor.getString(17);
                String strSubstring = cursor.getString(18);
                // keep bodyCheckStr within 512 chars, cutting after the last ';' when it lies past 400
                if (strSubstring != null && strSubstring.length() > 512) {
                    strSubstring = strSubstring.substring(0, 512);
                    int lastIndexOf = strSubstring.lastIndexOf(";");
                    // For example, a 600-character value is first cut to 512 characters. If the
                    // last ';' in those is at index 450, the 451 characters up to and including it
                    // are kept. If the last ';' is at index 300, all 512 characters stay, ending
                    // part-way through an entry.
                    if (lastIndexOf > 400) {
                        strSubstring = strSubstring.substring(0, lastIndexOf + 1);
                    }
                }
                fenreZoInfo.ossKey = strSubstring;
                fenreZoInfo.master = cursor.getInt(19);
                fenreZoInfo.maxLength = cursor.getInt(20);
                fenreZoInfo.demo = cursor.getInt(21);
                fenreZoInfo.schoolId = cursor.getString(22);
                fenreZoInfo.profId = cursor.getString(23);
                fenreZoInfo.esId = cursor.getString(24);
                fenreZoInfo.examId = cursor.getLong(25);
                fenreZoInfo.schoolName = cursor.getString(26);
                fenreZoInfo.profName = cursor.getString(27);
                fenreZoInfo.esName = cursor.getString(28);
                fenreZoInfo.examName = cursor.getString(29);
                fenreZoInfo.questionId = cursor.getString(30);
                fenreZoInfo.rpAuthResult = cursor.getInt(31);
                fenreZoInfo.rpFailTimes = cursor.getInt(32);
                fenreZoInfo.battery = cursor.getInt(33);
                fenreZoInfo.storageSize = cursor.getInt(34);
                fenreZoInfo.memorySize = cursor.getInt(35);
                fenreZoInfo.headset = cursor.getInt(36);
                fenreZoInfo.videoSaveTime = cursor.getLong(37);
                fenreZoInfo.videoSaveDuration = cursor.getLong(38);
                fenreZoInfo.videoStartTime = cursor.getString(39);
                arrayList.add(fenreZoInfo);
            }
            return arrayList;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns at most five rows, oldest id first, with uploadFlag=1 whose upload log is still
     * unsent, for any user and including deleted rows. markUploadLogSubmitted sets the flag once a
     * batch is sent, and updateUploadResult clears it again when a failed file is retried. It
     * returns null on error.
     */
    public static List<ExamVideoRecord> listUnsubmittedUploadLogs() {
        Cursor cursor = null;
        try {
            // The select list is the same as in listDeletedUploaded, so the same positional
            // mapping from index 0 to 34 applies to both loops.
            Cursor cursorRawQuery = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery("select id,userId,idCardNo,kaoShengXM,ticketNum,idStr,fileName,fileSize,videoDuration,fileMD5Str,ossUrl,uploadFailTimes,localPlayable,playable,album,videoCode,master,demo,schoolId,profId,esId,examId,schoolName,profName,esName,examName,questionId,uploadError,videoSaveTime,fileModifyTime,uploadStartTime,uploadEndTime,videoStateStr,uploadAppVersion,ossRequestId from yks_video_exam_data where uploadLogSubmitFlag=0 and uploadFlag=1 order by id asc limit 5", new String[0]);
            cursor = cursorRawQuery;
            ArrayList<ExamVideoRecord> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                ExamVideoRecord examVideoRecord = new ExamVideoRecord();
                examVideoRecord.setId(cursor.getLong(0));
                examVideoRecord.setUserId(cursor.getString(1));
                examVideoRecord.setIdCardNo(cursor.getString(2));
                examVideoRecord.setKaoShengXM(cursor.getString(3));
                examVideoRecord.setTicketNum(cursor.getString(4));
                examVideoRecord.setIdStr(cursor.getString(5));
                examVideoRecord.setFileName(cursor.getString(6));
                examVideoRecord.setFileSize(cursor.getLong(7));
                examVideoRecord.setVideoDuration(cursor.getLong(8));
                examVideoRecord.setFileMD5Str(cursor.getString(9));
                examVideoRecord.setVideoOssUrl(cursor.getString(10));
                examVideoRecord.setUploadFailTimes(cursor.getInt(11));
                examVideoRecord.setLocalPlayable(cursor.getInt(12));
                examVideoRecord.setPlayable(cursor.getInt(13));
                examVideoRecord.setAlbum(cursor.getInt(14));
                examVideoRecord.setVideoCode(cursor.getString(15));
                examVideoRecord.setMaster(cursor.getInt(16));
                examVideoRecord.setDemo(cursor.getInt(17));
                examVideoRecord.setSchoolId(cursor.getString(18));
                examVideoRecord.setProfId(cursor.getLong(19));
                examVideoRecord.setEsId(cursor.getLong(20));
                examVideoRecord.setExamId(cursor.getLong(21));
                examVideoRecord.setSchoolName(cursor.getString(22));
                examVideoRecord.setProfName(cursor.getString(23));
                examVideoRecord.setEsName(cursor.getString(24));
                examVideoRecord.setExamName(cursor.getString(25));
                examVideoRecord.setQuestionId(cursor.getString(26));
                examVideoRecord.setUploadError(cursor.getString(27));
                examVideoRecord.setVideoSaveTime(cursor.getString(28));
                examVideoRecord.setFileModifyTime(cursor.getString(29));
                examVideoRecord.setUploadStartTime(cursor.getString(30));
                examVideoRecord.setUploadEndTime(cursor.getString(31));
                examVideoRecord.setVideoStateStr(cursor.getString(32));
                examVideoRecord.setAppVersion(cursor.getInt(33));
                examVideoRecord.setOssRequestId(cursor.getString(34));
                arrayList.add(examVideoRecord);
            }
            return arrayList;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
