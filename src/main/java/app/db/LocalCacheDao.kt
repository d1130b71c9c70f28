/*
 * Stores and reads text payloads in local_cache_data, keyed by page and type, through the shared
 * CacheDbHelper database. saveEntry updates the first row matching the key or inserts a new one
 * stamped with the time and app version code. loadEntry returns a row's data with an invalid flag
 * computed from its age. The page-only helpers use type 0, reads through getEntryByPageType apply
 * CACHE_EXPIRE_MS, and removeOutdated drops rows from older version codes. Exceptions are printed
 * and turn into false or null.
 */
package app.db

import android.database.Cursor
import app.debug.DebugConfig
import app.util.AppContextHelper

/**
 * 本地数据库数据保存
 */
object LocalCacheDao {
    const val TABLE_NAME = "local_cache_data"
    /**
     * 5*60*1000 = 300000 ms, that is five minutes.
     */
    const val CACHE_EXPIRE_MS :Long = 5*60*1000
    /**
     * 保存数据
     */
    @JvmStatic
    @Synchronized
    fun saveEntry(page: Int, reportId: Int, data: String?): Boolean {
        // Null or empty data returns false and leaves any stored row as it was. Whitespace-only
        // text is still saved.
        if (null == data || data.isEmpty()) {
            return false
        }
        var cursor: Cursor? = null
        try {
            val now = System.currentTimeMillis()
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            // The lookup comes before the write because nothing in the schema stops duplicate
            // (page, type) rows. Only the first matching row is updated.
            cursor = db?.rawQuery("select id from $TABLE_NAME where page=? and type=?", arrayOf(page.toString(), reportId.toString()))
            if (null != cursor && cursor.moveToNext()) {
                val id = cursor.getInt(0)
                cursor.close()
                if (id > 0) {
                    db?.execSQL("update " + TABLE_NAME + " set inserttime=?,data=? where id=?", arrayOf(now, data, id))
                    return true
                }
            } else if (null != cursor) {
                cursor.close()
            }
            val appVer = AppContextHelper.getVersionCode()
            // Inserted rows leave loadTime unset.
            db?.execSQL("insert into " + TABLE_NAME + "(page,type,inserttime,data,appver)values(?,?,?,?,?)",
                    arrayOf(page, reportId, now, data, appVer))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (null != cursor) {
                cursor.close()
            }
        }
        return false
    }

    fun clearAll(): Boolean {
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            db?.execSQL("delete from " + TABLE_NAME + " ", arrayOf())
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun clearPage(page: Int): Boolean {
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            // Removes every type stored for the page.
            db?.execSQL("delete from " + TABLE_NAME + " where page=?", arrayOf(page as Any))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun clearPageType(page: Int, type: Int): Boolean {
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            db?.execSQL("delete from " + TABLE_NAME + " where page=? and type=?",
                    arrayOf(page as Any, type as Any))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 读取数据
     */
    fun loadEntry(page: Int, reportId: Int,expireTime:Long): CacheEntry? {
        // With the cache disabled, every read misses while saves still write.
        if (!DebugConfig.isCacheEnabled()) {
            return null
        }
        var cursor: Cursor? = null
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.readableDatabase
            cursor = db?.rawQuery("select inserttime,data,loadTime from "
                    + TABLE_NAME + " where page=? and type=? ", arrayOf(page.toString(), reportId.toString()))
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    val ce = CacheEntry(false, 0)
                    val data = cursor.getString(1)
                    // Data shorter than two characters after trimming counts as a miss. For
                    // example, "{" returns null and "{}" is kept.
                    if (data == null || data.trim{ it <= ' ' }.length < 2) {
                        cursor.close()
                        return null
                    }
                    ce.data = data//设置数据
                    // A negative expireTime turns off expiry. Otherwise, with 300000, a row
                    // written 300000 ms ago is invalid and one written 299999 ms ago is valid.
                    // Expired entries are still returned with their data.
                    if (expireTime < 0) {
                        ce.invalid = false//设置为有效
                    }else {
                        val time = cursor.getLong(0)
                        ce.invalid = if (System.currentTimeMillis() - time >= expireTime) {
                            true //设置为无效
                        } else {
                            false //设置为有效
                        }
                    }
                    cursor.close()
                    return ce
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (null != cursor) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * 获取数据 默认 type 为 0
     */
    fun getEntryByPage(page: Int): CacheEntry? {
        return getEntryByPageType(page, 0)
    }

    /**
     * 获取数据 指定 type
     */
    fun getEntryByPageType(page: Int, type: Int): CacheEntry? {
        return loadEntry(page,type, CACHE_EXPIRE_MS)
    }

    fun getCachedData(page: Int): String? {
        // Returns the data even when the entry is flagged invalid.
        val entry = getEntryByPageType(page, 0) ?: return null
        return entry.data
    }

    /**
     * 保存 默认 type 为 0
     */
    fun saveEntryByPage(page: Int, data: String?): Boolean {
        return saveEntry(page, 0, data)
    }

    /**
     * 删除过期版本数据
     */
    fun removeOutdated(): Boolean {
        try {
            val ver = AppContextHelper.getVersionCode()
            val mgr = CacheDbHelper.getInstance() ?: return false
            val db = mgr.writableDatabase
            // Rows whose appver is below the current version code are deleted. Rows from the same
            // or a newer version are kept.
            db.execSQL("delete from " + TABLE_NAME + " where appver<? ", arrayOf(ver as Any))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
