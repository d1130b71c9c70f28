/*
 * Opens the one SQLite database that both the cache and the privacy-policy stores use, built on
 * first use from the application context. onCreate makes the cache table and then runs any
 * statements set with setExtraSqlList. onUpgrade applies per-version changes and then runs the
 * Runnable set with setUpgradeListener. Both setters only take effect if called before the
 * database is first opened or upgraded.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.debug.DebugConfig
import app.util.AppContextHelper
import app.util.Log2

/**
 * 数据库管理类
 */
class CacheDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {
        const val DB_NAME = "caagrade1.0.db"
        /**
         * Raising this value makes the next open call onUpgrade, with the stored version as
         * oldVersion.
         */
        val DB_VERSION = DebugConfig.getDbVersion()


        private var instance: CacheDbHelper? = null
        /**
         * page and type together form the lookup key used by LocalCacheDao, but they carry no
         * unique constraint. inserttime holds System.currentTimeMillis and appver holds the
         * version code that removeOutdated compares.
         */
        const val CREATE_TABLE_SQL: String = ("CREATE TABLE IF NOT EXISTS "
                + LocalCacheDao.TABLE_NAME
                + " (id integer primary key autoincrement,page int,type int,inserttime int,"
                + "data text,appver int,loadTime int)")

        /**
         * 获取当前实例
         */
        @Synchronized
        fun getInstance(): CacheDbHelper? {
            // Synchronized so that concurrent first calls build only one helper. If
            // AppContextHelper.appContext is still null, the !! throws NullPointerException
            // instead of returning null.
            if (instance == null) {
                instance = CacheDbHelper(AppContextHelper.appContext!!)
            }
            return instance
        }
    }

    private var extraSql: List<String>? = null
    private var onUpgradeListener: Runnable? = null

    /**
     * 创建的时候调用更新表
     *
     * @see SQLiteOpenHelper.onCreate
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
        // The extra statements run in list order, after the cache table is created. A failing
        // statement throws out of onCreate.
        if (null != extraSql) {
            val sqlIt: Iterator<String> = extraSql!!.iterator()
            while (sqlIt.hasNext()) {
                val sql = sqlIt.next()
                db.execSQL(sql)
            }
        }
    }

    /**
     * 数据库升级
     *
     * @param db 传递的db对象
     * @param oldVersion 之前的版本号
     * @param newVersion 当前的版本号
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (DebugConfig.enabled) {
            Log2.logError("onUpgrade newVersion: $newVersion oldVersion $oldVersion")
        }
        // Only an upgrade from version 101 changes the schema. Any other old version passes
        // through untouched. The exception is swallowed so that an existing column does not stop
        // the upgrade.
        when (oldVersion) {
            101 -> {
                try {
                    db.execSQL("alter table local_msg_info add ext varchar(256);")
                } catch (e: Exception) {
                    // 忽略异常
                }
            }
        }
        // Runs after the migration on every upgrade, on whichever thread opened the database.
        if (onUpgradeListener != null) {
            onUpgradeListener!!.run()
        }
    }

    fun setUpgradeListener(listener: Runnable?) {
        onUpgradeListener = listener
    }

    fun setExtraSqlList(sqlList: List<String>?) {
        extraSql = sqlList
    }
}
