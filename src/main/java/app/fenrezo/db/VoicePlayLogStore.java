/*
 * Logs which voice clips a user has played under a given exam configuration, one row per play,
 * keyed by the session user id, the configuration's id and the clip URL, with video code, sequence
 * number and timestamp alongside. hasPlayed answers whether any matching row exists and
 * savePlayLog appends one. The mode-gated pair hasPlayedIfExamMode and recordPlayIfExamMode apply
 * this only when the exam mode is 2; in any other mode nothing is logged and every clip reads as
 * unplayed.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import app.util.DateUtils2;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * 考试作答时的语音播放记录
 */
public class VoicePlayLogStore {
    public static final String VOICE_PLAY_LOG_TABLE = "yks_exam_vioce_play_log";
    static {
        // The helper is fetched outside the try, so only failures from opening the database or
        // creating the table are caught and printed.
        SQLiteOpenHelper helper = CacheDbHelper.Companion.getInstance();
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
            String sql = "create table if not exists " + VOICE_PLAY_LOG_TABLE + " ("
                    + "id integer primary key autoincrement,"
                    + "userId varchar(24),"
                    + "idStr varchar(128),"
                    + "videoCode varchar(128),"
                    + "voiceUrl varchar(256),"
                    + "seqNum integer,"
                    + "timeStr varchar(32)"
                    + ")";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invalid input, no signed-in user and a database error all return false, so a failure reads
     * the same as an unplayed clip.
     */
    public static boolean hasPlayed(FenreZoConfig fenreZoInfo, String voiceUrl) {
        if (fenreZoInfo == null
                || fenreZoInfo.getId() == null
                || voiceUrl == null
                || voiceUrl.length() == 0) {
            return false;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // Any count above zero means played, so extra rows from repeated saves still give
            // true.
            String sql = "select count(*) as count from " + VOICE_PLAY_LOG_TABLE
                    + " where userId=? and idStr=? and voiceUrl=? ";
            cursor = db.rawQuery(sql, new String[]{userId + "", fenreZoInfo.getId(), voiceUrl});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Each call inserts a new row without checking for an existing one, so replaying a clip adds
     * duplicates.
     */
    public static void savePlayLog(FenreZoConfig fenreZoInfo, String voiceUrl, int seqNum) {
        if (fenreZoInfo == null
                || fenreZoInfo.getId() == null
                || voiceUrl == null
                || voiceUrl.length() == 0) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }
        String videoCode = fenreZoInfo.getVideoCode();
        // A missing video code is stored as an empty string so the column never holds null from
        // this path.
        if (videoCode == null) {
            videoCode = "";
        }
        String timeStr = DateUtils2.currentTimestampString();
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "insert into " + VOICE_PLAY_LOG_TABLE
                    + " (userId,idStr,videoCode,voiceUrl,seqNum,timeStr)"
                    + "values(?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{userId, fenreZoInfo.getId(), videoCode, voiceUrl, seqNum, timeStr});
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
        }
    }

    /**
     * 仅在考试模式为 2 时，查询该语音是否已播放过
     */
    public static boolean hasPlayedIfExamMode(FenreZoConfig fenreZoInfo, String voiceUrl) {
        // fenreZoInfo must be non-null here, because getExamMode runs before the null check in
        // hasPlayed. Any mode other than 2 reports the clip as unplayed.
        if (fenreZoInfo.getExamMode() == 2) {
            return hasPlayed(fenreZoInfo, voiceUrl);
        }
        return false;
    }

    /**
     * 仅在考试模式为 2 时，记录该语音为已播放
     */
    public static void recordPlayIfExamMode(FenreZoConfig fenreZoInfo, String voiceUrl, int seqNum) {
        // fenreZoInfo must be non-null here as well, since getExamMode runs before the null check
        // in savePlayLog.
        if (fenreZoInfo.getExamMode() == 2) {
            savePlayLog(fenreZoInfo, voiceUrl, seqNum);
        }
    }
}
