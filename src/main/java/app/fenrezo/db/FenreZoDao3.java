/*
 * Keeps the local exam-video table yks_video_exam_data and turns its rows into ExamVideoRecord2
 * objects. createTables builds the table, adds two columns to older tables and deletes the current
 * user's rows that have no filepath. executeSql runs any write, with or without bound arguments,
 * and reports success as a boolean. A caller selects COLUMN_NAMES in that order and hands each
 * cursor row to fillFenreZo, either through readFenreZo with a fresh record or directly with a
 * record it keeps across rows. In the local branch a reused record adds up durations and file
 * sizes row by row, so the rows passed in decide its totals.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.VideoItem;

/**
 * Has only static members and keeps no state of its own; the database methods fetch the shared
 * helper from CacheDbHelper.Companion.getInstance() on each call.
 */
public class FenreZoDao3 {

  /**
   * Select list for fillFenreZo, which reads the 27 columns by index, not by name. Reordering or
   * inserting a name shifts every value after that point into a different field.
   */
  public static final String COLUMN_NAMES =
    "fileName," +
      "filepath," +
      "ossUrl," +
      "fileMD5Str," +
      "videoDuration," +
      "recordPhoto," +
      "attestUrlId," +
      "videoStateStr," +
      "fileSize," +
      "album," +
      "uploadFailTimes," +
      "uploadError," +
      "videoStartTime," +
      "videoSaveTime," +
      "localPlayable," +
      "playable," +
      "isDeleted," +
      "bodyCheckStr," +
      "videoCode," +
      "subjectRecordId," +
      "fenreZoFlag," +
      "master," +
      "ticketNum," +
      "showPaperFaceImageUrl," +
      "showPaperSimilarity," +
      "showPaperBarCordImageUrl," +
      "showPaperBarCode";

