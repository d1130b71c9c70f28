/*
 * Stores, per user and subject record id, the local paths of two exam-paper photos, the remote URL
 * each photo gets and a flag marking the pair complete. The expected order is savePicturePaths to
 * register paths, updateOssUrl once per photo as its URL arrives, then markUploaded;
 * findLatestPending returns rows still at flag 0. execSql and queryPicture are the shared helpers:
 * execSql lets database errors reach its callers, which catch them and return false, while
 * queryPicture swallows them and returns null.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.util.StringUtils;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamPhotoInfo;

/**
 * 试卷照片（pic1、pic2）的本地缓存表，记录上传状态。
 * <p>
 * uploadFlag: 0=未上传完成，1=上传完成。
 */
public class PaperPictureStore {
    /**
     * Created in the static block below, where a failure is only printed, so later statements fail
     * inside their callers' try blocks.
     */
    public static final String PAPER_PICTURE_TABLE = "yks_take_paper_picture";

    static {
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            db.execSQL("create table if not exists " + PAPER_PICTURE_TABLE + " ("
                    + "id integer primary key autoincrement,"
                    + "userId varchar(24),"
                    + "subjectRecordId varchar(64),"
                    + "pic1Path varchar(512),"
                    + "pic2Path varchar(512),"
                    + "pic1OssUrl varchar(512),"
                    + "pic2OssUrl varchar(512),"
                    + "uploadFlag varchar(8),"
                    + "saveTime varchar(24)"
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean savePicturePaths(String subjectRecordId, String pic1Path, String pic2Path) {
        // Reads the user id through a different session accessor than findLatestPending, which
        // calls getInstance().getUserId().
        String userId = UserSession.Companion.getCurrentUserId();
        if (userId == null || userId.length() < 1) {
            return false;
        }
        if (subjectRecordId == null) {
            return false;
        }
        String sql = "select id from " + PAPER_PICTURE_TABLE
                + " where userId = ?"
                + " and subjectRecordId = ?";
        Integer existingId = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{userId, subjectRecordId});
            if (cursor.moveToNext()) {
                existingId = CursorUtils.getIntColumn(cursor, "id");
            }
        } catch (Exception e) {
            // A failed lookup is swallowed and leaves existingId null, so the code falls through
            // to an insert and can add a second row for the same user and record.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stored as the epoch-millisecond count in text form.
        String saveTime = System.currentTimeMillis() + "";
        try {
            // Only a positive id counts as an existing row; anything else inserts.
            if (existingId != null && existingId >= 1) {
                // 重新保存路径时清空已有的 OssUrl 并重置 uploadFlag
                sql = "update " + PAPER_PICTURE_TABLE
                        + " set pic1Path=?,pic2Path=?,pic1OssUrl='',pic2OssUrl='',uploadFlag=0,saveTime=?"
                        + " where id = ?";
                return execSql(sql, new Object[]{pic1Path, pic2Path, saveTime, existingId});
            } else {
                // A new row starts with empty URLs and flag 0, the same state an update resets to.
                sql = "insert into " + PAPER_PICTURE_TABLE
                        + "(userId,subjectRecordId,pic1Path,pic2Path,pic1OssUrl,pic2OssUrl,uploadFlag,saveTime)"
                        + "values(?,?,?,?,?,?,?,?)";
                return execSql(sql, new Object[]{userId, subjectRecordId,
                        pic1Path, pic2Path, "", "", 0, saveTime});
            }
        } catch (Throwable e) {
            String errMsg = e.getMessage();
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + errMsg);
            }
            return false;
        }
    }

    public static boolean updateOssUrl(int index, String filePath, String ossUrl) {
        // Index 0 selects pic1 and any other value, such as 1 or -1, selects pic2; rows match by
        // path alone among unfinished rows, across all users and record ids, and after
        // markUploaded the call changes nothing yet still returns true.
        String sql = (index == 0)
                ? "update " + PAPER_PICTURE_TABLE + " set pic1OssUrl=? where uploadFlag=0 and pic1Path=? "
                : "update " + PAPER_PICTURE_TABLE + " set pic2OssUrl=? where uploadFlag=0 and pic2Path=? ";
        try {
            return execSql(sql, new Object[]{ossUrl, filePath});
        } catch (Throwable e) {
            String errMsg = e.getMessage();
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + errMsg);
            }
            return false;
        }
    }

    public static boolean markUploaded(String subjectRecordId) {
        String userId = UserSession.Companion.getCurrentUserId();
        if (userId == null || userId.length() < 1) {
            return false;
        }
        if (subjectRecordId == null) {
            return false;
        }
        // Marks every row for this user and record id, duplicates included, so none of them is
        // returned by findLatestPending afterwards.
        String sql = "update " + PAPER_PICTURE_TABLE
                + " set uploadFlag = 1 where userId=? and subjectRecordId=? ";
        try {
            return execSql(sql, new Object[]{userId, subjectRecordId});
        } catch (Throwable e) {
            String errMsg = e.getMessage();
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("数据库异常:" + errMsg);
            }
            return false;
        }
    }

    public static ExamPhotoInfo findLatestPending(String subjectRecordId) {
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return null;
        }
        String sql;
        String[] params;
        // A blank id widens the search to the newest pending row of any record for this user.
        if (StringUtils.isBlank(subjectRecordId)) {
            sql = "select * from " + PAPER_PICTURE_TABLE
                    + " where userId = ?"
                    + " and uploadFlag = 0"
                    + " order by id desc limit 1";
            params = new String[]{userId};
        } else {
            sql = "select * from " + PAPER_PICTURE_TABLE
                    + " where userId = ?"
                    + " and subjectRecordId = ?"
                    + " and uploadFlag = 0"
                    + " order by id desc limit 1";
            params = new String[]{userId, subjectRecordId};
        }
        return queryPicture(sql, params);
    }

    /**
     * Always returns true; any database error is thrown to the caller, and null or empty args run
     * the statement with no bound values.
     */
    public static boolean execSql(String sql, Object[] args) {
        SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
        if (args == null || args.length == 0) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, args);
        }
        return true;
    }

    /**
     * Maps only the first row, reading columns by name so it works with select *; userId,
     * uploadFlag and saveTime are not copied into the result.
     */
    public static ExamPhotoInfo queryPicture(String sql, String[] params) {
        if (params == null) {
            params = new String[0];
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = CacheDbHelper.Companion.getInstance().getWritableDatabase();
            cursor = db.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                ExamPhotoInfo info = new ExamPhotoInfo();
                String subjectRecordId = CursorUtils.getStringColumn(cursor, "subjectRecordId");
                String pic1Path = CursorUtils.getStringColumn(cursor, "pic1Path");
                String pic2Path = CursorUtils.getStringColumn(cursor, "pic2Path");
                String pic1OssUrl = CursorUtils.getStringColumn(cursor, "pic1OssUrl");
                String pic2OssUrl = CursorUtils.getStringColumn(cursor, "pic2OssUrl");
                info.setSubjectRecordId(subjectRecordId);
                info.setPic1Path(pic1Path);
                info.setPic2Path(pic2Path);
                info.setPic1OssUrl(pic1OssUrl);
                info.setPic2OssUrl(pic2OssUrl);
                return info;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null here means the query failed, while the earlier return means it found no row;
        // callers cannot tell the two apart.
        return null;
    }
}
