/*
 * Keeps a per-user operation log in a local table and tracks which entries have been uploaded.
 * insert and insertWithExam add rows with uploadFlag 0 and optional exam identifiers.
 * queryNotUploaded returns at most 30 pending rows for an upload, and markUploaded then sets
 * uploadFlag to 1 for their ids. queryByUser feeds buildLogText, which renders all of the current
 * user's rows as one text block. Every read goes through queryList, and the static block creates
 * the table once, when the class is first loaded.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.util.DateUtils2;
import app.util.StringUtils;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.OperateLog;
import cn.seltenix.fenrezo.model.exam.ExamInfo;

import java.util.ArrayList;
import java.util.List;

public class OperateLogDao {
    public static final String TABLE_NAME = "yks_video_exam_oplog_v2";
    /**
     * Its eight names line up with the eight placeholders and the argument array in
     * insertWithExam.
     */
    public static final String COLUMNS = "userId,msg,schoolId,profId,subjectRecordId,esId,createtime,uploadFlag";

    static {
        //创建表
        try {
            CacheDbHelper dbHelper = CacheDbHelper.Companion.getInstance();
            // queryList reads columns by name, so the position numbers in these comments matter
            // only for readers of select * results.
            dbHelper.getWritableDatabase().execSQL("create table if not exists "+TABLE_NAME+" (" +
                    "id integer primary key autoincrement," +//0-id
                    "userId varchar(16)," + //1-用户id
                    "msg varchar(2000)," + //2-日志msg
                    "schoolId varchar(72)," + //3-院校id
                    "profId varchar(72)," + //4-专业id
                    "subjectRecordId varchar(64)," +//5-考试id
                    "esId varchar(72)," + //6-考试批次id
                    "createtime varchar(24)," +//7-创建时间
                    "uploadFlag integer" +//8-是否已上传
                    ")");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The table is created only in the static block, which runs once per class load. After a drop,
     * later inserts fail and return false until the class is loaded again.
     */
    public synchronized static boolean dropTable(){
        String sql = "drop table if exists " + TABLE_NAME;
        return execute(sql, null);
    }

    /**
     * Unlike the other write paths, errors here are swallowed silently and reported only as false.
     */
    public static boolean execute(String sql, String[] args){
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            if(args == null || args.length == 0){
                db.execSQL(sql);
            }else{
                db.execSQL(sql,args);
            }
            return true;
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when there is no user, no rows, or any exception. Each entry ends
     * with ";\n", for example
     * "用户id:7,操作：start，时间：<createtime>,科目信息：schoolId-0,profId-0,subjectRecordId-0,esId-0;"
     * followed by a newline for a row logged without exam info.
     */
    public static String buildLogText() {
        String logText = "";
        try {
            List<OperateLog> operateLogs = queryByUser();
            if(operateLogs != null && operateLogs.size() != 0){
                StringBuilder builder = new StringBuilder();
                for (OperateLog operateLog : operateLogs) {
                    if(operateLog == null){
                        continue;
                    }
                    builder.append("用户id:");
                    builder.append(operateLog.getUserId());
                    builder.append(",操作：");
                    builder.append(operateLog.getOperateLog());
                    builder.append("，时间：");
                    builder.append(operateLog.getCreateTime());
                    //这里是考试的信息
                    builder.append(",科目信息：schoolId-");
                    builder.append(operateLog.getSchoolId());
                    builder.append(",profId-");
                    builder.append(operateLog.getProfId());
                    builder.append(",subjectRecordId-");
                    builder.append(operateLog.getSubjectRecordId());
                    builder.append(",esId-");
                    builder.append(operateLog.getEsId());
                    builder.append(";\n");
                }
                logText = builder.toString();
            }
        }catch (Exception e){
        }
        return logText;
    }

    public static List<OperateLog> queryByUser(){
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return null;
        }
        // The newest entries come first by their createtime text.
        String sql = "select id,userId,msg,subjectRecordId,esId,schoolId,profId,uploadFlag,createtime" +
                " from " + TABLE_NAME+" where userId = ? order by createtime desc";
        return queryList(sql, new String[]{userId});
    }

    public static List<OperateLog> queryNotUploaded(){
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return null;
        }
        // limit 30 caps each upload batch, so callers repeat query and mark until this returns an
        // empty list. Rows written by insertWithExam always start with uploadFlag 0, so they
        // match.
        String sql = "select * from " + TABLE_NAME
                + " where userId= ? and uploadFlag != 1"+
                " order by createtime desc limit 30";
        return queryList(sql,new String[]{userId});
    }

    /**
     * Passing no exam makes all four exam ids default to "0".
     */
    public static synchronized boolean insert(String info){
        return insertWithExam(info,null,false);
    }

    /**
     * Missing exam fields are stored as "0" rather than NULL. For example, an examInfo with only
     * schoolId "s1" stores "s1","0","0","0". A missing user or a blank message writes nothing and
     * returns false.
     */
    public static synchronized boolean insertWithExam(String info,ExamInfo examInfo,boolean isLogin){
        try {
            String userId = UserSession.getInstance().getUserId();
            if (userId == null || userId.length() < 1) {
                return false;
            }
            if(StringUtils.isBlank(info)){
                return false;
            }
            String schoolId = null;
            String profId = null;
            String subjectRecordId = null;
            String esId = null;
            if(examInfo != null){
                schoolId = examInfo.getSchoolId();
                profId = examInfo.getProfId();
                subjectRecordId = examInfo.getSubjectRecordId();
                esId = examInfo.getEsId();
            }
            if(subjectRecordId == null){
                subjectRecordId = "0";
            }
            if(schoolId == null){
                schoolId = "0";
            }
            if(profId == null){
                profId = "0";
            }
            if(esId == null){
                esId = "0";
            }

            String createtime = DateUtils2.now();
            String sql = "insert into " + TABLE_NAME +
                    "(" + COLUMNS + ") values(?,?,?,?,?,?,?,?)";
            // The final "0" is the uploadFlag; SQLite's integer affinity stores it as the number
            // 0, so the != 1 filter in queryNotUploaded matches it.
            CacheDbHelper.Companion.getInstance().getWritableDatabase().execSQL(sql,new Object[]{
                    userId, info, schoolId, profId, subjectRecordId, esId, createtime, "0"
            });
            return true;
        } catch (Throwable e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showToast("日志插入异常:"+e.getMessage());
            }
            return false;
        }
    }

    /**
     * Returns an empty list when no rows match and null on an exception. Because CursorUtils looks
     * columns up by name, this works for both the explicit column list and select *.
     */
    public static List<OperateLog> queryList(String sql, String[] selectionArgs){
        ArrayList<OperateLog> list = new ArrayList<>();
        if(selectionArgs == null){
            selectionArgs = new String[0];
        }
        Cursor c = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            c = db.rawQuery(sql, selectionArgs);
            while (c.moveToNext()) {
                OperateLog operateLog = new OperateLog();
                String id = CursorUtils.getStringColumn(c, "id");
                String userId = CursorUtils.getStringColumn(c, "userId");
                String msg = CursorUtils.getStringColumn(c, "msg");
                String schoolId = CursorUtils.getStringColumn(c, "schoolId");
                String profId = CursorUtils.getStringColumn(c, "profId");
                String subjectRecordId = CursorUtils.getStringColumn(c, "subjectRecordId");
                String esId = CursorUtils.getStringColumn(c, "esId");
                String createtime = CursorUtils.getStringColumn(c, "createtime");
                int uploadFlag = CursorUtils.getIntColumn(c, "uploadFlag");
                operateLog.setId(id);
                operateLog.setUserId(userId);
                operateLog.setOperateLog(msg);
                operateLog.setSchoolId(schoolId);
                operateLog.setProfId(profId);
                operateLog.setSubjectRecordId(subjectRecordId);
                operateLog.setEsId(esId);
                operateLog.setCreateTime(createtime);
                operateLog.setUploadFlag(uploadFlag);
                list.add(operateLog);
            }
            return list;
        }catch (Exception e){
            Log.d("网络考试日志", "rawQuery: "+e.getMessage());
            return null;
        }finally {
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * Joins the ids into a comma list for the IN clause. For example, ids 3 and 5 give "3,5," and
     * then "3,5". Null entries are skipped. If every entry is null, ids stays null and the clause
     * becomes "in (null)", which matches no row.
     */
    public synchronized static boolean markUploaded(List<OperateLog> operateLogs){
        if(operateLogs == null || operateLogs.size() == 0){
            return false;
        }
        StringBuilder builder = new StringBuilder();
        for (OperateLog operateLog : operateLogs) {
            if(operateLog == null){
                continue;
            }
            builder.append(operateLog.getId());
            builder.append(",");
        }
        String ids = null;
        if(builder.toString().endsWith(",")){
            ids = builder.substring(0,builder.toString().length() - 1);
        }
        // A blank first id leaves a leading comma: ids "" and "5" give ",5," then ",5", and this
        // step reduces it to "5".
        if(ids != null && ids.startsWith(",")){
            ids = ids.substring(1);
        }
        String sql = "update " + TABLE_NAME + " set uploadFlag = 1 where id in ("+ids+")";
        try {
            CacheDbHelper.Companion.getInstance().getWritableDatabase().execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
