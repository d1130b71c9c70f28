/*
 * Reads and updates rows of the yks_video_exam_data table in the shared cache database. Most
 * results are mapped into ExamVideoRecord2 objects; one query returns plain file paths instead.
 * Each method that reaches the database opens it through CacheDbHelper's singleton, and the
 * current user id from UserSession either filters rows or only gates whether the call runs at all.
 * Query methods build a fresh list, close their cursor in a finally block and turn any Throwable
 * into a null result, so callers must treat null as failure and an empty list as "no rows". Update
 * methods return nothing and swallow their errors, showing a dialog only when DebugConfig.enabled
 * is set.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the locally stored video exam records. Query methods return null on a database error.
 */
public class FenreZoDao {
   /**
    * The SQL strings in this class write the table name out literally, so changing this constant
    * alone does not change which table the queries touch.
    */
   public static final String TABLE_NAME = "yks_video_exam_data";

   static {
      // Creates yks_video_exam_data before the first query, like the other DAOs of this table.
      FenreZoDao3.createTables();
   }

   /**
    * Loads the current user's records with a fixed fourteen-column select and reads each column by
    * position. The result can be filtered to one idStr, and rows come back in ascending id order;
    * it returns null on any database error.
    */
   public static List<ExamVideoRecord2> queryVideoExamsByIdStr(String idStr) {
      // The user id is read once, before the query, so a session change while the method runs does
      // not affect this result.
      String userId = UserSession.getInstance().getUserId();
      Cursor cursor = null;

      ArrayList<ExamVideoRecord2> records;
      try {
         SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
         // A null or empty idStr widens the query to all of this user's rows. Otherwise only rows
         // whose idStr equals it exactly are returned. For example, passing "" lists every record
         // of the user, while "abc" lists only the rows stored under "abc".
         if (idStr != null && idStr.length() != 0) {
            cursor = db.rawQuery("select idStr,fileName,filepath,ossUrl,videoDuration,recordPhoto,videoStateStr,fileSize,album,videoSaveTime,isDeleted,bodyCheckStr,videoCode,master  from yks_video_exam_data where userId=? and idStr=? order by id asc", new String[]{"" + userId, idStr});
         } else {
            cursor = db.rawQuery("select idStr,fileName,filepath,ossUrl,videoDuration,recordPhoto,videoStateStr,fileSize,album,videoSaveTime,isDeleted,bodyCheckStr,videoCode,master  from yks_video_exam_data where userId=? order by id asc", new String[]{"" + userId});
         }

         // The list is created only after rawQuery has succeeded, so a query that matches nothing
         // yields an empty list rather than null.
         records = new ArrayList<>();

         while (cursor.moveToNext()) {
            // column indexes follow the select list above
            String rowIdStr = cursor.getString(0);
            String fileName = cursor.getString(1);
            String filepath = cursor.getString(2);
            String ossUrl = cursor.getString(3);
            // Duration and size are read here with getLong, whereas the name-based queries below
            // read them as ints and widen them to long.
            long videoDuration = cursor.getLong(4);
            String recordPhoto = cursor.getString(5);
            String videoStateStr = cursor.getString(6);
            long fileSize = cursor.getLong(7);
            int album = cursor.getInt(8);
            String videoSaveTime = cursor.getString(9);
            int isDeleted = cursor.getInt(10);
            String bodyCheckStr = cursor.getString(11);
            String videoCode = cursor.getString(12);
            int master = cursor.getInt(13);
            // Only the fourteen selected columns are copied into the record; every other field of
            // the new object is left as this method finds it.
            ExamVideoRecord2 record = new ExamVideoRecord2();
            record.idStr = rowIdStr;
            record.fileName = fileName;
            record.filepath = filepath;
            record.ossUrl = ossUrl;
            record.recordPhoto = recordPhoto;
            record.videoStateStr = videoStateStr;
            record.fileSize = fileSize;
            record.videoSaveTime = videoSaveTime;
            // saveTime is given the same string as videoSaveTime, so code reading either field
            // sees the same value.
            record.saveTime = videoSaveTime;
            record.videoDuration = videoDuration;
            record.album = album;
            record.isDeleted = isDeleted;
            record.bodyCheckStr = bodyCheckStr;
            record.videoCode = videoCode;
            record.master = master;
            records.add(record);
         }
      } catch (Throwable e) {
         // Catching Throwable also traps Errors. The finally block still closes the cursor before
         // the null result reaches the caller.
         if (DebugConfig.enabled) {
            DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
         }

         e.printStackTrace();
         return null;
      } finally {
         // The cursor stays null when getWritableDatabase or rawQuery throws, so the close step
         // must check it first.
         if (cursor != null) {
            cursor.close();
         }
      }

      return records;
   }

