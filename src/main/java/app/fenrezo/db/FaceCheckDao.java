/*
 * Keeps a local SQLite log of face-check results and tracks each record's upload state. The table
 * is created when the class loads. Rows are added through save, which also stamps each row with a
 * millisecond log id. An upload flow can then pick pending rows, write back the image URL, failure
 * count and screen-recording URL, and mark the row with upload flag 1 or 2. Exam details are
 * attached afterwards through updateExamInfo, keyed by the face image file name. Every statement
 * goes to the writable database from CacheDbHelper, and errors are caught and logged or printed,
 * never rethrown.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Log;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.log2.ExamBridge;
import app.media.MediaFileUtils;
import app.util.DecimalUtils;
import app.util.StringUtils;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.FaceCheckResult;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so every caller shares the single table and the helper's database
 * instance; the static initializer runs once on first use and creates the table.
 */
public class FaceCheckDao {

    public static final String TAG = "d";

    /**
     * Table name shared by every statement below; renaming it points all queries at a new empty
     * table, because the create statement uses "if not exists".
     */
    public static final String TABLE_NAME = "video_exam_faceCheck_log";

    /**
     * Positional insert used by save: the argument array there must list values in exactly this
     * column order. uploadFlag is written as the literal 0, and rpFailTimes is absent, so a new
     * row starts with a null failure count.
     */
    public static String insertSql;
    static {
        // There are 27 placeholders, one for each column from userId to esName; adding a column
        // means adding it here, to the create statement and to the array in save.
        insertSql = " insert into " + TABLE_NAME+"("
                + "userId"
                + ",logIdStr"
                + ",checkTime"
                + ",imageFileName"
                + ",imagePath"
                + ",imageUrl"
                + ",screenRecordPath"
                + ",screenRecordUrl"
                + ",kaoShengZP"
                + ",similarity"
                + ",checkResult"
                + ",demo"
                + ",videoFileName"
                + ",idCardNo"
                + ",userName"
                + ",ticketNum"
                + ",siteId"
                + ",siteName"
                + ",schoolId"
                + ",schoolName"
                + ",examId"
                + ",examName"
                + ",profId"
                + ",profName"
                + ",scheduleId"
                + ",esId"
                + ",esName"
                + ",uploadFlag) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)";
        // Creation failure is caught and logged, so the class still loads; later statements then
        // fail inside their own catch blocks instead of at class initialisation.
        try {
            CacheDbHelper.Companion.getInstance().getWritableDatabase().execSQL("create table if not exists " + TABLE_NAME + " (mainId "
                    + " integer primary key autoincrement"
                    + ",userId varchar(24)"
                    + ",logIdStr varchar(16)"
                    + ",checkTime varchar(20)"
                    + ",imageFileName varchar(128)"
                    + ",imagePath varchar(200)"
                    + ",imageUrl varchar(256)"
                    + ",screenRecordPath varchar(200)"
                    + ",screenRecordUrl varchar(256)"
                    + ",kaoShengZP varchar(256)"
                    + ",similarity double(10,4)"
                    + ",checkResult integer"
                    + ",demo integer"
                    + ",videoFileName varchar(128)"
                    + ",idCardNo varchar(24)"
                    + ",userName varchar(128)"
                    + ",ticketNum varchar(64)"
                    + ",siteId varchar(32)"
                    + ",siteName varchar(128)"
                    + ",schoolId varchar(72)"
                    + ",schoolName varchar(128)"
                    + ",examId integer"
                    + ",examName varchar(128)"
                    + ",profId varchar(72)"
                    + ",profName varchar(128)"
                    + ",scheduleId integer"
                    + ",esId varchar(72)"
                    + ",esName varchar(128)"
                    + ",rpFailTimes integer" //rpFailTimes 上传图片失败次数
                    + ",uploadFlag integer)");
        }catch (Throwable e){
            Log.d(TAG, "static initializer: "+e.getMessage(),e);
            e.printStackTrace();
        }
    }

