/*
 * Records, per permission name, whether it was refused, in the app_privacy_policy table of the
 * CacheDbHelper database. The object's initializer creates the table and sets INSERT_SQL on first
 * access, so every method runs after both. Writes go through execSql, which returns false on
 * failure and, when DebugConfig.enabled, passes the message to DialogHelper.showRogerDefault.
 * isRefused reads the refuse column back.
 */
package app.db

import android.database.Cursor
import app.debug.DebugConfig
import cn.seltenix.baselibrary.dialog.DialogUtils2 as DialogHelper
import org.apache.commons.lang3.StringUtils

/**
 * 隐私政策 管理
 */
object PrivacyPolicyStore {
    const val VERSION = 1
    const val TABLE_NAME = "app_privacy_policy"
    /**
     * Because permission is unique, a second insert for the same permission breaks the constraint.
     * execSql catches that and returns false, so the first stored value stays.
     */
    const val CREATE_TABLE_SQL = ("CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "(id integer primary key autoincrement,"
            + "permission varchar(256) NOT NULL unique,"
            + "refuse integer )")
    lateinit var INSERT_SQL :String

    fun execSql(sql: String, args: Array<Any>?): Boolean {
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            // Without arguments, the one-argument execSQL is used.
            if (null == args || args.isEmpty()) {
                db?.execSQL(sql)
            } else {
                db?.execSQL(sql, args)
            }
            return true
        } catch (he: Exception) {
            if (DebugConfig.enabled) {
                DialogHelper.showRogerDefault(he.message.toString())
            }
        }
        return false
    }

    @Synchronized
    @JvmStatic
    fun saveRefused(permission:String){
        if (StringUtils.isBlank(permission)){
            return
        }
        // Stores refuse=1 and ignores whether the write succeeded.
        execSql(INSERT_SQL, arrayOf((permission as Any),(1 as Any)))
    }

    @Synchronized
    fun savePermission(permission :String,refuse :Int):Boolean{
        if (StringUtils.isBlank(permission)){
            return false
        }
        return execSql(INSERT_SQL, arrayOf((permission as Any),(refuse as Any)))
    }

    @JvmStatic
    fun isRefused(permission:String):Boolean{
        if (StringUtils.isBlank(permission)){
            return false
        }
        val sql = ("select refuse from $TABLE_NAME where permission = ?")
        var cursor: Cursor? = null
        try {
            val mgr = CacheDbHelper.getInstance()
            val db = mgr?.writableDatabase
            cursor = db?.rawQuery(sql, arrayOf(permission))
            if (null != cursor && cursor.moveToNext()) {
                // Only the value 1 counts as refused. A 0 or a null column, or no row at all,
                // gives false.
                val refuse = 1 == cursor.getInt(0)
                return refuse
            }
        } catch (he: Exception) {
            if (DebugConfig.enabled) {
                DialogHelper.showRogerDefault("数据库异常:" + he.message)
            }
            he.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return false
    }

    init {
        try {
            // A failed create is only printed. INSERT_SQL is still set, and later writes then fail
            // inside execSql.
            CacheDbHelper.getInstance()?.writableDatabase?.execSQL(CREATE_TABLE_SQL)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        INSERT_SQL = (" insert into $TABLE_NAME(permission,refuse) values(?,?)")
    }
}
