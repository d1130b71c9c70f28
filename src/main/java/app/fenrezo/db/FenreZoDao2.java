/*
 * Keeps a local SQLite record of each recorded exam video in the table named by tableName, opened
 * through the shared CacheDbHelper instance, with one live row per user, idStr and file name.
 * insertFenreZo gathers values from an ExamVideoRecord2, a FenreZoConfig, the user session and
 * ExamBridge. When a live row already exists, it keeps that row's start time, body-check string,
 * screenshot and stored durations, deletes the row and inserts a fresh one; if the table lacks a
 * column it renames the table, recreates it and retries once. The other methods query or patch
 * rows, mostly scoped to the current user id and, for lists, to the role value from getMasterFlag,
 * and they skip rows whose isDeleted is 1. Arguments starting with ".vid_u" are matched against
 * fileName and any other value against filepath; most methods catch database errors, return null
 * or false, and show a dialog only when DebugConfig.enabled is set.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.exam.support.ExamFileUtils;
import app.log2.ExamBridge;
import app.media.MediaFileUtils;
import app.util.StringUtils;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.TxUploadFile;
import cn.seltenix.fenrezo.model.ValueSource;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the static block below runs FenreZoDao3.createTables when the class
 * is first loaded, so every method here runs after that table-creation step. insertFenreZo and a
 * few update methods are synchronized on the class object, which serializes them against each
 * other but not against the unsynchronized methods.
 */
public class FenreZoDao2 {


    /**
     * Table shared by every statement in this class. renameOldTable moves it aside under a derived
     * name, and the static block recreates it under this name.
     */
    public final static String tableName = "yks_video_exam_data";

    /**
     * Select list for the single-row lookups (findByFilepath, findByFileOrPath, findByOssUrl),
     * whose cursors go to FenreZoDao3.fillFenreZo. A column added here must exist in the table, or
     * those queries throw and return null.
     */
    public final static String columns = "fileName,filepath,ossUrl,fileMD5Str,videoDuration,recordPhoto,attestUrlId,videoStateStr,fileSize,album,uploadFailTimes,uploadError,videoStartTime,videoSaveTime,localPlayable,playable,isDeleted,bodyCheckStr,videoCode,subjectRecordId,fenreZoFlag,master,ticketNum,showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode";

    static {

        //显示创建数据库表的脚本
        FenreZoDao3.createTables();
    }

    /**
     * 保存录制的视频信息
     */
    public static synchronized boolean saveFenreZo(final ExamVideoRecord2 model_, final FenreZoConfig config) {
        // Passing true allows insertFenreZo one rename-and-retry if the table turns out to lack a
        // column.
        return insertFenreZo(model_, config, true);
    }

