/*
 * Stores permission and point string pairs in a table of the cache database, and checks whether a
 * given pair has been recorded. The table is created when the class is first loaded. Writes go
 * through execSql, which reports failure as false. Reads run two count queries, so an unknown
 * permission can be told apart from a known permission with an unrecorded point.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.debug.DebugConfig;
import cn.seltenix.baselibrary.dialog.DialogUtils2;

public class PermissionPointDao {
    /**
     * The table name is used exactly as spelled, both in the create statement and in every query.
     */
    public static final String tableName = "app_perission_point";
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName
            + "(id integer primary key autoincrement,"
            + "permission varchar(128) NOT NULL,"
            + "point varchar(64) )";

    static {
        // A failed create is only printed. Later inserts and queries will then fail inside their
        // own catch blocks.
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            db.execSQL(createTableSql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the execSQL overload by whether params holds any values. Any exception becomes
     * false, with its message shown only in debug builds.
     */
    public static boolean execSql(String sql, Object[] params) {
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            if (params == null || params.length == 0) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, params);
            }
            return true;
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
            }
            return false;
        }
    }

    /**
     * An empty permission is rejected. The table has no unique constraint, so the same pair can be
     * inserted more than once.
     */
    public static synchronized boolean insertPermissionPoint(String permission, String point) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        String sql = "insert into " + tableName + "(permission, point) values(?,?)";
        return execSql(sql, new Object[]{permission, point});
    }

    // -1: no permission given, 2: permission not recorded yet, 1: point already recorded, 0: point not recorded or error
    public static int checkPermissionPoint(String permission, String point) {
        // The first query counts all rows for the permission. Only when that count is non-zero
        // does the second query count rows that also match the point. For example, if ("cam","p1")
        // is stored, ("cam","p2") gives 0 and ("mic","p1") gives 2.
        if (TextUtils.isEmpty(permission)) {
            return -1;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "select count(*) as count from " + tableName + " where permission = ? ";
            cursor = db.rawQuery(sql, new String[]{permission});
            if (!cursor.moveToNext()) {
                cursor.close();
                return 2;
            }
            if (cursor.getInt(0) == 0) {
                cursor.close();
                return 2;
            }
            cursor.close();
            sql = "select count(*) as count from " + tableName + " where permission = ? and point = ?";
            cursor = db.rawQuery(sql, new String[]{permission, point});
            if (!cursor.moveToNext()) {
                cursor.close();
                return 0;
            }
            int count = cursor.getInt(0);
            if (count > 0) {
                cursor.close();
                return 1;
            } else {
                cursor.close();
                return 0;
            }
        } catch (Exception ex) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + ex.getMessage());
            }
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
