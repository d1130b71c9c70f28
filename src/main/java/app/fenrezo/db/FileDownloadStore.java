/*
 * Keeps a SQLite log of file downloads, one row per file name with its download state, creation
 * time, owning user id and a deleted flag. The table is created when the class first loads, in the
 * shared CacheDbHelper database, and every method opens that same writable database. saveRecord is
 * the upsert entry point: it looks the name up with findByFileName, then either inserts a full row
 * through insertRecord or changes only the state through updateRecordState. Lookups, listing and
 * state updates match on fileName alone and never filter by user.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.CacheDbHelper;
import app.debug.DebugConfig;
import app.util.StringUtils;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadStore {
    public static final String DOWNLOAD_TABLE = "yks_video_exam_filedownload";
    /**
     * The order of these five names must match the cursor indexes 0 to 4 read in listAll and
     * findByFileName and the five placeholders bound in insertRecord; reordering one without the
     * others shifts every value into the wrong field.
     */
    public static final String DOWNLOAD_COLUMNS = "fileName,state,createtime,userId,isDeleted";

    static {
        // A failure here is printed and swallowed, so the class still loads and later statements
        // fail inside their own try blocks, giving false or null to callers.
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "create table if not exists " + DOWNLOAD_TABLE + " ("
                    + "id integer primary key autoincrement,"
                    + "fileName varchar(64),"
                    + "state integer,"
                    + "createtime varchar(24),"
                    + "userId varchar(16),"
                    + "isDeleted integer"
                    + ")";
            db.execSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is the class object, but only saveRecord and insertRecord take it, so the update
     * and query methods can run alongside a save.
     */
    public synchronized static boolean saveRecord(DownloadRecord record) {
        if (record == null || StringUtils.isBlank(record.getFileName())) {
            return false;
        }
        // A name already present under any user counts as existing, so a second save of the same
        // name updates that row instead of inserting one for the current user.
        DownloadRecord oldRecord = findByFileName(record.getFileName());
        if (oldRecord == null) {
            return insertRecord(record);
        } else {
            // Only the state is written here; the stored createtime, userId and isDeleted keep
            // their original values.
            return updateRecordState(record);
        }
    }

    public synchronized static boolean insertRecord(DownloadRecord record) {
        try {
            String userId = UserSession.getInstance().getUserId();
            // No row is written without a logged-in user, so saveRecord returns false for a new
            // name while no one is signed in.
            if (userId == null || userId.length() < 1) {
                return false;
            }

            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "insert into " + DOWNLOAD_TABLE + " (" + DOWNLOAD_COLUMNS + ")" +
                    "values(?,?,?,?,?);";
            // The user id is read from the session again rather than taken from
            // record.getUserId(), so the record's own userId field is ignored on insert.
            db.execSQL(sql, new Object[]{record.getFileName(), record.getState(), record.getCreatetime(), UserSession.getInstance().getUserId(), record.getIsDeleted()});
            return true;
        } catch (Throwable e) {
            String errMsg = e.getMessage();
            // Outside debug mode the error is neither shown nor printed, and the caller only sees
            // false.
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + errMsg);
            }
        }
        return false;
    }

    public static List<DownloadRecord> listAll() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // No where clause, so the result holds every user's rows, including those whose
            // isDeleted is set.
            cursor = db.rawQuery("select " + DOWNLOAD_COLUMNS + " from " + DOWNLOAD_TABLE, new String[0]);
            List<DownloadRecord> records = new ArrayList<>();
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(0);
                int state = cursor.getInt(1);
                long createtime = cursor.getLong(2);
                String userId = cursor.getString(3);
                int isDeleted = cursor.getInt(4);
                records.add(new DownloadRecord(fileName, state, createtime, userId, isDeleted));
            }
            // An empty table gives an empty list, while an error gives null, so callers must
            // handle both.
            return records;
        } catch (Throwable e) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static DownloadRecord findByFileName(String filename) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            cursor = db.rawQuery("select " + DOWNLOAD_COLUMNS + " from " + DOWNLOAD_TABLE + " where fileName = ?",
                    new String[]{filename});
            // The loop returns on its first row; with no order by, which of several rows sharing a
            // name comes back is not fixed by the query.
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(0);
                int state = cursor.getInt(1);
                long createtime = cursor.getLong(2);
                String userId = cursor.getString(3);
                int isDeleted = cursor.getInt(4);
                return new DownloadRecord(fileName, state, createtime, userId, isDeleted);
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
        // Reached both when no row matches and when the query fails, so null does not distinguish
        // the two.
        return null;
    }

    public static boolean updateRecordState(DownloadRecord record) {
        if (record == null) {
            return false;
        }
        int state = record.getState();
        String filename = record.getFileName();
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            // The int state is concatenated into the text while the file name is bound as a
            // parameter.
            String sql = "update " + DOWNLOAD_TABLE + " set state = " + state
                    + " where fileName = ?";
            db.execSQL(sql, new Object[]{filename});
            // True whenever execSQL does not throw, even if no row matched; for example updating
            // "a.mp4" to state 2 when that name was never saved still returns true.
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same update as updateRecordState, but it takes raw values and rejects a blank name first.
     */
    public static boolean updateFileState(String filename, int state) {
        if (StringUtils.isBlank(filename)) {
            return false;
        }
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            String sql = "update " + DOWNLOAD_TABLE + " set state = " + state
                    + " where fileName = ?";
            db.execSQL(sql, new Object[]{filename});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializable value object for one table row; state is expected to hold one of the three
     * constants below.
     */
    public static class DownloadRecord implements Serializable {
        /**
         * 正在下载中
         */
        public static final int VIDEO_STATE_DOWNLOADING = 1;
        /**
         * 下载成功
         */
        public static final int VIDEO_STATE_DOWNLOAD_SUCCESS = 2;
        /**
         * 下载失败
         */
        public static final int VIDEO_STATE_DOWNLOAD_FAILED = 3;

        private String fileName;
        private int state;//1.正在下载中 2.下载成功 3下载失败
        private long createtime;
        private String userId;
        private int isDeleted = 0;

        /**
         * Stamps createtime with the current epoch milliseconds and leaves userId null and
         * isDeleted 0; a null userId still saves, because insertRecord takes the id from the
         * session.
         */
        public DownloadRecord(String fileName, int state) {
            this.fileName = fileName;
            this.state = state;
            this.createtime = System.currentTimeMillis();
        }

        /**
         * Rebuilds a record from stored columns, used by listAll and findByFileName.
         */
        public DownloadRecord(String fileName, int state, long createtime, String userId, int isDeleted) {
            this.fileName = fileName;
            this.state = state;
            this.createtime = createtime;
            this.userId = userId;
            this.isDeleted = isDeleted;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getFileName() {
            return fileName;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public int getState() {
            return state;
        }

        public String getUserId() {
            return userId;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
