/*
 * Wraps MMKV access by store ID. Each call looks up the instance with mmkvWithID and falls back to
 * the default value, null or a no-op when none is obtained. initialize must run first, since MMKV
 * needs its root directory set before any store is opened. Numeric reads replace non-positive
 * values with the default, and writes dispatch on the value's runtime type.
 */
package app.cache

import android.content.Context
import com.tencent.mmkv.MMKV
import logging.DebugLog
import org.apache.commons.lang3.StringUtils

object MmkvHelper {


    fun initialize(applicationContext: Context) {
        val root = MMKV.initialize(applicationContext)
        DebugLog.tag("mmkv日志").log("mmkv root: ${root}")
    }

    fun contains(mmapID: String, key: String): Boolean {
        val kv = MMKV.mmkvWithID(mmapID) ?: return false
        return kv.containsKey(key)
    }

    fun decodeBool(mmapID: String, key: String, defaultValue: Boolean): Boolean {
        val kv = MMKV.mmkvWithID(mmapID) ?: return defaultValue
        return kv.decodeBool(key, defaultValue)
    }

    fun decodeInt(mmapID: String, key: String, defaultValue: Int): Int {
        val kv = MMKV.mmkvWithID(mmapID) ?: return defaultValue
        // A stored value of zero or below reads back as defaultValue. For example, stored -5 with
        // default 3 returns 3. decodeDouble and decodeLong follow the same rule.
        val decodeInt = kv.decodeInt(key)
        return if (decodeInt > 0) decodeInt else defaultValue
    }

    fun decodeDouble(mmapID: String, key: String, defaultValue: Double): Double {
        val kv = MMKV.mmkvWithID(mmapID) ?: return defaultValue
        val decodeDouble = kv.decodeDouble(key)
        return if (decodeDouble > 0) decodeDouble else defaultValue
    }

    fun decodeLong(mmapID: String, key: String, defaultValue: Long): Long {
        val kv = MMKV.mmkvWithID(mmapID) ?: return defaultValue
        val decodeLong = kv.decodeLong(key)
        return if (decodeLong > 0) decodeLong else defaultValue
    }

    fun decodeString(mmapID: String, key: String): String? {
        val kv = MMKV.mmkvWithID(mmapID) ?: return null
        return kv.decodeString(key)
    }

    fun put(mmapID: String, key: String?, value: Any?) {
        val kv = MMKV.mmkvWithID(mmapID) ?: return
        // A blank key or a null value writes nothing and leaves any existing entry untouched.
        if (StringUtils.isBlank(key) || value == null) {
            return
        }
        // A String is stored as given, even if blank. Only other types go through toString, and
        // there a blank result deletes the key instead of storing it.
        when (value) {
            is String -> kv.putString(key, value)
            is Int -> kv.putInt(key, value)
            is Long -> kv.putLong(key, value)
            is Double -> kv.encode(key, value)
            is Boolean -> kv.putBoolean(key, value)
            else -> {
                val sVal = value.toString()
                if (StringUtils.isBlank(sVal)) {
                    kv.removeValueForKey(key)
                    return
                }

                kv.putString(key, sVal)
            }
        }
    }

    fun clear(mmapID: String) {
        val kv = MMKV.mmkvWithID(mmapID) ?: return
        kv.clear().commit()
    }

    fun remove(mmapID: String, key: String) {
        val kv = MMKV.mmkvWithID(mmapID) ?: return
        kv.removeValueForKey(key)
    }
}
