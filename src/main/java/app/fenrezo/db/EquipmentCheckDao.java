/*
 * Saves device check results to a local SQLite table and reads them back, using the shared
 * CacheDbHelper instance. The table is created when the class loads, so the static methods can
 * assume it exists. insertCheckLog fills in a blank time or phone name, then passes ten bound
 * values to executeSql. findLatestCheckLog builds an ordering query for queryCheckLog, which maps
 * the first cursor row back into a DeviceCheckResult. updateCheckLog rewrites the result columns
 * of every stored row for the current session user.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.util.DeviceInfo;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import devicecheck.DeviceCheckResult;
import app.util.StringUtils;

public class EquipmentCheckDao {

    /**
     * insertSql repeats this name literally, so renaming the table means changing both.
     */
    public static final String tableName = "yks_equipment_check_log";

    /**
     * The ten placeholders are bound by position, so insertCheckLog must list its values in
     * exactly this column order.
     */
    public static String insertSql = " insert into yks_equipment_check_log(userId,checkTime,phoneName,compatibilityResult,cameraResult," +
            "cameraImageUrl,microphoneResult,loudspeakerResult,photographResult,photoImageUrl) values(?,?,?,?,?,?,?,?,?,?)";

    static {
        // Runs once, on first class load; "if not exists" makes later runs a no-op, and a failure
        // is only printed.
        SQLiteOpenHelper helper = CacheDbHelper.Companion.getInstance();
        try {
            helper.getWritableDatabase().execSQL("create table if not exists " + tableName + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24)," +
                    "checkTime varchar(20)," +
                    "phoneName varchar(128)," +
                    "compatibilityResult integer," +
                    "cameraImageUrl integer," +
                    "cameraResult varchar(256)," +
                    "microphoneResult integer," +
                    "loudspeakerResult integer," +
                    "photographResult integer," +
                    "photoImageUrl varchar(256)" +
                    ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports success as a boolean instead of throwing; when debugging is enabled the error
     * message is also shown in a dialog.
     */
    public static boolean executeSql(String sql, Object[] args) {
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // A null or empty array goes through the unbound execSQL overload, so statements
            // without placeholders still run.
            if (args == null || args.length == 0) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
            return true;
        } catch (Throwable e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }
            return false;
        }
    }

    /**
     * Synchronized so inserts through this method run one at a time. A null result returns false
     * without touching the database.
     */
    public static synchronized boolean insertCheckLog(DeviceCheckResult result) {
        if (result == null) {
            return false;
        }
        String userId = UserSession.getInstance().getUserId();

        String checkTime = result.getCheckTime();
        // A blank time falls back to the current epoch milliseconds, written as a decimal string.
        if (StringUtils.isBlank(checkTime)) {
            checkTime = "" + System.currentTimeMillis();
        }
        String phoneName = result.getPhoneName();
        if (StringUtils.isBlank(phoneName)) {
            phoneName = DeviceInfo.getDeviceInformation();
        }
        return executeSql(insertSql, new Object[]{
                userId, checkTime, phoneName, result.getCompatibilityResult(), result.getCameraResult(),
                result.getCameraImageUrl(), result.getMicrophoneResult(), result.getLoudspeakerResult(),
                result.getPhotographResult(), result.getPhotoImageUrl()
        });
    }

    /**
     * sqlEscapeString quotes the id so it can sit inside the ORDER BY expression. The comparison
     * gives 1 for matching rows and 0 for others, and "id desc" then picks the newest. If the user
     * has no rows, the newest row of any user is returned. A null id returns null without a query.
     */
    public static DeviceCheckResult findLatestCheckLog(String userId) {
        if (userId == null) {
            return null;
        }
        // rows of the given user sort first
        DeviceCheckResult result = queryCheckLog("select * from " + tableName + " order by  userId = "
                + DatabaseUtils.sqlEscapeString(userId) + " desc, id desc limit 1");
        return result;
    }

    /**
     * Returns an empty DeviceCheckResult when the query finds no row, and null when the query or
     * the mapping throws. The cursor is closed on every path.
     */
    public static DeviceCheckResult queryCheckLog(String sql) {
        Cursor cursor = null;
        try {
            // The empty argument array means the SQL must contain no placeholders, which is why
            // findLatestCheckLog inlines its value.
            cursor = CacheDbHelper.Companion.getInstance().getWritableDatabase().rawQuery(sql, new String[]{});
            if (!cursor.moveToNext()) {
                return new DeviceCheckResult();
            }
            DeviceCheckResult result = new DeviceCheckResult();

            String userId = CursorUtils.getStringColumn(cursor, "userId");
            String checkTime = CursorUtils.getStringColumn(cursor, "checkTime");
            String phoneName = CursorUtils.getStringColumn(cursor, "phoneName");
            int compatibilityResult = CursorUtils.getIntColumn(cursor, "compatibilityResult");
            int cameraResult = CursorUtils.getIntColumn(cursor, "cameraResult");
            String cameraImageUrl = CursorUtils.getStringColumn(cursor, "cameraImageUrl");
            int microphoneResult = CursorUtils.getIntColumn(cursor, "microphoneResult");
            int loudspeakerResult = CursorUtils.getIntColumn(cursor, "loudspeakerResult");
            int photographResult = CursorUtils.getIntColumn(cursor, "photographResult");
            String photoImageUrl = CursorUtils.getStringColumn(cursor, "photoImageUrl");

            result.setUserId(userId);
            result.setCheckTime(checkTime);
            result.setPhoneName(phoneName);
            result.setCompatibilityResult(compatibilityResult);
            result.setCameraResult(cameraResult);
            result.setCameraImageUrl(cameraImageUrl);
            result.setMicrophoneResult(microphoneResult);
            result.setLoudspeakerResult(loudspeakerResult);
            result.setPhotographResult(photographResult);
            result.setPhotoImageUrl(photoImageUrl);

            return result;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets seven result columns on every row whose userId matches the session user and leaves
     * checkTime and phoneName as stored. Returns true even when no row matched, because execSQL
     * reports no row count.
     */
    public static boolean updateCheckLog(DeviceCheckResult result) {
        if (result == null) {
            return false;
        }
        String userId = UserSession.getInstance().getUserId();
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "update " + tableName + " set compatibilityResult = ?" +
                    " ,cameraResult = ?" +
                    " ,cameraImageUrl = ?" +
                    " ,microphoneResult = ?" +
                    " ,loudspeakerResult = ?" +
                    " ,photographResult = ?" +
                    " ,photoImageUrl = ?" +
                    " where userId = ?";
            db.execSQL(sql, new Object[]{
                    result.getCompatibilityResult(), result.getCameraResult(), result.getCameraImageUrl(),
                    result.getMicrophoneResult(), result.getLoudspeakerResult(), result.getPhotographResult(),
                    result.getPhotoImageUrl(), userId
            });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
