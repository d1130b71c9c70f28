/*
 * Keeps a per-user log of moments in a recorded file when the number of people in view changed,
 * and turns that log into readable text. insertExamRecord adds a row with zero duration.
 * updateActionDuration later sets the duration on the newest row for the same user and file, and
 * queryActionRecordsWithLimit lists only rows that have a duration. All three shorten the path the
 * same way, so the stored fileName matches across calls.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

public class ExamBodyCheckDao {

    public static final String tableName = "yks_exam_body_check";

    static {
        SQLiteOpenHelper helper = CacheDbHelper.Companion.getInstance();
        try {
            helper.getWritableDatabase().execSQL("create table if not exists " + tableName + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24)," +
                    "fileName varchar(96)," +
                    "time integer," +
                    "userCount integer," +
                    "actionFlag integer," +
                    "actionDuration integer" +
                    ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quietly does nothing for an empty name, a time below 3, or no session user. Database errors
     * are shown only when debugging is enabled.
     */
    public static void insertExamRecord(String fileName, Long time, int personCount) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        if (time == null || time < 3) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }
        // The slash is kept: "/data/exam/a.mp4" becomes "/a.mp4". A name with no slash, or with a
        // slash only at position 0, is stored unchanged.
        int index = fileName.lastIndexOf("/");
        if (index > 0) {
            fileName = fileName.substring(index);
        }
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // 1: more than one person in view (someone entered), 2: someone left
            int actionFlag = personCount > 1 ? 1 : 2;
            // personCount 2 is stored with flag 1, and 1 or 0 with flag 2. The duration starts at
            // 0, which hides the row from queries until updateActionDuration runs.
            db.execSQL("insert into " + tableName + " (userId,fileName,time,userCount,actionFlag,actionDuration)" +
                    "values(?,?,?,?,?,?)", new Object[]{userId, fileName, time, personCount, actionFlag, 0});
        } catch (Exception ex) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + ex.getMessage());
            }
        }
    }

    /**
     * Looking up the row and updating it are separate steps. If the lookup throws or finds
     * nothing, id stays null and no update runs, which also covers db being null.
     */
    public static void updateActionDuration(String fileName, Long actionDuration){
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        if (actionDuration == null || actionDuration < 1) {
            return;
        }
        int index = fileName.lastIndexOf("/");
        if (index > 0) {
            fileName = fileName.substring(index);
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }
        Cursor cursor = null;
        Long id = null;
        SQLiteDatabase db = null;
        try {
            db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            cursor = db.rawQuery("select id from " + tableName + " where userId=? and fileName = ? order by id desc limit 1",
                    new String[]{userId + "", fileName});
            if(cursor.moveToNext()){
                id = cursor.getLong(0);
            }
        } catch (Throwable ex){
            ex.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Autoincrement ids start at 1, so this only excludes the missing case.
        if(id != null && id >= 1){
            try{
                db.execSQL("update " + tableName + " set actionDuration=? where id=? ", new Object[]{actionDuration, id});
            } catch (Throwable ex){
                if (DebugConfig.enabled) {
                    DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + ex.getMessage());
                }
            }
        }
    }

    public static String queryActionRecords(String fileName){
        return queryActionRecordsWithLimit(fileName, 15);
    }

    /**
     * Returns null for an empty name or on error, and otherwise a string that may be empty. A
     * limit below 5 is raised, so 3 becomes 5.
     */
    public static String queryActionRecordsWithLimit(String fileName, int limit) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        if(limit < 5){
            limit = 5;
        }
        int index = fileName.lastIndexOf("/");
        if (index > 0) {
            fileName = fileName.substring(index);
        }
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery(
                    "select time,userCount,actionFlag,actionDuration from " + tableName +
                            " where userId=? and fileName=? order by id asc limit " + limit,
                    new String[]{userId + "", fileName});
            StringBuilder desc = new StringBuilder();
            while(cursor.moveToNext()){
                int time = cursor.getInt(0);
                int userCount = cursor.getInt(1);
                int actionFlag = cursor.getInt(2);
                int actionDuration = cursor.getInt(3);
                if (actionDuration < 1){
                    continue;
                }
                // For time 12, count 2 and duration 5, flag 1 appends "第12秒2人进入了5秒;" and flag 2
                // appends "第12秒离开了5秒;". Entries follow one another with no separator beyond the
                // semicolon.
                if(actionFlag == 1){
                    desc.append("第").append(time);
                    desc.append("秒").append(userCount).append("人进入了");
                    desc.append(actionDuration).append("秒;");
                } else{
                    desc.append("第").append(time);
                    desc.append("秒离开了");
                    desc.append(actionDuration).append("秒;");
                }
            }
            return desc.toString();
        } catch (Exception ex){
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + ex.getMessage());
            }
            ex.printStackTrace();
            return null;
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }


}
