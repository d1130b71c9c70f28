/*
 * Keeps app-wide settings in the MMKV store with ID "app", passing every read and write to
 * MmkvHelper. Keys written with logoutClean set are also recorded in a comma-separated list under
 * "logout_clean_keys". clearLogoutCleanKeys later removes each listed key and then the list
 * itself.
 */
package app.cache

object AppSharedPreferences {
    const val APP_MMAP_ID = "app"

    fun getBoolean(key: String) = MmkvHelper.decodeBool(APP_MMAP_ID, key, false)
    fun getBoolean(key: String, defValue: Boolean) = MmkvHelper.decodeBool(APP_MMAP_ID, key, defValue)

    fun getInt(key: String) = MmkvHelper.decodeInt(APP_MMAP_ID, key, 0)
    fun getInt(key: String, defValue: Int) = MmkvHelper.decodeInt(APP_MMAP_ID, key, defValue)

    fun getLong(key: String) = MmkvHelper.decodeLong(APP_MMAP_ID, key, 0.toLong())
    fun getLong(key: String, defValue: Long) = MmkvHelper.decodeLong(APP_MMAP_ID, key, defValue)

    fun getString(key: String) = MmkvHelper.decodeString(APP_MMAP_ID, key)

    // 记录退出登录时需要清除的 key
    private fun addLogoutCleanKey(key: String) {
        // Appends the key to the stored list. With nothing stored the list becomes "k", and "a,b"
        // plus "c" becomes "a,b,c". A key already present returns early, so the list holds no
        // duplicates.
        val clearKeys = MmkvHelper.decodeString(APP_MMAP_ID, "logout_clean_keys")
        val newKeys = when {
            clearKeys.isNullOrEmpty() -> key
            clearKeys.split(",").toTypedArray().any { it == key } -> return
            else -> "$clearKeys,$key"
        }
        MmkvHelper.put(APP_MMAP_ID, "logout_clean_keys", newKeys)
    }

    fun put(key: String, value: Any?) {
        MmkvHelper.put(APP_MMAP_ID, key, value)
    }

    fun put(key: String, value: Any?, logoutClean: Boolean) {
        MmkvHelper.put(APP_MMAP_ID, key, value)
        if (logoutClean) {
            addLogoutCleanKey(key)
        }
    }

    fun remove(key: String) {
        MmkvHelper.remove(APP_MMAP_ID, key)
    }

    // 清除所有退出登录时需要清除的 key
    fun clearLogoutCleanKeys() {
        val clearKeys = MmkvHelper.decodeString(APP_MMAP_ID, "logout_clean_keys")
        // A missing or empty list means nothing was recorded, so nothing is removed.
        if (!clearKeys.isNullOrEmpty()) {
            val ks = clearKeys.split(",").toTypedArray()
            for (k in ks) {
                MmkvHelper.remove(APP_MMAP_ID, k)
            }
            MmkvHelper.remove(APP_MMAP_ID, "logout_clean_keys")
        }
    }
}
