/*
 * Null-tolerant column readers for an Android Cursor, keyed by column name. Each reader looks up
 * the column index. A missing column returns a default (0 for primitives, null for the nullable
 * variants and strings) and, when DebugConfig.enabled is set, shows a dialog naming the column.
 * Otherwise the value at the cursor's current row is read.
 */
package app.db;

import android.database.Cursor;

import app.debug.DebugConfig;
import cn.seltenix.baselibrary.dialog.DialogUtils2;

public class CursorUtils {

    /**
     * A missing column returns 0.0, which callers cannot tell apart from a stored zero.
     */
    public static final double getDoubleColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return 0;
        }
        return cursor.getDouble(colIndex);
    }

    public static final int getIntColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return 0;
        }
        return cursor.getInt(colIndex);
    }

    /**
     * Returns null only when the column is missing. A column that exists is read with getInt, so a
     * SQL NULL there is not reported as null.
     */
    public static final Integer getNullableIntColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return null;
        }
        return cursor.getInt(colIndex);
    }

    public static final long getLongColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return 0;
        }
        return cursor.getLong(colIndex);
    }

    /**
     * Like the Integer variant, null here means a missing column, not a NULL value.
     */
    public static final Long getNullableLongColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return null;
        }
        return cursor.getLong(colIndex);
    }

    /**
     * Returns null for a missing column. For an existing column, the value comes straight from
     * getString.
     */
    public static final String getStringColumn(Cursor cursor, String columnEnName) {
        int colIndex = cursor.getColumnIndex(columnEnName);
        if (colIndex == -1) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog(columnEnName + "字段不存在");
            }
            return null;
        }
        return cursor.getString(colIndex);
    }
}
