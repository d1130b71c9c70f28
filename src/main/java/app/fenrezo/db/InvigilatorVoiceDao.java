/*
 * Stores voice messages from the invigilator in a local table with an autoincrement logId, tagging
 * each with the signed-in user's id, and looks one up by its receive time. The static block
 * creates the table the first time the class is used and only logs a failure. save writes through
 * execute using the positional insertSql. queryByTimeMillis reads through queryOne, which maps the
 * first matching row by column name.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import cn.seltenix.fenrezo.model.MonitorAudioData;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

/**
 * 保存监考老师的语音
 */
public class InvigilatorVoiceDao {
    public static final String TAG = "e";
    public static final String TABLE_NAME = "yks_video_exam_invigilatorVoice";
    static {
        //创建表
        try {
            CacheDbHelper dbHelper = CacheDbHelper.Companion.getInstance();
            // The name column holds the message text and recordId its id; save and queryOne map
            // them to getText/setText and getId/setId.
            dbHelper.getWritableDatabase().execSQL("create table if not exists "+TABLE_NAME+" (" +
                    "logId integer primary key autoincrement," +
                    "userId varchar(24)," +
                    "url varchar(160)," +//音频
                    "name varchar(512)," +//文字
                    "recordId varchar(128)," +//文字id
                    "timeMillis varchar(128)," +//接收时间
                    "isPlay integer" +//是否播放过
                    ")");
        }catch (Throwable e){
            Log.d(TAG, "static initializer: "+e.getMessage(),e);
            e.printStackTrace();
        }
    }

    /**
     * The six placeholders are bound in the order of the array built in save, so both must change
     * together.
     */
    public static String insertSql = " insert into " + TABLE_NAME +
            "(userId,url,name,recordId,timeMillis,isPlay) values(?,?,?,?,?,?)";

    /**
     * A null or empty values array uses the no-argument execSQL. Failures are caught and reported
     * as false, with a toast only in debug builds.
     */
    public static boolean execute(String sql, Object[] values){
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            if(values == null || values.length == 0){
                db.execSQL(sql);
            }else{
                db.execSQL(sql,values);
            }
            return true;
        }catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showToast(e.getMessage());
            }
            return false;
        }
    }

    /**
     * Synchronized on the class, so concurrent saves run their inserts one at a time. The caller's
     * object has its userId overwritten with the session's id before it is written.
     */
    public synchronized static boolean save(MonitorAudioData monitorAudioData){
        if(monitorAudioData == null){
            return false;
        }
        String userId = UserSession.getInstance().getUserId();
        monitorAudioData.setUserId(userId);
        return execute(insertSql,new Object[]{
                monitorAudioData.getUserId(),
                monitorAudioData.getUrl(),
                monitorAudioData.getText(),
                monitorAudioData.getId(),
                monitorAudioData.getTimeMillis(),
                monitorAudioData.getIsPlay()
        });
    }

    public static MonitorAudioData queryByTimeMillis(String timeMillis){
        if(TextUtils.isEmpty(timeMillis)){
            return null;
        }
        // Uses select * because queryOne finds each column by name rather than by position.
        String sql = "select * from " + TABLE_NAME+" where timeMillis = ?";
        return queryOne(sql, new String[]{timeMillis});
    }

    /**
     * Only the first row is read. When nothing matches, the result is an empty MonitorAudioData
     * with no fields set, not null; null comes only from an exception.
     */
    public static MonitorAudioData queryOne(String sql, String[] selectionArgs){
        MonitorAudioData monitorAudioData = new MonitorAudioData();
        Cursor c = null;
        // rawQuery is given an empty array instead of null when the SQL has no placeholders.
        if(selectionArgs == null){
            selectionArgs = new String[0];
        }
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            c = db.rawQuery(sql, selectionArgs);
            if (c.moveToNext()) {
                String userId = c.getString(c.getColumnIndex("userId"));
                String url = c.getString(c.getColumnIndex("url"));
                String name = c.getString(c.getColumnIndex("name"));
                String recordId = c.getString(c.getColumnIndex("recordId"));
                String timeMillis = c.getString(c.getColumnIndex("timeMillis"));
                int isPlay = c.getInt(c.getColumnIndex("isPlay"));

                monitorAudioData.setUserId(userId);
                monitorAudioData.setUrl(url);
                monitorAudioData.setText(name);
                monitorAudioData.setId(recordId);
                monitorAudioData.setTimeMillis(timeMillis);
                monitorAudioData.setIsPlay(isPlay);
            }
        }catch (Throwable e){
            Log.d(TAG, "rawQuery: "+e.getMessage());
            return null;
        }finally {
            if(c != null){
                c.close();
            }
        }
        return monitorAudioData;
    }
}
