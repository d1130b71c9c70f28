/*
 * Loads the signed-in user's recorded exam videos from the local cache database as
 * ExamVideoRecord2 objects, one per row that is not marked deleted and whose idStr starts with the
 * given prefix, ordered by row id. The static initializer runs FenreZoDao3.createTables once when
 * the class is first used, before any query. queryExamData opens the shared CacheDbHelper
 * database, reads each column by its position in the select list, and closes the cursor in the
 * finally block whether it returns a list or null.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads recorded exam videos from yks_video_exam_data. FenreZoDao3.createTables runs in the
 * static block, so the table exists before the first query.
 */
public class FenreZoDataDao {

    static {
        //创建表
        FenreZoDao3.createTables();
    }

    /**
     * 账号 科目id
     */
    public static List<ExamVideoRecord2> queryExamData(String idStr) {
        // Without a user id the method returns null, not an empty list, so callers must handle
        // null separately from "no videos".
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return null;
        }

        // The reads below use fixed positions in this select list, so adding, removing or
        // reordering a column means shifting every index after it. The like clause makes idStr a
        // prefix match, for example "123" matches "123" and "1234_a"; a null idStr becomes the
        // pattern "null%".
        String sql = "select orgStuUserId,idStr,questionId,fileName,filepath,fileSize,videoDuration," +
                "localPlayable,ossUrl,album,endType,videoStartTime,videoSaveTime,bodyCheckStr,videoCode,master," +
                "fenreZoFlag,waitExamDuration,readyDuration,reviewDuration,showPaperDuration,examPaperUrl,examPaperState,videoStateStr " +
                " from yks_video_exam_data " +
                "where userId=? and idStr like ? and isDeleted!=1 order by id asc";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{userId + "",idStr + "%"});
            List<ExamVideoRecord2> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                long orgStuUserId = cursor.getLong(0);
                String idStrEo = cursor.getString(1);

                String questionId = cursor.getString(2);//题目id

                String fileName = cursor.getString(3);//录像文件名
                String fileEo = cursor.getString(4);//录像文件路径
                long fileSize = cursor.getLong(5);//录像文件大小
                long videoDuration = cursor.getLong(6);//录像文件时长
                int localPlayable = cursor.getInt(7);//可离线播放
                String ossUrl = cursor.getString(8);//oss地址
                int album = cursor.getInt(9);
                int endType = cursor.getInt(10);//结束原因
                String videoStartTime = cursor.getString(11);//考试的开始时间
                String videoSaveTime = cursor.getString(12);//考试的结束时间
                String faceCheckStr = cursor.getString(13);
                String videoCodeEo = cursor.getString(14);
                int masterEo = cursor.getInt(15);

                int fenreZoFlag = cursor.getInt(16);
                // Columns 17 to 20 hold waitExamDuration, readyDuration, reviewDuration and
                // showPaperDuration, in that order, and are assigned to the record below in the
                // same order.
                int millis = cursor.getInt(17);
                int millis1 = cursor.getInt(18);
                int millis2 = cursor.getInt(19);
                int millis3 = cursor.getInt(20);
                String examPaperUrl = cursor.getString(21);
                int examPaperState = cursor.getInt(22);
                String videoStateStr = cursor.getString(23);

                ExamVideoRecord2 examData = new ExamVideoRecord2();
                examData.orgStuUserId = orgStuUserId;
                examData.idStr = idStrEo;
                examData.questionId = questionId;
                examData.filePath = fileEo;
                examData.fileName = fileName;
                examData.fileSize = fileSize;
                examData.videoDuration = videoDuration;
                examData.localPlayable = localPlayable;
                examData.ossUrl = ossUrl;

                examData.album = album;
                examData.videoStartTime = videoStartTime;
                examData.videoEndTime = videoSaveTime;
                examData.videoSaveTime = videoSaveTime;

                examData.endtype = endType;
                examData.videoStateStr = videoStateStr;

                examData.videoCodeStr = videoCodeEo;

                examData.master = masterEo;
                examData.fenreZoFlg = fenreZoFlag;
                examData.waitExamDuration = millis;
                examData.readyDuration = millis1;
                examData.reviewDuration = millis2;
                examData.showPaperDuration = millis3;

                examData.examPdfUrl2 = examPaperUrl;
                examData.examPaperState = examPaperState;

                list.add(examData);
            }
            return list;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showToast("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