    /**
     * 按本地图片地址删除记录
     */
    public static void deleteByImagePath(String imagePath){
        // Null or empty input is a no-op, so no delete statement runs with a blank value.
        if(imagePath == null || imagePath.length() == 0){
            return;
        }
        try {
            // Removes every row whose imagePath equals the argument, not just the first one; an
            // SQL error is printed and swallowed.
            CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .execSQL("delete from " + TABLE_NAME + " where imagePath = ?", new Object[]{imagePath});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 只储存人脸识别结果
     */
    public static void saveFaceCheck(String kaoShengZP, String checkTime, String imageFileName, String screenRecordPath, float similarity,
                                     Bitmap savedBmp, Integer checkResult){
        FaceCheckResult faceCheckResult = new FaceCheckResult();
        // The user id is taken from the current session here, so save's own fallback for a blank
        // id does not apply to this path unless the session returns a blank id.
        faceCheckResult.setUserId(UserSession.getInstance().getUserId());
        faceCheckResult.setKaoShengZP(kaoShengZP);
        faceCheckResult.setCheckTime(checkTime);
        faceCheckResult.setImageFileName(imageFileName);
        faceCheckResult.setScreenRecordVideoFile(screenRecordPath);

        // The bitmap, when there is one, is written to a file named after checkTime before the row
        // is inserted, so the row stores the returned local path.
        String imagePath = savedBmp == null ? null : MediaFileUtils.saveBitmapWithName(savedBmp,checkTime);
        faceCheckResult.setImagePath(imagePath);
        // Widening a float leaves binary noise, for example 0.8f becomes 0.800000011920929 as a
        // double; the value goes through the rounding helper before storage, and the column is
        // declared double(10,4).
        faceCheckResult.setSimilarity(DecimalUtils.roundToFourPlaces(Float.valueOf(similarity).doubleValue()));
        faceCheckResult.setCheckResult(checkResult);

        // Only the face-check fields are filled here; exam fields such as idCardNo and
        // videoFileName stay null until updateExamInfo fills them for the matching imageFileName.
        save(faceCheckResult);
    }

    /**
     * 保存人脸识别结果
     */
    public synchronized static void save(FaceCheckResult faceCheckResult) {
        // synchronized on the class, so concurrent saves run one at a time; a null result is
        // ignored and no row is written.
        if (faceCheckResult == null) {
            return;
        }

        // A blank or missing user id is replaced with the session user before insertion.
        if(faceCheckResult.getUserId() == null || faceCheckResult.getUserId().length() <= 0){
            faceCheckResult.setUserId(UserSession.getInstance().getUserId());
        }

        //考生姓名为空时补上
        if(StringUtils.isBlank(faceCheckResult.getUserName())){
            faceCheckResult.setUserName(ExamBridge.getInstance().getUploadPath());
        }


        // The log id is the current epoch time in milliseconds as text, for example
        // "1700000000000". Two saves within the same millisecond get the same id, and later
        // updates keyed by logIdStr then touch both rows.
        String logIdStr = System.currentTimeMillis() + "";


        String screenRecordVideoFile = faceCheckResult.getScreenRecordVideoFile();
        // A missing screen recording is stored as an empty string rather than NULL;
        // listUploadedWithScreenRecord filters on non-empty screenRecordPath, so such rows are
        // left out there.
        if(screenRecordVideoFile == null){
            screenRecordVideoFile = "";
        }
        // The eighth value, screenRecordUrl, is always null at insert; it is set later by
        // updateScreenRecordUrl. Any SQL error is handled inside executeSql, so save never reports
        // failure to its caller.
        executeSql(insertSql,new Object[]{
                faceCheckResult.getUserId()
                ,logIdStr
                ,faceCheckResult.getCheckTime()
                ,faceCheckResult.getImageFileName()
                ,faceCheckResult.getImagePath()
                ,faceCheckResult.getImageUrl()
                ,screenRecordVideoFile
                ,null
                ,faceCheckResult.getKaoShengZP()
                ,faceCheckResult.getSimilarity()
                ,faceCheckResult.getCheckResult()
                ,faceCheckResult.getDemo()
                ,faceCheckResult.getVideoFileName()
                ,faceCheckResult.getIdCardNo()
                ,faceCheckResult.getUserName()
                ,faceCheckResult.getTicketNum()
                ,faceCheckResult.getSiteId()
                ,faceCheckResult.getSiteName()
                ,faceCheckResult.getSchoolId()
                ,faceCheckResult.getSchoolName()
                ,faceCheckResult.getExamId()
                ,faceCheckResult.getExamName()
                ,faceCheckResult.getProfId()
                ,faceCheckResult.getProfName()
                ,faceCheckResult.getScheduleId()
                ,faceCheckResult.getEsId()
                ,faceCheckResult.getEsName()
        });
    }

    /**
     * Runs a write statement and discards any Throwable; the message is shown in a dialog only
     * when DebugConfig.enabled is set, otherwise failures are silent.
     */
    public static void executeSql(String sql,Object [] args){
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // Null or empty args select the non-binding execSQL overload, so the plain form is
            // used for statements without placeholders.
            if (args != null && args.length != 0) {
                db.execSQL(sql, args);
            } else {
                db.execSQL(sql);
            }
        }catch(Throwable e){
            if(DebugConfig.enabled){
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }

        }
    }

    /**
     * 查询图片未上传且有本地图片的第一条数据
     */
    public static FaceCheckResult findPendingUpload(){
        // Selects rows with no image URL yet, meaning the image has not been uploaded. Only the
        // fields the image upload needs are read: school, prof and es ids, file name, path and
        // failure count.
        Cursor cursor = null;
        try {
            //从表里读取部分字段 拿出个读写通道来
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().
                    rawQuery("select schoolId,profId,esId,imageFileName,imagePath,rpFailTimes from " + TABLE_NAME
                            + " where imageUrl is null or imageUrl ='' ", new String []{});
            // Pending rows are read in order. Rows with no imagePath are skipped, and the first
            // row that has one is returned.
            while (cursor.moveToNext()) {
                String imagePath = CursorUtils.getStringColumn(cursor,"imagePath");
                if (imagePath != null && imagePath.length() > 0){
                    String schoolId = CursorUtils.getStringColumn(cursor,"schoolId");
                    String profId = CursorUtils.getStringColumn(cursor,"profId");
                    String esId = CursorUtils.getStringColumn(cursor,"esId");
                    // rpFailTimes is read as a nullable Integer; save never writes it, so a row
                    // that has not failed yet yields null here.
                    Integer rpFailTimes = CursorUtils.getNullableIntColumn(cursor,"rpFailTimes");
                    String imageFileName = CursorUtils.getStringColumn(cursor,"imageFileName");

                    FaceCheckResult faceCheckResult = new FaceCheckResult();

                    faceCheckResult.setSchoolId(schoolId);
                    faceCheckResult.setProfId(profId);
                    faceCheckResult.setEsId(esId);
                    faceCheckResult.setImagePath(imagePath);
                    faceCheckResult.setImageFileName(imageFileName);
                    faceCheckResult.setRpFailTimes(rpFailTimes);

                    // The first qualifying row is returned at once; the finally block still closes
                    // the cursor before the method exits.
                    return faceCheckResult;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Reached when no pending row has a local image path, or when the query failed; callers
        // must handle null.
        return null;
    }


    /**
     * 根据图片文件名更新上传地址
     */
    public static void updateImageUrl(String imageUrl,Integer rpFailTimes,String imageFileName){
        String imageUrlSql;
        // The statement is chosen by whether a failure count is supplied: null updates only
        // imageUrl, otherwise rpFailTimes is written in the same statement.
        if (rpFailTimes == null){
            imageUrlSql = "update " + TABLE_NAME + " set imageUrl = ? where imageFileName = ?";
        }else {
            imageUrlSql = "update " + TABLE_NAME + " set rpFailTimes = ? , imageUrl = ? where imageFileName = ?";
        }

        SQLiteDatabase db = null;
        try {
            db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // The statement is compiled before the transaction starts; if compiling throws, db is
            // already set, so the finally block still calls endTransaction.
            SQLiteStatement sqLiteStatement = db.compileStatement(imageUrlSql);
            db.beginTransaction();//开始事务
            int fileNameIndex;
            // Placeholder positions shift with the chosen statement. Example: rpFailTimes = 3
            // binds 1 to 3, 2 to imageUrl and 3 to the file name; with null, 1 is imageUrl and 2
            // is the file name.
            if(rpFailTimes == null){
                // bindString rejects a null value with IllegalArgumentException; that is caught
                // below, and the transaction ends without the success mark, so nothing is
                // committed.
                sqLiteStatement.bindString(1, imageUrl);
                fileNameIndex = 2;
            }else {
                sqLiteStatement.bindLong(1,rpFailTimes);
                sqLiteStatement.bindString(2, imageUrl);
                fileNameIndex = 3;
            }
            // A null file name binds SQL NULL, and "imageFileName = NULL" matches no row under SQL
            // comparison rules, so the update changes nothing.
            if(imageFileName == null){
                sqLiteStatement.bindNull(fileNameIndex);
            }else {
                sqLiteStatement.bindString(fileNameIndex, imageFileName);
            }

            long result = sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();  //释放掉sqlLiteStatement内部
            if (result < 0) {
                Log.d("TAG", "数据更新异常");
            }
            // Reached only when binding and execution did not throw; endTransaction in the finally
            // block then commits, otherwise it rolls back.
            db.setTransactionSuccessful();//设置事务标志为成功；
        }catch (Exception e){
            Log.e(TAG, "updateFaceCheck: SQL"+e,e);
        }finally {
            // db stays null only if getWritableDatabase itself threw, in which case no transaction
            // was begun and none must be ended.
            if(db != null) {
                try {
                    db.endTransaction();//结束事务；如果事务的标志为成功，则提交事务，否则回滚事务
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 更新上传状态
     * @param logIdStr 状态为1时按图片地址匹配，否则按日志id匹配
     */
    public static void updateUploadFlag(String logIdStr,int uploadFlag){
        // Blank key means no update. The key is compared with imageUrl when the flag is 1 and with
        // logIdStr for any other flag.
        if(logIdStr == null || logIdStr.length() == 0){
            return;
        }
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // uploadFlag is an int concatenated into the SQL text, so only the key travels as a
            // bound parameter.
            String sql = "update " + TABLE_NAME + " set uploadFlag = "+uploadFlag;
            // Flag 1 comes from markUploaded, which passes the uploaded image URL; every row
            // sharing that URL is marked.
            if(uploadFlag == 1){
                sql +=  " where imageUrl = ?";
            }else {
                sql +=  " where logIdStr = ?";
            }
            db.execSQL(sql, new Object[]{logIdStr});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 按图片地址把上传状态置为1
     */
    public static void markUploaded(String imageUrl){
        // Sets upload flag 1 on rows whose imageUrl equals the argument; a blank URL changes
        // nothing.
        updateUploadFlag(imageUrl,1);
    }

    /**
     * 按日志id把上传状态置为2
     */
    public static void markUploadError(String logIdStr){
        // Sets upload flag 2 on rows with this log id; findByVideoFileName treats flags 1 and 2
        // alike as finished rows.
        updateUploadFlag(logIdStr,2);
    }

    /**
     * 更新图片上传失败次数字段
     */
    public static void updateRpFailTimes(String imageFileName,Integer rpFailTimes){
        // Null or negative counts are stored as 0, for example -1 becomes 0. The count is an
        // Integer, so concatenating it into the SQL text yields only digits and an optional sign.
        if(rpFailTimes == null || rpFailTimes < 0){
            rpFailTimes = 0;
        }
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // Every row with this image file name gets the count; a null file name binds NULL and
            // matches nothing.
            db.execSQL("update " + TABLE_NAME + " set rpFailTimes =" + rpFailTimes + " where imageFileName = ?", new Object[]{imageFileName});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新录屏视频服务器地址
     */
    public static void updateScreenRecordUrl(String logIdStr,String screenRecordUrl){
        // Both the log id and the URL must be non-empty, otherwise nothing is written.
        if(logIdStr == null || logIdStr.length() == 0 || screenRecordUrl == null || screenRecordUrl.length() == 0){
            return;
        }
        String sql = "update " + TABLE_NAME + " set screenRecordUrl = ? where logIdStr = ?";
        SQLiteDatabase db = null;
        try {
            db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            SQLiteStatement sqLiteStatement = db.compileStatement(sql);
            // Same transaction pattern as updateImageUrl: commit only when the success mark is
            // reached before endTransaction.
            db.beginTransaction();//开始事务
            sqLiteStatement.bindString(1, screenRecordUrl);
            sqLiteStatement.bindString(2, logIdStr);
            long result = sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();  //释放掉sqlLiteStatement内部
            if (result < 0) {
                Log.d("TAG", "数据更新异常");
            }
            db.setTransactionSuccessful();//设置事务标志为成功；
        }catch (Exception e){
            Log.e(TAG, "updateFaceCheck: SQL"+e,e);
        }finally {
            if(db != null) {
                try {
                    db.endTransaction();//结束事务；如果事务的标志为成功，则提交事务，否则回滚事务
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查询未上传的图片记录
     * @param imageFileName 图片名称
     */
    public static FaceCheckResult findUnuploaded(String imageFileName){
        // A candidate row must already carry a non-empty idCardNo, so it has been through
        // updateExamInfo, and must have upload flag null or 0.
        String sql = "select * from " + TABLE_NAME + " where idCardNo is not null and idCardNo != '' and (uploadFlag is null or uploadFlag = 0) ";
        // A blank file name drops the filter, and the first not-yet-uploaded row of any image is
        // returned.
        if(!StringUtils.isBlank(imageFileName)){
            // The name is inlined into the SQL with each single quote doubled, so a'b becomes
            // 'a''b' and stays one string literal.
            sql = sql + "and imageFileName = '" + imageFileName.replace("'", "''") + "'";
        }
        return queryRecord(sql);
    }

    /**
     * 根据文件名取存放图片的本地地址
     */
    public static String findImagePath(String imageFileName){
        // Blank input returns an empty string without querying.
        if(StringUtils.isBlank(imageFileName)){
            return "";
        }
        String imagePath = "";
        Cursor cursor = null;
        try {
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase()
                    .rawQuery("select imagePath from " + TABLE_NAME + " where imageFileName = ?", new String []{imageFileName});
            // With no matching row, moveToFirst returns false and getString throws; the catch logs
            // it, and the method returns the empty string it started with. With several matches,
            // the first row's path is used.
            cursor.moveToFirst();
            imagePath = cursor.getString(0);
        } catch (Exception e) {
            Log.e(TAG, "getCount: " + e.getMessage(), e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }

    /**
     * 根据视频文件名查询
     */
    public static FaceCheckResult findByVideoFileName(String videoFileName){
        // Only rows flagged 1 or 2 are searched. String.valueOf turns a null argument into the
        // text "null", so null looks for that literal name. Quotes are doubled as in
        // findUnuploaded.
        String sql = "select * from " + TABLE_NAME + " where (uploadFlag = 1 or uploadFlag = 2) and videoFileName = '"+String.valueOf(videoFileName).replace("'", "''")+"'";
        // Returns the first matching row, fully mapped, or null if none matches.
        return queryRecord(sql);
    }

    /**
     * 查询已上传且有录屏文件的记录
     */
    public static List<FaceCheckResult> listUploadedWithScreenRecord(){
        //仅仅取部分数据即可
        Cursor cursor = null;
        // Candidates need a non-empty idCardNo, upload flag 1 and a non-empty local screen
        // recording path; screenRecordUrl may still be null, which lets callers tell which
        // recordings still need uploading.
        try {
            //从表里读取部分字段 拿出个读写通道来
            String sql = "select userId,logIdStr,idCardNo,scheduleId,esId,screenRecordPath,screenRecordUrl  from " + TABLE_NAME + " where idCardNo is not null and idCardNo != '' and uploadFlag = 1 and (screenRecordPath is not null and screenRecordPath != '')";
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().
                    rawQuery(sql, new String []{});


            // Each result carries only log id, idCardNo, schedule id, es id and the two
            // screen-record fields; everything else stays at FaceCheckResult's defaults.
            List<FaceCheckResult> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                FaceCheckResult result = new FaceCheckResult();
                String logIdStr = CursorUtils.getStringColumn(cursor,"logIdStr");
                String idCardNo = CursorUtils.getStringColumn(cursor,"idCardNo");
                Long scheduleId = CursorUtils.getNullableLongColumn(cursor,"scheduleId");
                String esId = CursorUtils.getStringColumn(cursor,"esId");
                String screenRecordPath = CursorUtils.getStringColumn(cursor,"screenRecordPath");
                String screenRecordUrl = CursorUtils.getStringColumn(cursor,"screenRecordUrl");

                result.setLogIdStr(logIdStr);
                result.setIdCardNo(idCardNo);
                result.setScheduleId(scheduleId);
                result.setEsId(esId);
                result.setScreenRecordPath(screenRecordPath);
                result.setScreenRecordUrl(screenRecordUrl);
                list.add(result);
            }
            // No matching rows yields an empty list, not null.
            return list;
        }catch (Exception e){

            Log.d("人脸识别记录", "rawQuery: "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // Only reached after an exception, so null here means the query failed rather than that
        // nothing matched.
        return null;
    }



    /********************************* 人脸识别记录表 基础查询工具 begin ************************************/
    public static FaceCheckResult queryRecord(String sql) {
        Cursor cursor = null;
        try {
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().
                    rawQuery(sql, new String []{});

            // The loop body returns on its first pass, so at most one row is ever mapped.
            while (cursor.moveToNext()) {
                FaceCheckResult result = new FaceCheckResult();
                String userId = CursorUtils.getStringColumn(cursor,"userId");
                String logIdStr = CursorUtils.getStringColumn(cursor,"logIdStr");
                String checkTime = CursorUtils.getStringColumn(cursor,"checkTime");
                String imageFileName = CursorUtils.getStringColumn(cursor,"imageFileName");
                String imagePath = CursorUtils.getStringColumn(cursor,"imagePath");
                String imageUrl = CursorUtils.getStringColumn(cursor,"imageUrl");
                String screenRecordPath = CursorUtils.getStringColumn(cursor,"screenRecordPath");
                String screenRecordUrl = CursorUtils.getStringColumn(cursor,"screenRecordUrl");
                String kaoShengZP = CursorUtils.getStringColumn(cursor,"kaoShengZP");
                double similarity = CursorUtils.getDoubleColumn(cursor,"similarity");
                int checkResult = CursorUtils.getIntColumn(cursor,"checkResult");
                int demo = CursorUtils.getIntColumn(cursor,"demo");
                String videoFileName = CursorUtils.getStringColumn(cursor,"videoFileName");
                String idCardNo = CursorUtils.getStringColumn(cursor,"idCardNo");
                String userName = CursorUtils.getStringColumn(cursor,"userName");
                String ticketNum = CursorUtils.getStringColumn(cursor,"ticketNum");
                String siteId = CursorUtils.getStringColumn(cursor,"siteId");
                String siteName = CursorUtils.getStringColumn(cursor,"siteName");
                String schoolId = CursorUtils.getStringColumn(cursor,"schoolId");
                String schoolName = CursorUtils.getStringColumn(cursor,"schoolName");
                Long examId = CursorUtils.getNullableLongColumn(cursor,"examId");
                String examName = CursorUtils.getStringColumn(cursor,"examName");
                String profId = CursorUtils.getStringColumn(cursor,"profId");
                String profName = CursorUtils.getStringColumn(cursor,"profName");
                Long scheduleId = CursorUtils.getNullableLongColumn(cursor,"scheduleId");
                String esId = CursorUtils.getStringColumn(cursor,"esId");
                String esName = CursorUtils.getStringColumn(cursor,"esName");
                // getColumnIndex returns -1 when the select list has no rpFailTimes column; the
                // count is read, and set on the result, only when the column is present.
                int rpFailTimesIndex = cursor.getColumnIndex("rpFailTimes");
                int defaultRpFailTimes = 0;
                // uploadFlag is read as a nullable Integer, so a null flag stays null and is not
                // turned into 0.
                Integer uploadFlag = CursorUtils.getNullableIntColumn(cursor,"uploadFlag");


                if(rpFailTimesIndex > -1){
                    defaultRpFailTimes = cursor.getInt(rpFailTimesIndex);
                }


                result.setUserId(userId);
                result.setLogIdStr(logIdStr);
                result.setCheckTime(checkTime);
                result.setImageFileName(imageFileName);
                result.setImagePath(imagePath);
                result.setImageUrl(imageUrl);
                result.setScreenRecordPath(screenRecordPath);
                result.setScreenRecordUrl(screenRecordUrl);
                result.setKaoShengZP(kaoShengZP);
                result.setSimilarity(similarity);
                result.setCheckResult(checkResult);
                result.setDemo(demo);
                result.setVideoFileName(videoFileName);
                result.setIdCardNo(idCardNo);
                result.setUserName(userName);
                result.setTicketNum(ticketNum);
                result.setSiteId(siteId);
                result.setSiteName(siteName);
                result.setSchoolId(schoolId);
                result.setSchoolName(schoolName);
                result.setExamId(examId);
                result.setExamName(examName);
                result.setProfId(profId);
                result.setProfName(profName);
                result.setScheduleId(scheduleId);
                result.setEsId(esId);
                result.setEsName(esName);
                result.setUploadFlag(uploadFlag);
                if(rpFailTimesIndex > -1){
                    result.setRpFailTimes(defaultRpFailTimes);
                }
                return result;
            }
        }catch (Exception e){

            Log.d("人脸识别记录", "rawQuery: "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Null means either no row matched or the query threw; the two cases are not told apart.
        return null;
    }
    /********************************* 人脸识别记录表 基础查询工具 end ************************************/

    /**
     * 按人脸图片名更新尚无视频文件名的记录的考试信息
     */
    public static void updateExamInfo(FenreZoConfig examConfig){
        // A null config or a blank face image name is ignored; the image name is the only key that
        // links this config to a row.
        if(examConfig == null){
            return;
        }

        if(StringUtils.isBlank(examConfig.getFaceCheckImageName())){
            return;
        }
        // Only rows with this image file name and no video file name yet are updated. If the
        // config has a blank file name, videoFileName is bound NULL and the row stays open to a
        // later call.
        String imageUrlSql = "update " + TABLE_NAME + " set demo = ? , videoFileName = ? , idCardNo = ? , userName = ? , ticketNum = ? , siteId = ? " +
                " , siteName = ? , schoolId = ? , schoolName = ?, examId = ? , examName = ?" +
                ", profId = ? " +
                " , profName = ? , scheduleId = ? , esId = ? , esName = ? " +
                " where imageFileName = ? AND videoFileName IS NULL ";
        SQLiteDatabase db = null;
        try {
            db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            SQLiteStatement sqLiteStatement = db.compileStatement(imageUrlSql);
            db.beginTransaction();//开始事务
            // getDemo is unboxed here; a null demo throws, the catch logs it, and the transaction
            // rolls back, so no field is written.
            sqLiteStatement.bindString(1, String.valueOf(examConfig.getDemo().intValue()));
            String fileName = examConfig.getFileName();
            // Optional text fields follow one rule: a blank value is stored as SQL NULL rather
            // than as an empty string.
            if(!StringUtils.isBlank(fileName)){
                sqLiteStatement.bindString(2, fileName);
            }else {
                sqLiteStatement.bindNull(2);
            }
            String idCardNo = examConfig.getIdCardNo();
            // A blank idCardNo or userName falls back to a value from ExamBridge, so these two
            // columns are always bound as strings.
            sqLiteStatement.bindString(3, StringUtils.isBlank(idCardNo) ? ExamBridge.getInstance().getSessionId() : idCardNo);
            String userName = examConfig.getUserName();
            sqLiteStatement.bindString(4, StringUtils.isBlank(userName) ? ExamBridge.getInstance().getUploadPath() : userName);
            String ticketNum = examConfig.getTicketNum();
            if(!StringUtils.isBlank(ticketNum)){
                sqLiteStatement.bindString(5, ticketNum);
            }else {
                sqLiteStatement.bindNull(5);
            }
            // siteId, schoolId, profId and esId are bound without a blank check; a null value
            // makes bindString throw, and the whole update is rolled back.
            sqLiteStatement.bindString(6, examConfig.getSiteId());
            String siteName = examConfig.getSiteName();
            if(!StringUtils.isBlank(siteName)){
                sqLiteStatement.bindString(7, siteName);
            }else {
                sqLiteStatement.bindNull(7);
            }
            sqLiteStatement.bindString(8, examConfig.getSchoolId());
            String schoolName = examConfig.getSchoolName();
            if(!StringUtils.isBlank(schoolName)){
                sqLiteStatement.bindString(9, schoolName);
            }else {
                sqLiteStatement.bindNull(9);
            }
            // examId and scheduleId are bound as text through String.valueOf into integer-declared
            // columns.
            sqLiteStatement.bindString(10, String.valueOf(examConfig.getExamId()));
            String examName = examConfig.getExamName();
            if(!StringUtils.isBlank(examName)){
                sqLiteStatement.bindString(11, examName);
            }else {
                sqLiteStatement.bindNull(11);
            }
            sqLiteStatement.bindString(12, examConfig.getProfId());
            String profName = examConfig.getProfName();
            if(!StringUtils.isBlank(profName)){
                sqLiteStatement.bindString(13, profName);
            }else{
                sqLiteStatement.bindNull(13);
            }
            sqLiteStatement.bindString(14, String.valueOf(examConfig.getScheduleId()));
            sqLiteStatement.bindString(15, examConfig.getEsId());
            String esName = examConfig.getEsName();
            if(!StringUtils.isBlank(esName)){
                sqLiteStatement.bindString(16, esName);
            }else {
                sqLiteStatement.bindNull(16);
            }
            // The seventeenth placeholder is the image name from the where clause; the earlier
            // sixteen follow the set list in order.
            sqLiteStatement.bindString(17, examConfig.getFaceCheckImageName());
            long result = sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();  //释放掉sqlLiteStatement内部
            if (result < 0) {
                Log.d("TAG", "数据更新异常");
            }
            // Reached only when every bind and the execution succeeded; otherwise endTransaction
            // below rolls back and the row keeps its previous values.
            db.setTransactionSuccessful();//设置事务标志为成功；
        }catch (Exception e){
            Log.e(TAG, "updateFaceCheck: SQL"+e,e);
        }finally {
            if(db != null) {
                try {
                    db.endTransaction();//结束事务；如果事务的标志为成功，则提交事务，否则回滚事务
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
