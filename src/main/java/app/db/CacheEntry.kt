/*
 * Holds one cached row's text, plus an invalid flag that LocalCacheDao.loadEntry sets when the row
 * has expired.
 */
package app.db

import java.io.Serializable

/**
 * 缓存数据实体
 */
data class CacheEntry(var invalid:Boolean,var type:Int ) : Serializable {
    var data: String? = null
        get() {
            // Reads are trimmed, and blank text reads as null, so " {} " reads as "{}".
            return if (field?.trim().isNullOrEmpty()) {
                null
            } else {
                field?.trim()
            }
        }

    override fun toString(): String {
        return "CacheDataKt(invalid=$invalid, type=$type)"
    }
}