   /**
    * Runs caller-supplied SQL and maps each row into a full ExamVideoRecord2. Columns are looked
    * up by name through CursorUtils, so the order of columns in the result set does not matter. It
    * returns null on any database error.
    */
   public static List<ExamVideoRecord2> queryVideoExamsRaw(String sql, String[] args) {
      Cursor cursor = null;

      ArrayList<ExamVideoRecord2> records;
      try {
         // A null args array is replaced with an empty one, so SQL without placeholders can be
         // passed with null.
         if (args == null) {
            args = new String[0];
         }

         cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery(sql, args);
         records = new ArrayList<>();

         while (cursor.moveToNext()) {
            String userId = CursorUtils.getStringColumn(cursor, "userId");
            String idCardNo = CursorUtils.getStringColumn(cursor, "idCardNo");
            String kaoShengXM = CursorUtils.getStringColumn(cursor, "kaoShengXM");
            String ticketNum = CursorUtils.getStringColumn(cursor, "ticketNum");
            String idStr = CursorUtils.getStringColumn(cursor, "idStr");
            String fileName = CursorUtils.getStringColumn(cursor, "fileName");
            String filepath = CursorUtils.getStringColumn(cursor, "filepath");
            // fileSize is read as an int and widened to long when assigned below. The stored long
            // therefore holds only what the int read returned.
            int fileSize = CursorUtils.getIntColumn(cursor, "fileSize");
            int videoDuration = CursorUtils.getIntColumn(cursor, "videoDuration");
            int endType = CursorUtils.getIntColumn(cursor, "endType");
            String fileMD5Str = CursorUtils.getStringColumn(cursor, "fileMD5Str");
            int localPlayable = CursorUtils.getIntColumn(cursor, "localPlayable");
            int playable = CursorUtils.getIntColumn(cursor, "playable");
            int album = CursorUtils.getIntColumn(cursor, "album");
            String ossUrl = CursorUtils.getStringColumn(cursor, "ossUrl");
            String videoCode = CursorUtils.getStringColumn(cursor, "videoCode");
            String recordPhoto = CursorUtils.getStringColumn(cursor, "recordPhoto");
            String videoStateStr = CursorUtils.getStringColumn(cursor, "videoStateStr");
            String attestUrlId = CursorUtils.getStringColumn(cursor, "attestUrlId");
            String bodyCheckStr = CursorUtils.getStringColumn(cursor, "bodyCheckStr");
            int screenshots = CursorUtils.getIntColumn(cursor, "screenshots");
            int maxLength = CursorUtils.getIntColumn(cursor, "maxLength");
            int stuExamTime = CursorUtils.getIntColumn(cursor, "stuExamTime");
            int master = CursorUtils.getIntColumn(cursor, "master");
            int demo = CursorUtils.getIntColumn(cursor, "demo");
            String schoolId = CursorUtils.getStringColumn(cursor, "schoolId");
            String profId = CursorUtils.getStringColumn(cursor, "profId");
            String esId = CursorUtils.getStringColumn(cursor, "esId");
            // examId is read as an int and stored as decimal text. For example, a column value of
            // 42 becomes the string "42".
            int examId = CursorUtils.getIntColumn(cursor, "examId");
            String schoolName = CursorUtils.getStringColumn(cursor, "schoolName");
            String profName = CursorUtils.getStringColumn(cursor, "profName");
            String esName = CursorUtils.getStringColumn(cursor, "esName");
            String examName = CursorUtils.getStringColumn(cursor, "examName");
            String questionId = CursorUtils.getStringColumn(cursor, "questionId");
            int battery = CursorUtils.getIntColumn(cursor, "battery");
            int memorySize = CursorUtils.getIntColumn(cursor, "memorySize");
            int storageSize = CursorUtils.getIntColumn(cursor, "storageSize");
            int headset = CursorUtils.getIntColumn(cursor, "headset");
            int rpAuthResult = CursorUtils.getIntColumn(cursor, "rpAuthResult");
            String remark = CursorUtils.getStringColumn(cursor, "remark");
            String videoStartTime = CursorUtils.getStringColumn(cursor, "videoStartTime");
            String videoSaveTime = CursorUtils.getStringColumn(cursor, "videoSaveTime");
            int uploadFlag = CursorUtils.getIntColumn(cursor, "uploadFlag");
            int uploadFailTimes = CursorUtils.getIntColumn(cursor, "uploadFailTimes");
            String uploadError = CursorUtils.getStringColumn(cursor, "uploadError");
            String uploadStartTime = CursorUtils.getStringColumn(cursor, "uploadStartTime");
            String uploadEndTime = CursorUtils.getStringColumn(cursor, "uploadEndTime");
            int videoLogSubmitFlag = CursorUtils.getIntColumn(cursor, "videoLogSubmitFlag");
            int uploadLogSubmitFlag = CursorUtils.getIntColumn(cursor, "uploadLogSubmitFlag");
            int dataSource = CursorUtils.getIntColumn(cursor, "dataSource");
            int videoSaveDuration = CursorUtils.getIntColumn(cursor, "videoSaveDuration");
            int readyDuration = CursorUtils.getIntColumn(cursor, "readyDuration");
            int reviewDuration = CursorUtils.getIntColumn(cursor, "reviewDuration");
            int showPaperDuration = CursorUtils.getIntColumn(cursor, "showPaperDuration");
            int fenreZoFlag = CursorUtils.getIntColumn(cursor, "fenreZoFlag");
            String examPaperUrl = CursorUtils.getStringColumn(cursor, "examPaperUrl");
            String showPaperScreenShot = CursorUtils.getStringColumn(cursor, "showPaperScreenShot");
            int examPaperState = CursorUtils.getIntColumn(cursor, "examPaperState");
            int isDeleted = CursorUtils.getIntColumn(cursor, "isDeleted");
            // Unlike queryVideoExamsByUserAndIdStr, this mapping copies bodyCheckStr at full
            // length, without the 1024-character cap.
            ExamVideoRecord2 record = new ExamVideoRecord2();
            record.userId = userId;
            record.idCardNo = idCardNo;
            record.kaoShengXM = kaoShengXM;
            record.ticketNum = ticketNum;
            record.idStr = idStr;
            record.fileName = fileName;
            record.filepath = filepath;
            record.fileSize = (long) fileSize;
            record.videoDuration = videoDuration;
            record.endType = endType;
            record.fileMD5Str = fileMD5Str;
            record.localPlayable = localPlayable;
            record.playable = playable;
            record.album = album;
            record.ossUrl = ossUrl;
            record.videoCode = videoCode;
            record.recordPhoto = recordPhoto;
            record.videoStateStr = videoStateStr;
            record.attestUrlId = attestUrlId;
            record.bodyCheckStr = bodyCheckStr;
            record.screenshots = screenshots;
            record.maxLength = maxLength;
            record.stuExamTime = stuExamTime;
            record.master = master;
            record.demo = demo;
            record.schoolId = schoolId;
            record.profId = profId;
            record.esId = esId;
            record.examId = "" + examId;
            record.schoolName = schoolName;
            record.profName = profName;
            record.esName = esName;
            record.examName = examName;
            record.questionId = questionId;
            record.battery = battery;
            record.memorySize = (long) memorySize;
            record.storageSize = (long) storageSize;
            record.headset = headset;
            record.rpAuthResult = rpAuthResult;
            record.remark = remark;
            record.videoStartTime = videoStartTime;
            record.videoSaveTime = videoSaveTime;
            record.saveTime = videoSaveTime;
            record.uploadFlag = uploadFlag;
            record.uploadFailTimes = uploadFailTimes;
            record.uploadError = uploadError;
            record.uploadStartTime = uploadStartTime;
            record.uploadEndTime = uploadEndTime;
            record.videoLogSubmitFlag = videoLogSubmitFlag;
            record.uploadLogSubmitFlag = uploadLogSubmitFlag;
            record.dataSource = dataSource;
            record.videoSaveDuration = (long) videoSaveDuration;
            record.readyDuration = readyDuration;
            record.reviewDuration = reviewDuration;
            record.showPaperDuration = showPaperDuration;
            record.fenreZoFlag = fenreZoFlag;
            record.examPaperUrl = examPaperUrl;
            record.examPaperState = examPaperState;
            record.showPaperScreenShot = showPaperScreenShot;
            record.isDeleted = isDeleted;
            records.add(record);
         }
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

      return records;
   }

   /**
    * Loads full records with select *, filtering by user and idStr only when the caller provides
    * them. Unlike queryVideoExamsByIdStr, this method ignores the session user and trusts the
    * given filters. It returns null on any database error.
    */
   public static List<ExamVideoRecord2> queryVideoExamsByUserAndIdStr(String userIdFilter, String idStrFilter) {
      Cursor cursor = null;

      ArrayList<ExamVideoRecord2> records;
      try {
         SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
         // Four branches cover the blank and non-blank combinations of the two filters, as judged
         // by StringUtils.isBlank. Both blank returns every row of every user. A blank user with
         // idStr "abc" returns rows with idStr "abc" for any user. A user with a blank idStr
         // returns all of that user's rows. Both given returns rows matching both.
         if (StringUtils.isBlank(userIdFilter) && StringUtils.isBlank(idStrFilter)) {
            cursor = db.rawQuery("select *  from yks_video_exam_data order by id asc", new String[0]);
         } else if (StringUtils.isBlank(userIdFilter)) {
            cursor = db.rawQuery("select *  from yks_video_exam_data where idStr=? order by id asc", new String[]{idStrFilter});
         } else if (StringUtils.isBlank(idStrFilter)) {
            cursor = db.rawQuery("select *  from yks_video_exam_data where userId=? order by id asc", new String[]{"" + userIdFilter});
         } else {
            cursor = db.rawQuery("select *  from yks_video_exam_data where userId=? and idStr=? order by id asc", new String[]{"" + userIdFilter, idStrFilter});
         }

         records = new ArrayList<>();

         // Because the query selects every column and each value is read by name, new table
         // columns are ignored until a read and an assignment are added below.
         while (cursor.moveToNext()) {
            String userId = CursorUtils.getStringColumn(cursor, "userId");
            String idCardNo = CursorUtils.getStringColumn(cursor, "idCardNo");
            String kaoShengXM = CursorUtils.getStringColumn(cursor, "kaoShengXM");
            String ticketNum = CursorUtils.getStringColumn(cursor, "ticketNum");
            String idStr = CursorUtils.getStringColumn(cursor, "idStr");
            String fileName = CursorUtils.getStringColumn(cursor, "fileName");
            String filepath = CursorUtils.getStringColumn(cursor, "filepath");
            int fileSize = CursorUtils.getIntColumn(cursor, "fileSize");
            int videoDuration = CursorUtils.getIntColumn(cursor, "videoDuration");
            int endType = CursorUtils.getIntColumn(cursor, "endType");
            String fileMD5Str = CursorUtils.getStringColumn(cursor, "fileMD5Str");
            int localPlayable = CursorUtils.getIntColumn(cursor, "localPlayable");
            int playable = CursorUtils.getIntColumn(cursor, "playable");
            int album = CursorUtils.getIntColumn(cursor, "album");
            String ossUrl = CursorUtils.getStringColumn(cursor, "ossUrl");
            String videoCode = CursorUtils.getStringColumn(cursor, "videoCode");
            String recordPhoto = CursorUtils.getStringColumn(cursor, "recordPhoto");
            String videoStateStr = CursorUtils.getStringColumn(cursor, "videoStateStr");
            String attestUrlId = CursorUtils.getStringColumn(cursor, "attestUrlId");
            String bodyCheckStr = CursorUtils.getStringColumn(cursor, "bodyCheckStr");
            int screenshots = CursorUtils.getIntColumn(cursor, "screenshots");
            int maxLength = CursorUtils.getIntColumn(cursor, "maxLength");
            int stuExamTime = CursorUtils.getIntColumn(cursor, "stuExamTime");
            int master = CursorUtils.getIntColumn(cursor, "master");
            int demo = CursorUtils.getIntColumn(cursor, "demo");
            String schoolId = CursorUtils.getStringColumn(cursor, "schoolId");
            String profId = CursorUtils.getStringColumn(cursor, "profId");
            String esId = CursorUtils.getStringColumn(cursor, "esId");
            int examId = CursorUtils.getIntColumn(cursor, "examId");
            String schoolName = CursorUtils.getStringColumn(cursor, "schoolName");
            String profName = CursorUtils.getStringColumn(cursor, "profName");
            String esName = CursorUtils.getStringColumn(cursor, "esName");
            String examName = CursorUtils.getStringColumn(cursor, "examName");
            String questionId = CursorUtils.getStringColumn(cursor, "questionId");
            int battery = CursorUtils.getIntColumn(cursor, "battery");
            int memorySize = CursorUtils.getIntColumn(cursor, "memorySize");
            int storageSize = CursorUtils.getIntColumn(cursor, "storageSize");
            int headset = CursorUtils.getIntColumn(cursor, "headset");
            int rpAuthResult = CursorUtils.getIntColumn(cursor, "rpAuthResult");
            String remark = CursorUtils.getStringColumn(cursor, "remark");
            String videoStartTime = CursorUtils.getStringColumn(cursor, "videoStartTime");
            String videoSaveTime = CursorUtils.getStringColumn(cursor, "videoSaveTime");
            int uploadFlag = CursorUtils.getIntColumn(cursor, "uploadFlag");
            int uploadFailTimes = CursorUtils.getIntColumn(cursor, "uploadFailTimes");
            String uploadError = CursorUtils.getStringColumn(cursor, "uploadError");
            String uploadStartTime = CursorUtils.getStringColumn(cursor, "uploadStartTime");
            String uploadEndTime = CursorUtils.getStringColumn(cursor, "uploadEndTime");
            int videoLogSubmitFlag = CursorUtils.getIntColumn(cursor, "videoLogSubmitFlag");
            int uploadLogSubmitFlag = CursorUtils.getIntColumn(cursor, "uploadLogSubmitFlag");
            int dataSource = CursorUtils.getIntColumn(cursor, "dataSource");
            int videoSaveDuration = CursorUtils.getIntColumn(cursor, "videoSaveDuration");
            int readyDuration = CursorUtils.getIntColumn(cursor, "readyDuration");
            int reviewDuration = CursorUtils.getIntColumn(cursor, "reviewDuration");
            int showPaperDuration = CursorUtils.getIntColumn(cursor, "showPaperDuration");
            int fenreZoFlag = CursorUtils.getIntColumn(cursor, "fenreZoFlag");
            int examPaperState = CursorUtils.getIntColumn(cursor, "examPaperState");
            int isDeleted = CursorUtils.getIntColumn(cursor, "isDeleted");
            String examPaperUrl = CursorUtils.getStringColumn(cursor, "examPaperUrl");
            String showPaperScreenShot = CursorUtils.getStringColumn(cursor, "showPaperScreenShot");
            ExamVideoRecord2 record = new ExamVideoRecord2();
            record.userId = userId;
            record.idCardNo = idCardNo;
            record.kaoShengXM = kaoShengXM;
            record.ticketNum = ticketNum;
            record.idStr = idStr;
            record.fileName = fileName;
            record.filepath = filepath;
            record.fileSize = (long) fileSize;
            record.videoDuration = videoDuration;
            record.endType = endType;
            record.fileMD5Str = fileMD5Str;
            record.localPlayable = localPlayable;
            record.playable = playable;
            record.album = album;
            record.ossUrl = ossUrl;
            record.videoCode = videoCode;
            record.recordPhoto = recordPhoto;
            record.videoStateStr = videoStateStr;
            record.attestUrlId = attestUrlId;
            // body check data is capped at 1024 characters
            String bodyCheck;
            // For example, a 1500-character string keeps only its first 1024 characters, a string
            // of exactly 1024 is kept whole, and null passes through unchanged.
            if (bodyCheckStr != null && bodyCheckStr.length() > 1024) {
               bodyCheck = bodyCheckStr.substring(0, 1024);
            } else {
               bodyCheck = bodyCheckStr;
            }

            record.bodyCheckStr = bodyCheck;
            record.screenshots = screenshots;
            record.maxLength = maxLength;
            record.stuExamTime = stuExamTime;
            record.master = master;
            record.demo = demo;
            record.schoolId = schoolId;
            record.profId = profId;
            record.esId = esId;
            record.examId = "" + examId;
            record.schoolName = schoolName;
            record.profName = profName;
            record.esName = esName;
            record.examName = examName;
            record.questionId = "" + questionId;
            record.battery = battery;
            record.memorySize = (long) memorySize;
            record.storageSize = (long) storageSize;
            record.headset = headset;
            record.rpAuthResult = rpAuthResult;
            record.remark = remark;
            record.videoStartTime = videoStartTime;
            record.videoSaveTime = videoSaveTime;
            record.saveTime = videoSaveTime;
            record.uploadFlag = uploadFlag;
            record.uploadFailTimes = uploadFailTimes;
            record.uploadError = uploadError;
            record.uploadStartTime = uploadStartTime;
            record.uploadEndTime = uploadEndTime;
            record.videoLogSubmitFlag = videoLogSubmitFlag;
            record.uploadLogSubmitFlag = uploadLogSubmitFlag;
            record.dataSource = dataSource;
            record.videoSaveDuration = (long) videoSaveDuration;
            record.readyDuration = readyDuration;
            record.reviewDuration = reviewDuration;
            record.showPaperDuration = showPaperDuration;
            record.fenreZoFlag = fenreZoFlag;
            record.showPaperScreenShot = showPaperScreenShot;
            record.examPaperState = examPaperState;
            record.isDeleted = isDeleted;
            record.examPaperUrl = examPaperUrl;
            records.add(record);
         }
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

      return records;
   }

   /**
    * Clears videoStateStr once a user is signed in. The update has no where clause, so it clears
    * the column on every row of the table, whichever user the row belongs to.
    */
   public static void clearVideoStates() {
      try {
         String userId = UserSession.getInstance().getUserId();
         // With no signed-in user the method returns before opening the database, and no row is
         // changed.
         if (userId == null || userId.length() < 1) {
            return;
         }

         SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
         db.execSQL("update yks_video_exam_data set videoStateStr = null", new Object[0]);
      } catch (Throwable e) {
         if (DebugConfig.enabled) {
            DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
         }
      }
   }

   /**
    * Returns the non-empty filepath values of rows that are flagged isDeleted=1 and playable=1,
    * whose ossUrl starts with http, and that belong to the given school and, optionally,
    * programme.
    */
   public static List<String> queryPlayablePaths(String schoolId, String profId) {
      // Both early returns give null before the database is opened. A null result can therefore
      // mean a missing argument, no signed-in user, or a database error.
      if (schoolId == null || schoolId.length() < 1) {
         return null;
      }

      String userId = UserSession.getInstance().getUserId();
      if (userId == null || userId.length() < 1) {
         return null;
      }

      Cursor cursor = null;

      ArrayList<String> paths;
      try {
         SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
         // When profId is null or empty, the programme filter is dropped and the whole school
         // matches. The user id checked above only gates the call; neither query filters by it.
         // SQLite's LIKE compares ASCII letters case-insensitively, so an ossUrl beginning with
         // "HTTP" also matches.
         if (profId != null && profId.length() != 0) {
            cursor = db.rawQuery("select filepath from yks_video_exam_data where isDeleted=1 and playable = 1 and schoolId=? and profId=? and ossUrl like 'http%' ", new String[]{"" + schoolId, "" + profId});
         } else {
            cursor = db.rawQuery("select filepath from yks_video_exam_data where isDeleted=1 and playable = 1 and schoolId=? and ossUrl like 'http%' ", new String[]{"" + schoolId});
         }

         paths = new ArrayList<>();

         while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows with a null or empty filepath are skipped, so the list can be shorter than the
            // number of matching rows.
            if (path != null && path.length() != 0) {
               paths.add(path);
            }
         }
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

      return paths;
   }

   /**
    * Sets playable = 1 on the current user's rows, matched either by file name or by idStr. The
    * call does nothing when no user is signed in or both keys are empty.
    */
   public static void markPlayable(String idStr, String fileName) {
      try {
         String userId = UserSession.getInstance().getUserId();
         if (userId != null && userId.length() >= 1) {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // the file name takes precedence over the id
            if (fileName != null && fileName.length() > 0) {
               // The early return means idStr is ignored whenever a file name is given, even if no
               // row matches that file name.
               db.execSQL("update yks_video_exam_data set playable = 1 where userId = ? and fileName = ?", new Object[]{userId, fileName});
               return;
            }

            // This branch is reached only when fileName is null or empty. If idStr is empty as
            // well, no update runs.
            if (idStr != null && idStr.length() != 0) {
               db.execSQL("update yks_video_exam_data set playable = 1 where userId = ? and idStr = ?", new Object[]{userId, idStr});
            }
         }
      } catch (Throwable e) {
         // A failed update is reported only through the debug dialog, and the caller gets no
         // signal that the flag was not set.
         if (DebugConfig.enabled) {
            DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
         }
      }
   }
}
