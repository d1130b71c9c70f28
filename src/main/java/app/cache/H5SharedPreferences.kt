/*
 * Same scheme as AppSharedPreferences, but on the separate MMKV store "app_h5". Its
 * "logout_clean_keys" list is therefore kept apart from the app store's list, and
 * clearLogoutCleanKeys here only removes keys recorded in this store.
 */
package app.cache

object H5SharedPreferences {
    const val H5_MMAP_ID = "app_h5"

    fun getBoolean(key: String) = MmkvHelper.decodeBool(H5_MMAP_ID, key, false)
    fun getBoolean(key: String, defValue: Boolean) = MmkvHelper.decodeBool(H5_MMAP_ID, key, defValue)

    fun getInt(key: String) = MmkvHelper.decodeInt(H5_MMAP_ID, key, 0)
    fun getInt(key: String, defValue: Int) = MmkvHelper.decodeInt(H5_MMAP_ID, key, defValue)

    fun getLong(key: String) = MmkvHelper.decodeLong(H5_MMAP_ID, key, 0.toLong())
    fun getLong(key: String, defValue: Long) = MmkvHelper.decodeLong(H5_MMAP_ID, key, defValue)

    fun getString(key: String) = MmkvHelper.decodeString(H5_MMAP_ID, key)

    // 记录退出登录时需要清除的 key
    private fun addLogoutCleanKey(key: String) {
        // Builds the comma-joined list. For example, null gives "k" and "x" plus "y" gives "x,y".
        // Re-adding a listed key returns without writing.
        val clearKeys = MmkvHelper.decodeString(H5_MMAP_ID, "logout_clean_keys")
        val newKeys = when {
            clearKeys.isNullOrEmpty() -> key
            clearKeys.split(",").toTypedArray().any { it == key } -> return
            else -> "$clearKeys,$key"
        }
        MmkvHelper.put(H5_MMAP_ID, "logout_clean_keys", newKeys)
    }

    fun put(key: String, value: Any?) {
        MmkvHelper.put(H5_MMAP_ID, key, value)
    }

    fun put(key: String, value: Any?, logoutClean: Boolean) {
        MmkvHelper.put(H5_MMAP_ID, key, value)
        if (logoutClean) {
            addLogoutCleanKey(key)
        }
    }

    fun remove(key: String) {
        MmkvHelper.remove(H5_MMAP_ID, key)
    }

    // 清除所有退出登录时需要清除的 key
    fun clearLogoutCleanKeys() {
        val clearKeys = MmkvHelper.decodeString(H5_MMAP_ID, "logout_clean_keys")
        if (!clearKeys.isNullOrEmpty()) {
            // Each recorded key is removed first, and then the list entry, so a later call finds
            // nothing to clear.
            val ks = clearKeys.split(",").toTypedArray()
            for (k in ks) {
                MmkvHelper.remove(H5_MMAP_ID, k)
            }
            MmkvHelper.remove(H5_MMAP_ID, "logout_clean_keys")
        }
    }
}