    /**
     * ignoreTableErr is true on the first attempt and false on the retry made from the catch
     * block, so the recursion is at most one level deep. The method returns false without touching
     * the database when the model, its idStr, its file name or the user id is empty, or when an
     * organisation-role user has no orgStuUserId.
     */
    public static synchronized boolean insertFenreZo(final ExamVideoRecord2 model_, final FenreZoConfig config, boolean ignoreTableErr) {
        if (model_ == null) {
            return false;
        }
        // idStr and fn form the row key with userId, both for finding an existing row and for the
        // delete-then-insert below.
        final String idStr = model_.getPaperVideoUrl();
        if (idStr == null || idStr.length() == 0) {
            return false;
        }
        final String fn = model_.getStringValue();
        if (fn == null || fn.length() == 0) {
            return false;
        }


        final Integer endType = model_.getPaperType2();

        // A missing end type is stored as 3.
        final Integer endType2 = endType == null ? 3 : endType;

        String startTime_ = model_.getExamVideoUrl();

        // When the model gives no start time, the current epoch milliseconds are used as text; an
        // existing row's videoStartTime still overrides this further down.
        final String startTime_2 = startTime_ == null || startTime_.length() == 0 ? ("" + System.currentTimeMillis()) : startTime_;

        final String endTime_ = model_.getPaperLabel();
        final String endTime_2 = endTime_ == null || endTime_.length() == 0 ? "" : endTime_;

        final String photoUrls_ = model_.getPhotoUrls();
        final String photoUrls2_ = photoUrls_ == null || photoUrls_.length() == 0 ? "" : photoUrls_;

        final String attestUrlId_ = model_.getAttestUrlId();
        final String attestUrlId2_ = attestUrlId_ == null ? "" : attestUrlId_;

        final String ticketNum_ = config.getTicketNum();
        final String ticketNum2_ = ticketNum_ == null ? "" : ticketNum_;

        //图片认证结果默认0
        final Integer rpAuthResult_ = config.getRpAuthResult();
        final Integer rpAuthResult2_ = rpAuthResult_ == null ? 0 : rpAuthResult_;


        final String ossUrl = model_.getVideoUrl();
        final String ossUrl2 = ossUrl == null ? "" : ossUrl;
        final String filepath = model_.getVideoFileName(); //原完整视频的路径
        // A blank path is rebuilt from the media video directory and the file name. For example,
        // fn "a.mp4" becomes getVideoDirectory() + "/a.mp4".
        final String filepath2 = StringUtils.isBlank(filepath) ? (MediaFileUtils.getVideoDirectory() + "/" + fn) : filepath;


        final String tmpTxFileName = model_.getLocalVideoPath(); //腾讯上传时重命名之后的文件名
        final String tmpTxFileName2 = tmpTxFileName == null ? "" : tmpTxFileName;

        final String bodyCheckStr = model_.getRecordMd5();
        String bodyCheckStr2 = bodyCheckStr == null ? "" : bodyCheckStr;

        final String videoCode_ = model_.getPageId();
        final String videoCode2_ = videoCode_ == null ? "" : videoCode_;

        // Both values come from the ExamBridge singleton at insert time, not from the model or
        // config, and a null becomes "".
        final String kaoShengXM_ = ExamBridge.getInstance().getUploadPath();
        final String kaoShengXM2_ = kaoShengXM_ == null ? "" : kaoShengXM_;
        final String idCardNo_ = ExamBridge.getInstance().getSessionId();
        final String idCardNo2_ = idCardNo_ == null ? "" : idCardNo_;

        // 1 for a normal role and 2 for a slave role; the list queries filter on the same value,
        // so each role only sees the rows it wrote.
        final Integer master = getMasterFlag();

        final Integer demo = config.getDemo();
        Long maxLength = config.getMaxLength();
        // Only a length from 1 to 86400 is kept; a null, zero, negative or larger value such as
        // 90000 is stored as 0.
        if (maxLength == null || maxLength < 1L || maxLength > 86400L) {
            maxLength = 0L;
        }

        Long stuExamTime = config.getStuExamTime();
        // Non-positive or missing exam and end times are both normalised to 0.
        if (stuExamTime == null || stuExamTime < 1L) {
            stuExamTime = 0L;
        }
        Long endTime = model_.getEndTime();
        if (endTime == null || endTime < 1L) {
            endTime = 0L;
        }

        final Integer playState = model_.getPlayState();
        // playState becomes the row's fenreZoFlag. A null gives 1, and the values 1 and 2 decide
        // which stored durations are carried over below.
        final Integer playState2 = playState == null ? 1 : playState;

        final String examPaperUrl = model_.getVideoCodeResult();
        final Integer examCount = model_.getExamCount();
        // examCount is stored as examPaperState and defaults to 2, the same default
        // updateExamPaperState uses for a null state.
        final Integer examCount2 = examCount == null ? 2 : examCount;

        final Long endDuration_ = model_.getEndDuration();
        final Long endDuration2_ = endDuration_ == null || endDuration_ < 1L ? 0L : endDuration_;

        final String questionId_ = config.getQuestionId();
        final String questionId2_ = questionId_ == null ? "" : questionId_;

        final String subjectRecordId_ = config.getSubjectRecordId();
        // An empty subjectRecordId is stored as the text "0", not as "".
        final String subjectRecordId2_ = subjectRecordId_ == null || subjectRecordId_.length() == 0 ? "0" : subjectRecordId_;

        final Long scheduleId_ = config.getScheduleId();
        final Long scheduleId2_ = scheduleId_ == null ? 0L : scheduleId_;

        String uid = UserSession.getInstance().getUserId();
        // Without a logged-in user id the row cannot be scoped, so nothing is written.
        if (uid == null || uid.length() < 1) {
            return false;
        }

        //orgStuUserId
        Long orgStuUserId_ = 0L;
        // For an organisation role, orgStuUserId replaces the default 0. If that role has no id,
        // the method returns false before any database access.
        if (UserSession.getInstance().isOrgFenreZoRole()) {
            orgStuUserId_ = config.getOrgStuUserId();
            if (orgStuUserId_ == null) {
                //如果是机构录制的，则如果没有机构学员id则也不保存本地记录
                return false;
            }

        }

        final String faceImageUrl_ = model_.getShowPaperFaceImageUrl();
        final String faceImageUrl2_ = faceImageUrl_ == null ? "" : faceImageUrl_;
        final Double similarity_ = model_.getShowPaperSimilarity();
        // The four show-paper values get the same defaults ("" and 0) that updateShowPaper uses.
        final Double similarity2_ = similarity_ == null ? 0d : similarity_;
        final String barCordImageUrl_ = model_.getShowPaperBarCordImageUrl();
        final String barCordImageUrl2_ = barCordImageUrl_ == null ? "" : barCordImageUrl_;
        final String barCode_ = model_.getShowPaperBarCode();
        final String barCode2_ = barCode_ == null ? "" : barCode_;

        final Integer simulationType = config.getSimulationType();
        final Integer simulationType2 = simulationType == null ? 0 : simulationType;

        Cursor ct = null;
        try {
            // Everything from here on is inside the try, so any database failure, including a
            // missing column, reaches the retry logic in the catch block.
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase custDB = sqLiteOpenHelper.getWritableDatabase();

            int waitExamDuration = 0;
            int readyDuration = 0;
            int reviewDuration = 0;
            // For flag 2 the three exam durations written earlier by updateExamDuration are read
            // back, so that replacing the row keeps them. queryExamDurations returns them in
            // videoDisplayStatus, ownerFlag and uploadFlag.
            if (playState2.intValue() == 2) {
                //取已保存的候考、实操、阅卷时长
                ExamVideoRecord2 examVideoRecord2 = queryExamDurations(idStr, fn, playState2);
                if (examVideoRecord2 != null) {
                    waitExamDuration = examVideoRecord2.getVideoDisplayStatus();
                    readyDuration = examVideoRecord2.getOwnerFlag();
                    reviewDuration = examVideoRecord2.getUploadFlag();
                }
            }

            int showPaperDuration = 0;
            // For flag 1 the show-paper duration written by updateShowPaperDuration is read back
            // through recordCount. For any other flag all four durations are stored as 0.
            if (playState2.intValue() == 1) {
                //取已保存的展示试卷时长
                ExamVideoRecord2 examVideoRecord2 = queryShowPaperDuration(idStr, fn, playState2);
                if (examVideoRecord2 != null) {
                    showPaperDuration = examVideoRecord2.getRecordCount();
                }
            }


            // This uses the same where clause as the delete below, so whatever this finds is
            // exactly what gets removed. Rows marked isDeleted 2 count as live here too.
            ct = custDB.rawQuery("select * from " + tableName + " where userId=? and idStr=? and fileName=? and isDeleted!=1",
                    new String[]{uid + "", idStr, fn});

            String startTime_3 = startTime_2;
            String scStr = null;
            // Only the first matching row is read. An existing row keeps its first recorded start
            // time, so saving the same recording again does not move its start.
            if (ct.moveToNext()) {
                //存在时要保存原始的开始时间。并且保留之前的屏幕录制数据
                startTime_3 = CursorUtils.getStringColumn(ct, "videoStartTime");
                if (startTime_3 == null || startTime_3.length() <= 0) {
                    startTime_3 = startTime_2;
                }

                final String bodyCheckStr_ = CursorUtils.getStringColumn(ct, "bodyCheckStr");
                // A new non-blank body-check string wins; otherwise the stored one is kept, so a
                // later save without it does not wipe it.
                if (StringUtils.isBlank(bodyCheckStr2)) {
                    bodyCheckStr2 = bodyCheckStr_;
                }

                // showPaperScreenShot is only ever copied forward from an earlier row and is null
                // for a brand-new one.
                scStr = CursorUtils.getStringColumn(ct, "showPaperScreenShot");
            }

            String sql2 = "delete from " + tableName + " where userId=? and idStr=? and fileName=? and isDeleted!=1";
            // The update is done as delete then insert, so the row gets a new id and any columns
            // not listed in the insert fall back to their table defaults.
            custDB.execSQL(sql2, new Object[]{uid, idStr, fn});

            // Placeholder groups mirror the column groups line for line. The five literal zeros
            // set uploadFlag, uploadFailTimes, videoLogSubmitFlag, uploadLogSubmitFlag and
            // isDeleted, so each saved row starts as not uploaded and not deleted. Adding a column
            // means adding a "?" here and an argument at the same position in the array below.
            String sql3 = "insert into " + tableName + " ("
                    + "userId,orgStuUserId,idCardNo,kaoShengXM"
                    + ",ticketNum"
                    + ",idStr,fileName,filepath,tmpTxFileName,fileSize,videoDuration,endType,fileMD5Str,localPlayable,playable,album,ossUrl,videoCode,recordPhoto,videoStateStr,attestUrlId,bodyCheckStr,screenshots,maxLength,stuExamTime,master"
                    + ",demo,simulationType,subjectRecordId"
                    + ",battery,storageSize,memorySize,headset"
                    + ",schoolId,profId,esId,scheduleId,examId,schoolName,profName,esName,examName,questionId,videoStartTime,videoSaveTime,videoSaveDuration,waitExamDuration,readyDuration,reviewDuration,showPaperDuration"
                    + ",fenreZoFlag,rpAuthResult,rpFailTimes,examPaperUrl,examPaperState,showPaperScreenShot,uploadFlag,uploadFailTimes,videoLogSubmitFlag,uploadLogSubmitFlag,isDeleted"
                    + ",showPaperFaceImageUrl,showPaperSimilarity,showPaperBarCordImageUrl,showPaperBarCode"
                    + ")values("
                    + "?,?,?,?"
                    + ",?"
                    + ",?,?,?,?,?,?,?,?,?,?"
                    + ",?,?,?,?,?,?,?,?,?,?"
                    + ",?"
                    + ",?,?,?"
                    + ",?,?,?,?"
                    + ",?,?,?,?,?,?,?,?,?,?"
                    + ",?,?,?,?,?,?,?"
                    + ",?,?,?,?,?,?"
                    + ",0,0,0,0,0"
                    + ",?,?,?,?"
                    + ");";

            // Arguments follow the column order. The less obvious pairs are: getBoxedLongValue to
            // fileSize, getLongValue to videoDuration, getPaperCode to fileMD5Str, getPaperName to
            // album, and getPaperStatusFlag, getPaperDuration, endDuration and getVideoFlag to
            // battery, storageSize, memorySize and headset. getPaperLabel goes to videoSaveTime,
            // getEndTime to videoSaveDuration, playState to fenreZoFlag and examCount to
            // examPaperState.
            custDB.execSQL(sql3, new Object[]{uid, orgStuUserId_, idCardNo2_, kaoShengXM2_, ticketNum2_
                    , idStr, fn, filepath2, tmpTxFileName2, model_.getBoxedLongValue(), Long.valueOf(model_.getLongValue()), endType2, model_.getPaperCode(), model_.getIntegerValue(), 0, model_.getPaperName()
                    , ossUrl2, videoCode2_, photoUrls2_, "", attestUrlId2_, bodyCheckStr2, 0, maxLength, stuExamTime, master
                    , demo, simulationType2, subjectRecordId2_
                    , model_.getPaperStatusFlag(), model_.getPaperDuration(), endDuration2_, model_.getVideoFlag()
                    , config.getSchoolId(), config.getProfId(), config.getEsId(), scheduleId2_, config.getExamId(), config.getSchoolName(), config.getProfName(), config.getEsName(), config.getExamName(), questionId2_, startTime_3, endTime_2, endTime, waitExamDuration, readyDuration, reviewDuration, showPaperDuration
                    , playState2, rpAuthResult2_, config.getRpFailTimes(), examPaperUrl, examCount2, scStr
                    , faceImageUrl2_, similarity2_, barCordImageUrl2_, barCode2_
            });
            ct.close();
            return true;
        } catch (Throwable error) {
            String errMgs = error.getMessage();
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + errMgs);
            } else if (errMgs != null && (errMgs.contains(" has no column named ") || errMgs.contains("no such column:")) && ignoreTableErr) {
                //说明表格存在问题，需要重命名原始表格，然后新建表格，并重新插入数据（只重试一次）
                renameOldTable();
                // The retry runs with ignoreTableErr false into the freshly created table. If it
                // succeeds, no error is logged; if it fails, its own failure is logged and this
                // call also falls through and logs the first error. In debug builds the dialog is
                // shown instead and no retry happens.
                if (insertFenreZo(model_, config, false)) {
                    return true;
                }
            }
            // Failures are logged together with the config, and the log files for this model are
            // exported before false is returned.
            ErrorLogger.logError("录制insert异常:" + errMgs, config);
            ExamFileUtils.exportLogFiles(model_, config);