  /**
   * Returns true when execSQL completes and false on any Throwable, so callers learn of a failure
   * only through the result. The dialog with the message appears only while DebugConfig.enabled is
   * set. A null paramArray selects the overload without bindings, so sql must then carry its own
   * literal values.
   */
  public static boolean executeSql(String sql, Object[] paramArray) {
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      if (paramArray == null) {
        sqLiteDatabase.execSQL(sql);
      } else {
        sqLiteDatabase.execSQL(sql, paramArray);
      }
      return true;
    } catch (Throwable error) {
      if (DebugConfig.enabled) {
        DialogUtils2.instance.showSimpleDialog("数据库异常:" + error.getMessage());
      }
    }
    return false;
  }

  /**
   * Builds a new record from the cursor's current row using the non-local branch of fillFenreZo.
   */
  public static ExamVideoRecord2 readFenreZo(String paperVideoUrl, Cursor cursor) {
    boolean isLocal = false;
    ExamVideoRecord2 examVideoRecord = new ExamVideoRecord2();
    return fillFenreZo(isLocal, examVideoRecord, paperVideoUrl, cursor);
  }

  /**
   * Reads the row's 27 columns in order and copies most of them onto examVideoRecord with plain
   * setters. It then splits on isLocal: the local branch files the URL by type and adds to running
   * totals, and the other branch sets the remote URL, photo URLs and record id outright. The same
   * object that was passed in is returned in every case. The cursor must already sit on a row, and
   * it is not moved here.
   */
  public static ExamVideoRecord2 fillFenreZo(boolean isLocal, ExamVideoRecord2 examVideoRecord, String paperVideoUrl, Cursor cursor) {
    // 列顺序与COLUMN_NAMES一致
    int index = 0;
    String videoPath = cursor.getString(index++);
    String fileName = cursor.getString(index++);
    String videoUrl = cursor.getString(index++);
    String paperId = cursor.getString(index++);
    long duration = cursor.getLong(index++);
    String photoUrl = cursor.getString(index++);
    String attestUrlId = cursor.getString(index++);
    String videoStateStr = cursor.getString(index++);
    long fileSize = cursor.getLong(index++);
    int album = cursor.getInt(index++);
    int uploadFailTimes = cursor.getInt(index++);
    String uploadError = cursor.getString(index++);
    String videoStartTime = cursor.getString(index++);
    String videoSaveTime = cursor.getString(index++);
    int playType = cursor.getInt(index++);
    int remotePlayStatus = cursor.getInt(index++);
    int localPlayStatus = cursor.getInt(index++);
    String bodyCheckStr = cursor.getString(index++);
    String videoCode = cursor.getString(index++);
    long recordId = cursor.getLong(index++);
    int type = cursor.getInt(index++);
    int readyState = cursor.getInt(index++);
    String ticketNum = cursor.getString(index++);
    String paperVideoLengthStr = cursor.getString(index++);
    double videoDuration = cursor.getDouble(index++);
    String showPaperFaceImageUrl = cursor.getString(index++);
    String showPaperSimilarity = cursor.getString(index++);

    // Only a non-empty value is set, so an empty or NULL column leaves whatever attestUrlId the
    // passed-in record already had.
    if (attestUrlId != null && attestUrlId.length() > 0) {
      examVideoRecord.setAttestUrlId(attestUrlId);
    }
    examVideoRecord.setPaperVideoUrl(paperVideoUrl);

    examVideoRecord.setVideoPath(videoPath);
    examVideoRecord.setVideoFileName(fileName);
    examVideoRecord.setExamVideoUrl(videoStartTime);
    examVideoRecord.setPaperLabelAndNo(videoSaveTime);
    examVideoRecord.setDuration(duration);
    examVideoRecord.setPlayType(playType);
    examVideoRecord.appendLocalPlayStatus(playType);
    examVideoRecord.appendRemotePlayStatus(remotePlayStatus);

    examVideoRecord.setUploadState(album);
    examVideoRecord.setStuPaperState(uploadFailTimes);
    examVideoRecord.setPaperPhotoUrl(uploadError);
    examVideoRecord.setSubjectName(videoStateStr);
    examVideoRecord.setPaperId(paperId);
    examVideoRecord.setVideoState(localPlayStatus);
    // Caps the value at 512 characters before storing it: a 600-character value keeps its first
    // 512, while NULL and shorter values pass unchanged. The table column itself is declared
    // varchar(1600).
    if (bodyCheckStr != null && bodyCheckStr.length() > 512) {
      bodyCheckStr = bodyCheckStr.substring(0, 512);
    }
    examVideoRecord.setRecordMd5(bodyCheckStr);

    examVideoRecord.setPageId(videoCode);
    examVideoRecord.setStartTime(recordId);
    examVideoRecord.setReadyState(readyState);
    examVideoRecord.setVideoName(ticketNum);
    examVideoRecord.setPaperVideoLength(paperVideoLengthStr);
    examVideoRecord.setVideoDuration(videoDuration);
    examVideoRecord.setPaperUrl(showPaperFaceImageUrl);
    examVideoRecord.setPaperImage(showPaperSimilarity);
    if (isLocal) {
      // An empty or NULL third column ends the local branch early. The setters above have already
      // run, but no photo, URL, duration or size is added for this row.
      if (videoUrl == null || videoUrl.length() == 0) return examVideoRecord;
      if (photoUrl != null && photoUrl.length() > 0) {
        examVideoRecord.appendPhotoUrl(photoUrl);
      }
      Long stuVideoLength = examVideoRecord.getStuVideoLength();
      // A missing or negative running length restarts at 0 before this row's duration is added to
      // it.
      if (stuVideoLength == null || stuVideoLength < 0) {
        stuVideoLength = 0L;
      }
      // Any non-empty path that contains neither "_pre" nor "_showPaper" is treated as type 1,
      // whatever the stored flag says. For example, flag 5 with path "a_showPaper.mp4" stays 5,
      // while flag 5 with "a.mp4" becomes 1.
      if (type != 1 && videoPath != null && videoPath.length() > 0) {
        if (!videoPath.contains("_pre") && !videoPath.contains("_showPaper")) {
          type = 1;
        }
      }
      // Type 1 adds this row's duration to the record's running length: 30 already stored plus a
      // duration of 20 gives 50. Type 5 and every other value only hand the URL to a different
      // append method and add nothing to the length.
      if (type == 1) {
        VideoItem videoItem = new VideoItem();
        videoItem.videoLength = duration;
        examVideoRecord.setStuVideoLength(stuVideoLength + duration);
        // 加到考试录像上
        videoItem.videoName = videoUrl;
        examVideoRecord.addVideo(videoItem);
        examVideoRecord.appendVideoUrl(videoItem.videoName);
      } else if (type == 5) {// 预览拍卷视频
        examVideoRecord.appendPaperExhibitUrl(videoUrl);
      } else { // 预设视频
        examVideoRecord.appendReadyVideoUrl(videoUrl);
      }
      // 累加考试录像文件大小
      if (fileSize > 0 && type == 1) {
        // For a type 1 row with a positive size, the size is added to the value kept in recordId,
        // starting from 0 when it is unset; two rows of 1000 and 500 leave 1500. Sizes of 0 or
        // less add nothing.
        Long recordIdValue = examVideoRecord.getRecordId();
        if (recordIdValue == null) recordIdValue = 0L;
        recordIdValue += fileSize;
        examVideoRecord.setRecordId(recordIdValue);
      }
    } else {
      if (videoUrl != null && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))) {
        examVideoRecord.setRemoteVideoUrl(videoUrl);
        examVideoRecord.appendVideoUrl(videoUrl);
      }
      // Outside the local branch, the photo column and the size replace any earlier value instead
      // of adding to it, so reusing a record keeps only the last row's values.
      examVideoRecord.setPhotoUrls(photoUrl);
      examVideoRecord.setRecordId(fileSize);
    }
    return examVideoRecord;
  }

  /**
   * Each step has its own try, so a failure in one does not stop the next. sqLiteDatabase is
   * reassigned in every step, so the final delete runs if any getWritableDatabase call succeeded.
   * It is skipped only when all of them failed.
   */
  public static void createTables() {
    SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
    SQLiteDatabase sqLiteDatabase = null;
    try {
      sqLiteDatabase = dbHelper.getWritableDatabase();
      // create table if not exists leaves an existing table untouched. Columns added to this list
      // therefore reach older databases only through alter statements like the ones below.
      sqLiteDatabase.execSQL("create table if not exists yks_video_exam_data (id integer primary key autoincrement," +
        "userId varchar(24)," +
        "orgStuUserId integer," +
        "idCardNo varchar(24)," +
        "kaoShengXM varchar(128)," +
        "ticketNum varchar(64)," +
        "idStr varchar(72)," +
        "videoCode varchar(72)," +
        "fileName varchar(96)," + //文件名称
        "filepath varchar(256)," +
        "tmpTxFileName varchar(128)," +
        "fileSize integer," + //文件大小
        "videoDuration integer," +
        "endType integer," +
        "fileMD5Str varchar(64)," +
        "localPlayable integer," +
        "playable integer," +
        "album integer," +
        "ossUrl varchar(512)," +
        "recordPhoto varchar(800)," +
        "videoStateStr varchar(32)," +
        "attestUrlId varchar(72)," +
        "bodyCheckStr varchar(1600)," +
        "screenshots integer," +
        "maxLength integer," +
        "stuExamTime integer," +
        "master integer," +
        "demo integer," +
        "simulationType integer," +
        "subjectRecordId varchar(64)," +
        "schoolId varchar(72)," +
        "profId varchar(72)," +
        "esId varchar(72)," +
        "scheduleId integer," +
        "examId integer," +
        "schoolName varchar(128)," +
        "profName varchar(128)," +
        "esName varchar(128)," +
        "examName varchar(128)," +
        "questionId varchar(72)," + // 试题id
        "battery integer," + // 手机电量
        "memorySize integer," + // 内存
        "storageSize integer," + // 可用储存空间
        "headset integer," + // 耳机
        "rpAuthResult integer," + // 云认证结果
        "rpFailTimes integer," + // 云认证不通过次数
        "backgroundFlag integer," + // 后台标识
        "orgStuSubmitFlag integer," + // 开考前提交标识
        "recordAppVersion integer," +
        "uploadAppVersion integer," +
        "remark varchar(256)," + //备注
        "videoStartTime varchar(20)," +
        "videoSaveTime varchar(20)," +
        "uploadFlag integer," + //是否已上传
        "uploadFailTimes integer," + //上传失败次数
        "uploadError varchar(256)," + //最后一次上传异常错误
        "fileModifyTime varchar(32)," + //文件修改时间
        "uploadStartTime varchar(20)," + //上传开始时间
        "uploadEndTime varchar(20)," + //上传结束时间
        "videoLogSubmitFlag integer," + //文件日志是否已上传
        "uploadLogSubmitFlag integer," + //上传日志是否已上传
        "dataSource integer," +
        "videoSaveDuration integer," + //录像时长
        "waitExamDuration integer," +  // 候考时长
        "readyDuration integer," +    // 预览时长
        "reviewDuration integer," +   // 试题复核时长
        "showPaperDuration integer," + // 预览拍卷时长
        "fenreZoFlag integer," +
        "examPaperUrl varchar(800)," +
        "examPaperState integer," +
        "showPaperScreenShot varchar(512)," +
        "ossRequestId varchar(64)," +
        "ossEndpoint varchar(72)," +
        "ossObjectKey varchar(512)," +
        "isDeleted integer," +
        "showPaperFaceImageUrl varchar(128)," +   // 预览拍卷人脸图片
        "showPaperSimilarity double(10,4)," +  // 预览拍卷图片相似度
        "showPaperBarCordImageUrl varchar(128)," +  // 预览拍卷条形码图片地址
        "showPaperBarCode varchar(64)" +   // 预览拍卷条形码
        ")");
    } catch (Throwable error) {
      error.printStackTrace();
    }
    // 旧表补充字段,字段已存在时忽略异常
    try {
      sqLiteDatabase = dbHelper.getWritableDatabase();
      sqLiteDatabase.execSQL("alter table yks_video_exam_data add bodyCheckStr varchar(1600);");
    } catch (Throwable error) { }
    try {
      sqLiteDatabase = dbHelper.getWritableDatabase();
      sqLiteDatabase.execSQL("alter table yks_video_exam_data add rpFailTimes integer;");
    } catch (Throwable error) { }
    // 清理旧数据
    try {
      UserSession userSession = UserSession.getInstance();
      String userId = userSession.getUserId();
      if (sqLiteDatabase != null) {
        // Removes the current user's rows that have no filepath, unless isDeleted is 1. Rows whose
        // isDeleted is NULL also stay, because NULL!=1 is not true in SQL.
        sqLiteDatabase.execSQL("delete from yks_video_exam_data where userId=? and filepath is null and isDeleted!=1", new Object[]{userId});
      }
    } catch (Throwable error) { error.printStackTrace(); }
  }
}