            return false;
        } finally {
            if (ct != null) {
                ct.close();
            }
        }

    }

    /**
     * Maps the cursor's current row into a new model without computing an MD5; readFenreZoWith is
     * the variant that takes an existing model and the MD5 flag.
     */
    public static ExamVideoRecord2 readFenreZo(String idStr_, Cursor ct) {
        return FenreZoDao3.fillFenreZo(false, new ExamVideoRecord2(), idStr_, ct);
    }

    /**
     * playState filters on fenreZoFlag, so only rows of that kind contribute durations. The oldest
     * matching live row is used. The result is null for a blank idStr, for no match or on error.
     */
    public static ExamVideoRecord2 queryExamDurations(String idStr_, String fileName_, int playState) {

        if (StringUtils.isBlank(idStr_)) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        Cursor ct = null;

        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            ct = db.rawQuery("select waitExamDuration,readyDuration,reviewDuration from " + tableName + " where userId = ? and idStr = ? and fileName = ? and isDeleted != 1 and fenreZoFlag = ? order by id asc",
                    new String[]{uid + "", idStr_, fileName_ + "", playState + ""});
            if (ct.moveToNext()) {
                int waitExamDuration = ct.getInt(0);
                int readyDuration = ct.getInt(1);
                int reviewDuration = ct.getInt(2);
                // The three durations are packed into unrelated model fields (videoDisplayStatus,
                // ownerFlag, uploadFlag); insertFenreZo reads them back from those same fields.
                ExamVideoRecord2 model = new ExamVideoRecord2();
                model.setPaperVideoUrl(idStr_);
                model.setVideoPath(fileName_);
                model.setVideoDisplayStatus(waitExamDuration);
                model.setOwnerFlag(readyDuration);
                model.setUploadFlag(reviewDuration);
                return model;
            }
            return null;
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as queryExamDurations, but it reads only showPaperDuration and returns it in
     * recordCount. It catches Exception rather than Throwable.
     */
    public static ExamVideoRecord2 queryShowPaperDuration(String idStr_, String fileName_, int playState) {

        if (StringUtils.isBlank(idStr_)) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        Cursor ct = null;

        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            ct = db.rawQuery("select showPaperDuration from " + tableName + " where userId = ? and idStr = ? and fileName = ? and isDeleted != 1 and fenreZoFlag = ? order by id asc",
                    new String[]{uid + "", idStr_, fileName_ + "", playState + ""});
            if (ct.moveToNext()) {
                int showPaperDuration = ct.getInt(0);
                ExamVideoRecord2 model = new ExamVideoRecord2();
                model.setPaperVideoUrl(idStr_);
                model.setVideoPath(fileName_);
                model.setRecordCount(showPaperDuration);
                return model;
            }
            return null;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 查询已录制的示例视频文件列表。(主机端)
     */
    public static List<ExamVideoRecord2> listDemoFiles() {
        // Returns the idStr and filepath of the current user's demo rows (demo 2) recorded in the
        // master role, shorter than 600 in videoDuration units, with no stored MD5. The result is
        // an empty list when nothing matches and null on error.
        String uid = UserSession.getInstance().getUserId();
        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();
            String sql = "select idStr,filepath  from " + tableName + " where demo = 2 and master = 1 and videoDuration < 600 and fileMD5Str is null and userId=? order by id asc";
            ct = db.rawQuery(sql, new String[]{uid + ""});
            List<ExamVideoRecord2> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String videoCode = ct.getString(0);
                String filepath = ct.getString(1);

                ExamVideoRecord2 model = new ExamVideoRecord2();
                // idStr travels in paperVideoUrl and the path in videoFileName, the same fields
                // insertFenreZo reads those values from.
                model.setPaperVideoUrl(videoCode);
                model.setVideoFileName(filepath);
                list.add(model);
            }
            return list;
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 修改录制时文件的md5值。
     */
    public static void updateFileMd5(String idStr_, String fileName_, String fileMD5Str_) {
        // All three arguments and the user id must be non-empty, otherwise nothing is updated.
        if (idStr_ == null || idStr_.length() == 0) {
            return;
        }
        if (fileName_ == null || fileName_.length() == 0) {
            return;
        }
        if (fileMD5Str_ == null || fileMD5Str_.length() == 0) {
            return;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }

        // A name starting with ".vid_u" is a bare file name and is matched against fileName;
        // anything else is treated as a path and matched against filepath. The same split is used
        // by updateRecordPhoto, deleteFile, findByFilepath, findByFileOrPath and findRecordPhoto.
        if (fileName_.startsWith(".vid_u")) {
            // 按文件名修改
            String sql = "update " + tableName + " set fileMD5Str=? where userId=? and idStr=? and fileName = ? and isDeleted!=1 ";

            FenreZoDao3.executeSql(sql, new Object[]{fileMD5Str_, uid, idStr_, fileName_});
        } else {
            // 按文件路径修改
            String sql = "update " + tableName + " set fileMD5Str=? where userId=? and idStr=? and filepath = ? and isDeleted!=1 ";

            FenreZoDao3.executeSql(sql, new Object[]{fileMD5Str_, uid, idStr_, fileName_});
        }
    }

    /**
     * Called from insertFenreZo when a statement names a column the table lacks. The old table is
     * moved aside, not dropped, so its rows stay in the database under the renamed table.
     */
    public static void renameOldTable() {
        SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
        try {
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            // The rename target is fixed first. If a table with that name already exists, the
            // table is renamed to a name with the current time appended instead.
            try {
                db.execSQL("alter table " + tableName + " rename to " + tableName + "2022");
            } catch (Throwable renameError) {
                renameError.printStackTrace();
                db.execSQL("alter table " + tableName + " rename to " + tableName + "2022_" + System.currentTimeMillis());
            }
        } catch (Throwable error) {
            // A failure of both renames is only printed. createTables still runs, and if the old
            // table is still in place the caller's retry will likely fail again and return false.
            error.printStackTrace();
        }

        //重新显示创建表的脚本
        FenreZoDao3.createTables();
    }


    /**
     * With appendPhoto the new URL is added to the semicolon-separated list already stored for the
     * file. Both the file name and the URL must be non-empty, and the user id is checked only
     * after the append step.
     */
    public static void updateRecordPhoto(String filename_, String photoUrl_, String attestUrlId_, boolean appendPhoto) {
        if (filename_ == null || filename_.length() == 0) {
            return;
        }
        if (photoUrl_ == null || photoUrl_.length() == 0) {
            return;
        }

        if (appendPhoto) {

            //是需要拼上已有的地址的
            String oldPhotoUrl = findRecordPhoto(filename_);
            // findRecordPhoto returns the value from the newest matching live row, or null.
            Log.d("视频截图提交", "查询的已有的图片地址是：" + oldPhotoUrl);

            if (!StringUtils.isBlank(oldPhotoUrl)) {
                // This is a plain substring test. For example, with a stored value of
                // "a.jpg;b.jpg", the new URL "b.jpg" leaves the row unchanged, and so would any
                // URL contained inside an existing one.
                if (oldPhotoUrl.contains(photoUrl_)) {
                    //已经包含了的也不要重复更新
                    return;
                }
                // Example: a stored "a.jpg" with a new "c.jpg" gives "a.jpg;c.jpg".
                photoUrl_ = oldPhotoUrl + ";" + photoUrl_;
            }
        }

        Log.d("视频截图提交", "最终要更新上去的地址是：" + photoUrl_);

        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }

        String condition = null;
        // The condition fragment is spliced into both statements below; its single "?" is bound to
        // filename_ as the last argument.
        if (filename_.startsWith(".vid_u")) {
            // 按文件名修改
            condition = " and fileName = ? ";

        } else {
            // 按文件路径修改
            condition = " and filepath = ? ";
        }
        // attestUrlID is only overwritten when a non-empty id is given, so a photo-only update
        // keeps the stored one.
        if (attestUrlId_ != null && attestUrlId_.length() != 0) {
            String sql = "update " + tableName + " set recordPhoto = ?,attestUrlID=? where userId=? " + condition + " and isDeleted!=1 ";

            FenreZoDao3.executeSql(sql, new Object[]{photoUrl_, attestUrlId_, uid, filename_});
        } else {
            String sql = "update " + tableName + " set recordPhoto = ? where userId=? " + condition + " and isDeleted!=1 ";

            FenreZoDao3.executeSql(sql, new Object[]{photoUrl_, uid, filename_});
        }
    }


    /**
     * Soft delete: rows are only marked isDeleted 1, never removed, so they drop out of every
     * query here that filters isDeleted != 1.
     */
    public static void deleteFile(String filename_) {
        if (filename_ == null || filename_.length() == 0) {
            return;
        }

        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }
        // Every row of the user with that name or path is marked, whatever its idStr.
        if (filename_.startsWith(".vid_u")) {
            // 按文件名删除
            String sql = "update " + tableName + " set isDeleted=1 where userId=? and fileName = ? ";

            FenreZoDao3.executeSql(sql, new Object[]{uid, filename_});
        } else {
            // 按文件路径删除
            String sql = "update " + tableName + " set isDeleted=1 where userId=? and filepath = ? ";

            FenreZoDao3.executeSql(sql, new Object[]{uid, filename_});
        }
    }

    /**
     * 根据id和videoCode删除视频记录
     */
    public static void deleteByIdAndCode(String id_, String videoCode_) {
        // Soft-deletes by idStr. Without a video code every row of that idStr is marked; with one,
        // only the rows carrying that code are marked.
        if (id_ == null || id_.length() == 0) {
            return;
        }

        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }
        if (videoCode_ == null || videoCode_.length() == 0) {
            String sql = "update " + tableName + " set isDeleted=1 where userId=? and idStr = ? ";

            FenreZoDao3.executeSql(sql, new Object[]{uid, id_});
        } else {
            String sql = "update " + tableName + " set isDeleted=1 where userId=? and idStr = ? and videoCode = ?";

            FenreZoDao3.executeSql(sql, new Object[]{uid, id_, videoCode_});
        }
    }

    /**
     * 设置删除标记，非1的值都按2保存；有文件名时按文件名，否则按id。
     */
    public static boolean markDeleted(String idStr_, String fileName_, Integer deleted_) {
        // At least one of idStr or file name is required. When both are given, the file name wins
        // and idStr is ignored.
        if ((idStr_ == null || idStr_.length() == 0) && (fileName_ == null || fileName_.length() == 0)) {
            return false;
        }
        if (deleted_ == null) {
            return false;
        }
        // Example: passing 0 or 5 stores 2. Since most queries exclude only isDeleted 1, rows
        // marked 2 stay visible to them.
        if (deleted_.intValue() != 1) {
            deleted_ = 2;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return false;
        }
        if (fileName_ != null && fileName_.length() != 0) {
            String sql = "update " + tableName + " set isDeleted=? where userId=? and fileName = ? ";

            return FenreZoDao3.executeSql(sql, new Object[]{deleted_, uid, fileName_});
        }
        String sql = "update " + tableName + " set isDeleted=? where userId=? and idStr = ? ";

        return FenreZoDao3.executeSql(sql, new Object[]{deleted_, uid, idStr_});
    }

    /**
     * Thin pass-through to FenreZoDao3.executeSql, for callers that only know this class.
     */
    public static boolean executeSql(String sql_, Object[] args_) {
        return FenreZoDao3.executeSql(sql_, args_);
    }

    /**
     * Runs a statement with no bind values and returns true on success. A failure returns false
     * and shows a dialog in debug builds; it catches Exception only.
     */
    public static boolean execSql(String sql_) {

        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            db.execSQL(sql_, new Object[0]);
            return true;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            return false;
        }
    }

    /**
     * Finds the oldest live row for a file whose ossUrl begins with "http", that is, one that
     * already has a remote address.
     */
    public static ExamVideoRecord2 findByFilepath(String filepath_) {
        if (filepath_ == null || filepath_.length() == 0) {
            return null;
        }

        String uid = UserSession.getInstance().getUserId();

        // This still reads the static column list: the local variable columns declared on the next
        // line shadows the field only from its declaration onward.
        String sql = "select " + columns;


        // From here on, columns holds the where fragment for the path or name match.
        String columns = " and filepath = ? ";
        if (filepath_.startsWith(".vid_u")) {
            //传过来的是文件名
            columns = " and fileName = ? ";
        }

        sql += (" from " + tableName + " " + " where userId=? "
                + columns
                + " and isDeleted!=1 and ossUrl like 'http%' order by id asc");
        // idStr is passed as null here, so the model is filled without a known idStr.
        return queryFenreZo(null, sql, uid + "", filepath_);
    }

    /**
     * Unlike findByFilepath, this requires the idStr as well, does not require an ossUrl, and
     * takes only the first row by id.
     */
    public static ExamVideoRecord2 findByFileOrPath(String mainId_, String filepath_) {
        if (mainId_ == null || mainId_.length() == 0) {
            return null;
        }
        if (filepath_ == null || filepath_.length() == 0) {
            return null;
        }

        String uid = UserSession.getInstance().getUserId();

        String sql = "select " + columns + " from " + tableName + " where userId=? and idStr=? and filepath=? and isDeleted!=1  order by id asc limit 1";
        if (filepath_.startsWith(".vid_u")) {
            //传过来的是文件名
            sql = "select " + columns + " from " + tableName + " where userId=? and idStr=? and fileName=? and isDeleted!=1  order by id asc limit 1";
        }
        // mainId_ is passed twice: once as the idStr handed to the row reader, and once as the
        // second bind value.
        return queryFenreZo(mainId_, sql, uid + "", mainId_, filepath_);
    }

    /**
     * 根据api返回的地址获取原始的视频信息。
     */
    public static ExamVideoRecord2 findByOssUrl(String url) {
        // Finds the oldest live, uploaded row (uploadFlag 1) of the current user whose ossUrl
        // equals the given address.
        String uid = UserSession.getInstance().getUserId();

        String sql = "select " + columns;

        sql += (" from " + tableName + " " + " where userId=? and uploadFlag=1 and isDeleted!=1 and ossUrl=? order by id asc limit 1 ");
        return queryFenreZo(null, sql, uid + "", url);
    }

    /**
     * The varargs are the bind values in order, despite the name uid_. Only the first row is read:
     * the loop body returns on its first pass. The result is null when nothing matches or the
     * query throws.
     */
    public static ExamVideoRecord2 queryFenreZo(String idStr_, String sql_, String... uid_) {

        Cursor ct = null;
        try {
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

            ct = db.rawQuery(sql_, uid_);
            while (ct.moveToNext()) {
                ExamVideoRecord2 model = readFenreZo(idStr_, ct);
                return model;
            }
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * Fills the caller's model from the cursor's current row; computeMD5 is handed to
     * FenreZoDao3.fillFenreZo unchanged.
     */
    public static ExamVideoRecord2 readFenreZoWith(final boolean computeMD5, final ExamVideoRecord2 model, String idStr_, Cursor ct) {
        return FenreZoDao3.fillFenreZo(computeMD5, model, idStr_, ct);
    }

    /**
     * 查询已录制的视频文件列表。
     */
    public static List<TxUploadFile> queryUploadList(String idStr_, String videoCode_) {
        // Returns the stored path and the renamed upload file name of every matching live row for
        // the current role. The result is an empty list when none match, and null for an empty
        // idStr, a missing user or an error.
        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }
        final Integer master = getMasterFlag();
        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();
            // qs holds the shared select part; the where part and its bind keys are chosen below.
            String qs = "select filepath,tmpTxFileName from " + tableName + " ", sql = "";
            String[] keys = new String[0];
            // Without a video code the list is limited to fenreZoFlag 1. With a video code, rows
            // of any flag that match that code are returned.
            if (videoCode_ == null || videoCode_.length() == 0) {
                sql = qs + "where userId=?  and idStr=? and master=? and fenreZoFlag=1 and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, master + ""};
            } else {
                sql = qs + "where userId=?  and idStr = ? and videoCode=? and master=? and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, videoCode_, master + ""};
            }
            // Bind keys must stay in the order of the "?" in the chosen statement: user, idStr, an
            // optional videoCode, then master.
            ct = db.rawQuery(sql, keys);
            List<TxUploadFile> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String filepath = ct.getString(0);
                String tmpTxFileName = ct.getString(1);

                TxUploadFile model = new TxUploadFile();
                model.setFilepath(filepath);
                model.setTmpTxFileName(tmpTxFileName);
                list.add(model);
            }
            return list;
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 查询已录制的原始视频文件列表。
     */
    public static List<ExamVideoRecord2> queryFileList(String idStr_, String videoCode_) {
        // Lists file name and path for an idStr in the current role. Unlike queryUploadList, it
        // filters on neither isDeleted nor fenreZoFlag, so soft-deleted rows and rows of every
        // flag are returned.
        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }
        final Integer master = getMasterFlag();
        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();
            String qs = "select fileName,filepath  from " + tableName + " ", sql = "";
            String[] keys = new String[0];
            // An empty video code drops the videoCode condition and its bind key, so every row of
            // the idStr is listed.
            if (videoCode_ == null || videoCode_.length() == 0) {
                sql = qs + "where userId=? and idStr = ? and master=? order by id asc";
                keys = new String[]{uid + "", idStr_, master + ""};
            } else {
                sql = qs + "where userId=? and idStr = ? and videoCode=? and master=? order by id asc";
                keys = new String[]{uid + "", idStr_, videoCode_, master + ""};
            }
            ct = db.rawQuery(sql, keys);
            List<ExamVideoRecord2> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String fileName = ct.getString(0);
                String filepath = ct.getString(1);

                ExamVideoRecord2 model = new ExamVideoRecord2();
                model.setVideoPath(fileName);
                model.setVideoFileName(filepath);
                model.setPaperVideoUrl(idStr_);
                // Each model gets the videoCode argument as given, which is null or "" when the
                // query was not filtered by code.
                model.setPageId(videoCode_);
                list.add(model);
            }
            return list;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * fileName picks the column returned: true gives the fileName values, false gives filepath
     * values. The filtering matches queryUploadList.
     */
    public static List<String> queryFileNames(String idStr_, String videoCode_, boolean fileName) {
        //查询的是文件名还是文件路径
        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }
        final Integer master = getMasterFlag();
        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            String column = "select filepath";
            if (fileName) {
                column = "select fileName";
            }
            String qs = column + " from " + tableName + " where userId=? ", sql = "";
            String[] keys = new String[0];
            // Without a video code only fenreZoFlag 1 rows are listed; with one, rows of any flag
            // for that code are listed.
            if (videoCode_ == null || videoCode_.length() == 0) {
                sql = qs + " and idStr=? and master=? and fenreZoFlag=1 and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, master + ""};
            } else {
                sql = qs + " and idStr = ? and videoCode=? and master=? and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, videoCode_, master + ""};
            }
            ct = db.rawQuery(sql, keys);
            List<String> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String filePath = ct.getString(0);

                list.add(filePath);
            }
            return list;
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * A fenreZoFlag of 0 means no flag filter; any other value must match exactly. Rows are
     * limited to the current role and to live rows.
     */
    public static List<String> queryFileNamesByFlag(String idStr_, int fenreZoFlag) {
        //查询的是文件名
        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }
        final Integer master = getMasterFlag();
        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();


            String sql = "select fileName ", sql3 = "";
            String[] keys = new String[0];
            if (fenreZoFlag == 0) {
                sql3 = " from " + tableName + " where userId=? and idStr = ? and master=? and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, master + ""};
            } else {
                sql3 = " from " + tableName + " where userId=? and idStr = ? and master=? and fenreZoFlag=? and isDeleted!=1 order by id asc";
                keys = new String[]{uid + "", idStr_, master + "", fenreZoFlag + ""};
            }
            ct = db.rawQuery(sql + sql3, keys);
            List<String> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String filePath = ct.getString(0);

                // Null names and names shorter than five characters are skipped. For example,
                // "a.mp4" (length 5) is kept and "x.mp" is dropped.
                if (filePath != null && filePath.length() >= 5) {

                    list.add(filePath);
                }
            }
            return list;
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * Loads every live row of an idStr for the current role with the columns needed to rebuild
     * models, oldest first. The result is an empty list when none match and null on bad input or
     * error.
     */
    public static List<ExamVideoRecord2> queryAllByIdStr(String idStr_) {

        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }

        final Integer master = getMasterFlag();
        String sql = "select idStr,subjectRecordId,questionId,fileName,filepath,tmpTxFileName,fileSize,videoDuration,localPlayable,ossUrl,album,endType,videoStartTime,videoSaveTime,videoCode,master,fenreZoFlag,waitExamDuration,readyDuration,reviewDuration,showPaperDuration,examPaperUrl,examPaperState " +
                " from " + tableName + " where userId=? and idStr = ? and master=? and isDeleted!=1 order by id asc";
        String[] keys = new String[]{uid + "", idStr_, master + ""};

        Cursor ct = null;
        try {
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

            ct = db.rawQuery(sql, keys);
            List<ExamVideoRecord2> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String idStr = ct.getString(0);
                // subjectRecordId is read with getLong, so a stored text such as "0" comes back as
                // 0 and is kept in the model's startTime field.
                Long subjectRecordId = ct.getLong(1);
                String questionId = ct.getString(2);
                String fileName = ct.getString(3);
                String filepath = ct.getString(4);
                String tmpTxFileName = ct.getString(5);
                long fileSize = ct.getLong(6);
                long videoDuration = ct.getLong(7);
                int localPlayable = ct.getInt(8);
                String ossUrl = ct.getString(9);
                int album = ct.getInt(10);
                int type = ct.getInt(11);
                String startTime = ct.getString(12);
                String endTime = ct.getString(13);
                String videoCode = ct.getString(14);
                int readyState = ct.getInt(15);
                int playState = ct.getInt(16);
                int videoDisplayStatus = ct.getInt(17);
                int ownerFlag = ct.getInt(18);
                int uploadFlag = ct.getInt(19);
                int showPaperDuration = ct.getInt(20);
                String examPaperUrl = ct.getString(21);
                int examPaperState = ct.getInt(22);

                ExamVideoRecord2 model = new ExamVideoRecord2();
                model.setPaperVideoUrl(idStr);

                // The setters below reuse model fields for other columns, following the same
                // mapping insertFenreZo uses when it writes them. For example, fenreZoFlag goes to
                // playState, the three exam durations go to videoDisplayStatus, ownerFlag and
                // uploadFlag, and examPaperState goes to examCount.
                model.setStartTime(subjectRecordId);
                model.setPlayUrl(questionId);
                model.setVideoPath(fileName);
                model.setPaperType2(type);
                model.setExamVideoUrl(startTime);
                // videoSaveTime is copied into both paperLabel and paperNo.
                model.setPaperLabel(endTime);
                model.setPaperNo(endTime);
                // An empty ossUrl leaves the model's videoUrl untouched instead of setting "".
                if (ossUrl != null && ossUrl.length() > 0) {
                    model.setVideoUrl(ossUrl);
                }

                model.setRecordId(fileSize);
                model.setDuration(videoDuration);
                model.setPlayType(localPlayable);
                model.setVideoFileName(filepath);
                model.setLocalVideoPath(tmpTxFileName);
                model.setUploadState(album);
                model.setPageId(videoCode);

                model.setReadyState(readyState);

                model.setPlayState(playState);
                model.setVideoDisplayStatus(videoDisplayStatus);
                model.setOwnerFlag(ownerFlag);
                model.setUploadFlag(uploadFlag);
                model.setRecordCount(showPaperDuration);
                model.setVideoCodeResult(examPaperUrl);
                model.setExamCount(examPaperState);

                list.add(model);
            }
            return list;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 按文件名前缀（去掉扩展名和"_sub"之后的部分）查找实操分段文件中文件名最大的一个。
     */
    public static String findLastSubFileName(String idStr_, String videoCode_, String fileName_) {
        // Example: "exam_sub3.mp4" loses its extension to give "exam_sub3", then everything from
        // "_sub" on to give "exam", and the query uses the pattern "exam%". A name whose only dot
        // is at index 0, such as ".vid_u1", keeps its full text as the prefix.
        String prefix = fileName_;
        Cursor ct = null;
        if (idStr_ == null || idStr_.length() == 0 || fileName_ == null) {
            return null;
        }
        // lastIndexOf returns -1 when there is no dot and 0 for a leading dot; neither passes the
        // > 0 test, so the extension is removed only when a dot follows at least one character.
        int lastIndexOf = fileName_.lastIndexOf(".");
        if (lastIndexOf > 0) {
            prefix = fileName_.substring(0, lastIndexOf);
        }
        if (prefix.contains("_sub")) {
            prefix = prefix.substring(0, prefix.indexOf("_sub"));
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return null;
        }
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();
            if (videoCode_ != null && videoCode_.length() != 0) {
                // Sorting is by name length and then by text, so "a_sub10.mp4" comes before
                // "a_sub9.mp4". Only master rows with fenreZoFlag 2 are searched.
                ct = db.rawQuery("select fileName from " + tableName + " where userId=? and idStr = ? and videoCode=? and fenreZoFlag=? and fileName like ?  and master=1 and isDeleted!=1 order by length(fileName) desc, fileName desc",
                        new String[]{uid + "", idStr_, videoCode_, "2", prefix + "%"});
            } else {
                ct = db.rawQuery("select fileName from " + tableName + " where userId=? and idStr = ? and fenreZoFlag=? and fileName like ?  and master=1 and isDeleted!=1 order by length(fileName) desc, fileName desc",
                        new String[]{uid + "", idStr_, "2", prefix + "%"});
            }
            // Only the first row is read: the longest and then highest name among the matches, or
            // null when none match.
            if (ct.moveToNext()) {
                return ct.getString(0);
            }
            return null;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 查询指定日程的所有文件
     */
    public static List<String> listFileNamesBySchedule(String scheduleIds) {
        //查询的是文件名
        String uid = UserSession.getInstance().getUserId();
        // Returns the fileName of every live row with simulationType 1 for the given schedule ids,
        // as an empty list when none match. It returns null for a missing user, an empty or
        // rejected id string, or an error.
        if (uid == null || uid.length() < 1) {
            return null;
        }
        if (scheduleIds == null || scheduleIds.length() == 0) {
            return null;
        }
        // Only strings that pass isDigitsOrComma reach the query; that matters because a multi-id
        // string is written straight into the statement text.
        if (!StringUtils.isDigitsOrComma(scheduleIds)) {
            //字符串中包括不是数字和逗号，则校验不通过
            return null;
        }
        String sql = "";
        String[] keys = new String[0];
        // Example: "12,15" becomes "scheduleId in (12,15)", with only the user id bound.
        if (scheduleIds.contains(",")) {
            sql = "select fileName  from " + tableName + " where userId=? and scheduleId in (" + scheduleIds + ") and simulationType = 1 and isDeleted != 1 order by id asc";
            keys = new String[]{uid + ""};
        } else {
            //说明只有1个
            sql = "select fileName  from " + tableName + " where userId=? and scheduleId = ? and simulationType = 1 and isDeleted != 1 order by id asc";
            // A single id such as "12" is bound as a parameter instead of being written into the
            // text.
            keys = new String[]{uid + "", scheduleIds};
        }


        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            ct = db.rawQuery(sql, keys);
            List<String> list = new ArrayList<>();
            while (ct.moveToNext()) {
                String filePath = ct.getString(0);

                list.add(filePath);
            }
            return list;
        } catch (Exception error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * Read on every call from the session, so the value follows the current role.
     */
    public static Integer getMasterFlag() {
        final boolean isSlave = UserSession.getInstance().isSlaveRole();
        // These are the values insertFenreZo stores in the master column and the role-scoped
        // queries filter on.
        final Integer master = isSlave ? 2 : 1;
        return master;
    }

    /**
     * The argument is a file name or a path, chosen by the ".vid_u" rule, despite its name. The
     * result is null for an empty argument, no match or an error; errors are only printed, never
     * shown in a dialog.
     */
    public static String findRecordPhoto(String videoCode_) {

        Cursor ct = null;
        try {
            if (videoCode_ == null || videoCode_.length() == 0) {
                return null;
            }
            String uid = UserSession.getInstance().getUserId();


            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            String sql = "select recordPhoto ";

            String columns = " from " + tableName + " where userId=? and filepath = ? and isDeleted!=1  order by id asc";
            if (videoCode_.startsWith(".vid_u")) {
                columns = " from " + tableName + " where userId=? and fileName = ? and isDeleted!=1  order by id asc";
            }

            sql += columns;

            ct = db.rawQuery(sql, new String[]{uid + "", videoCode_});
            List<String> list = new ArrayList<>();
            String recordPhoto = null;
            // Each pass overwrites recordPhoto, so with ascending id order the value from the
            // newest matching row is returned.
            while (ct.moveToNext()) {
                recordPhoto = ct.getString(0);

            }
            return recordPhoto;
        } catch (Exception error) {

            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * Sums videoDuration over all live rows of the idStr for the current user. An aggregate
     * without group by yields a single row, so the loop returns on its first pass; null comes back
     * only for an empty idStr or an error.
     */
    public static Long sumVideoDuration(String idStr_) {
        if (idStr_ == null || idStr_.length() == 0) {
            return null;
        }
        String uid = UserSession.getInstance().getUserId();

        String sql = "select sum(videoDuration) as videoDuration ";

        String columns = " from " + tableName + " where userId=? and idStr = ? and isDeleted!=1 order by id asc";
        sql += columns;

        Cursor ct = null;
        try {
            SQLiteOpenHelper ih = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = ih.getWritableDatabase();

            ct = db.rawQuery(sql, new String[]{uid + "", idStr_});
            while (ct.moveToNext()) {
                return ct.getLong(0);

            }
            return null;
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (ct != null) {
                ct.close();
            }
        }
        return null;
    }

    /**
     * 更新候考时长。
     */
    public static void updateWaitExamDuration(String videoCode, long waitExamDuration) {
        // Flag 4 in updateExamDuration selects waitExamDuration; the argument is matched against
        // fileName.
        updateExamDuration(4, videoCode, waitExamDuration);
    }

    /**
     * 更新实操时长。
     */
    public static void updateReadyDuration(String videoCode, long readyDuration) {
        // Flag 2 selects readyDuration.
        updateExamDuration(2, videoCode, readyDuration);
    }

    /**
     * 更新阅卷时长。
     */
    public static void updateReviewDuration(String videoCode, long reviewDuration) {
        // Flag 3 selects reviewDuration.
        updateExamDuration(3, videoCode, reviewDuration);
    }

    /**
     * Flag 2 sets readyDuration, 3 sets reviewDuration and 4 sets waitExamDuration, and any other
     * flag writes nothing. Every case updates only rows with fenreZoFlag 2, the rows that
     * insertFenreZo reads these values back from.
     */
    public static void updateExamDuration(int examVideoFlag, String fileName, long duration) {
        // An empty file name, a missing user, an unknown flag or a database error all end without
        // writing; errors show a dialog only in debug builds.
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            String uid = UserSession.getInstance().getUserId();
            if (uid == null || uid.length() < 1) {
                return;
            }
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            String sql = "";
            if (examVideoFlag == 2) {
                sql = "update " + tableName + " set readyDuration = ? where userId=? and fileName = ? and isDeleted!=1 and fenreZoFlag = 2 ";
            } else if (examVideoFlag == 3) {
                sql = "update " + tableName + " set reviewDuration = ? where userId=? and fileName = ? and isDeleted!=1 and fenreZoFlag = 2 ";
            } else if (examVideoFlag == 4) {
                sql = "update " + tableName + " set waitExamDuration = ? where userId=? and fileName = ? and isDeleted!=1 and fenreZoFlag = 2 ";
            } else {
                return;
            }

            // The duration is bound as a Long, and the file name is matched exactly against
            // fileName, not filepath.
            db.execSQL(sql, new Object[]{Long.valueOf(duration), uid, fileName});
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
        }
    }


    /**
     * Stores the show-paper duration read back by insertFenreZo for rows saved with flag 1. Empty
     * input, a missing user or an error ends without writing.
     */
    public static void updateShowPaperDuration(String fileName, long duration) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            String uid = UserSession.getInstance().getUserId();
            if (uid == null || uid.length() < 1) {
                return;
            }
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            // Only rows with fenreZoFlag 1 are updated, matching the rows that
            // queryShowPaperDuration reads.
            String sql = "update " + tableName + " set showPaperDuration = ?"
                    + " where userId = ? and fileName = ? and isDeleted != 1 "
                    + "and fenreZoFlag = 1 ";
            db.execSQL(sql, new Object[]{Long.valueOf(duration), uid, fileName});
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
        }
    }


    /**
     * Nulls become "" and 0, the same defaults insertFenreZo uses. Unlike the duration updates,
     * this has no fenreZoFlag condition, so every live row of the user with that file name is
     * updated.
     */
    public static void updateShowPaper(String fileName, String faceImageUrl, Double similarity, String barCordUrl, String barCodeStr) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            String uid = UserSession.getInstance().getUserId();
            if (uid == null || uid.length() < 1) {
                return;
            }
            faceImageUrl = faceImageUrl == null ? "" : faceImageUrl;
            similarity = similarity == null ? Double.valueOf(0d) : similarity;
            barCordUrl = barCordUrl == null ? "" : barCordUrl;
            barCodeStr = barCodeStr == null ? "" : barCodeStr;
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            String sql = "update " + tableName + " set showPaperFaceImageUrl = ?,showPaperSimilarity = ?,showPaperBarCordImageUrl=?,showPaperBarCode=? "
                    + " where userId=? and fileName = ? and isDeleted!=1 ";
            db.execSQL(sql, new Object[]{faceImageUrl, similarity, barCordUrl, barCodeStr, uid, fileName});
        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
        }
    }

    /**
     * 修改模拟卷状态，为空时按2保存。
     */
    public synchronized static boolean updateExamPaperState(String videoCode_, Integer state_) {
        if (StringUtils.isBlank(videoCode_)) {
            return false;
        }
        // Rows are matched by videoCode alone, with no user or isDeleted condition, so every row
        // carrying that code is updated.
        Integer examPaperState = state_ == null ? Integer.valueOf(2) : state_;
        String sql = "update " + tableName + " set examPaperState = ? where videoCode = ?";

        boolean success = FenreZoDao3.executeSql(sql, new Object[]{examPaperState, videoCode_});


        return success;

    }

    //修改模拟卷的地址。
    public synchronized static boolean updateExamPaperUrl(String videoCode_, String examPaperUrl_) {
        if (StringUtils.isBlank(videoCode_)) {
            return false;
        }
        // A blank address is stored as "" rather than null. Matching works the same way as in
        // updateExamPaperState.
        examPaperUrl_ = StringUtils.isBlank(examPaperUrl_) ? "" : examPaperUrl_;
        String sql = "update " + tableName + " set examPaperUrl = ? where videoCode = ?";
        boolean success = FenreZoDao3.executeSql(sql, new Object[]{examPaperUrl_, videoCode_});
        return success;
    }


    /**
     * 更新未上传记录的文件大小、时长和可播放状态。
     */
    public static synchronized void updateUploadInfo(ValueSource tmpFile) {
        // Refreshes size, duration, playability and save time for a file that is not yet uploaded
        // (uploadFlag 0). getStringValue is matched against fileName, not filepath.
        if (tmpFile == null) {
            return;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }
        String filepath = tmpFile.getStringValue();
        if (filepath == null || filepath.length() == 0) {
            return;
        }

        // The save time is stored as epoch milliseconds in text, the same form insertFenreZo uses
        // for its default start time.
        String videoSaveTime = "" + System.currentTimeMillis();
        try {
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            String sql = "update " + tableName + " set fileSize=?,"
                    + "videoDuration=?,"
                    + "localPlayable=?,"
                    + "videoSaveTime=?"//更新数据库时间
                    + " where userId = ? and fileName = ? and isDeleted != 1 and uploadFlag = 0";
            db.execSQL(sql, new Object[]{tmpFile.getBoxedLongValue(), Long.valueOf(tmpFile.getLongValue()), tmpFile.getIntegerValue(), videoSaveTime, uid, filepath});

        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
        }
    }

    //更新未上传记录的文件大小、时长和结束类型。
    public synchronized static void updateVideoInfo(FenreZoConfig config, ExamVideoRecord2 examVideoRecord) {
        // Like updateUploadInfo, but it keys on config.getId as idStr and config.getFileName as
        // fileName, and it writes endType instead of localPlayable. Rows already uploaded
        // (uploadFlag not 0) are left alone.
        if (config == null || examVideoRecord == null) {
            return;
        }
        String uid = UserSession.getInstance().getUserId();
        if (uid == null || uid.length() < 1) {
            return;
        }
        String id = config.getId();
        if (id == null || id.length() == 0) {
            return;
        }
        String filepath = config.getFileName();
        if (filepath == null || filepath.length() == 0) {
            return;
        }

        String videoSaveTime = "" + System.currentTimeMillis();
        try {
            SQLiteOpenHelper sqLiteOpenHelper = CacheDbHelper.Companion.getInstance();
            SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
            String sql = "update " + tableName + " set fileSize=?,"
                    + "videoDuration=?,"
                    + "endType=?,"
                    + "videoSaveTime=?"//更新数据库时间
                    + " where userId = ? and idStr = ? and fileName = ? and isDeleted != 1 and uploadFlag = 0";
            // getPaperType2 is bound as given; unlike insertFenreZo, a null end type is not
            // replaced by 3 here.
            db.execSQL(sql, new Object[]{examVideoRecord.getBoxedLongValue(), Long.valueOf(examVideoRecord.getLongValue()), examVideoRecord.getPaperType2(), videoSaveTime, uid, id, filepath});

        } catch (Throwable error) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + error.getMessage());
            }
        }
    }

}
