/*
 * Holds the logged-in user's id, phone, role id, token and role flags, with each setter also
 * writing to AppSharedPreferences and most getters reading back from storage. The companion keeps
 * one shared instance, created lazily under a class lock, and can clear or drop it. clearSession
 * empties the fields but keeps the instance, while release discards the instance and removes only
 * the id, token and password-flag keys. The token is stored encrypted with DesCipher and decrypted
 * when read.
 */
package cn.seltenix.baselibrary.model

import android.text.TextUtils
import app.cache.AppSharedPreferences
import app.security.DesCipher
import java.io.Serializable

class UserSession : Serializable {
    private var phone: String? = null
    private var userId: String? = null
    companion object {
        /**
         * Public and writable, so other code can replace or null it directly. requireInstance
         * recreates it on the next access.
         */
        @JvmField var instance: UserSession? = null
        @JvmStatic val requireInstance: UserSession
            get() {
                // The outer check skips the lock once an instance exists. The inner check stops
                // two threads that both saw null from each creating an instance.
                if (instance == null) {
                    synchronized(UserSession::class.java) {
                        if (instance == null) {
                            instance = UserSession()
                        }
                    }
                }
                return instance!!
            }
        @JvmStatic fun getInstance(): UserSession {
            return requireInstance
        }
        fun getCurrentUserId(): String? {
            return if (instance == null) {
                // With no instance, one is created only when a stored user_id exists. Otherwise
                // this returns null without creating it.
                if (!AppSharedPreferences.getString("user_id").isNullOrEmpty()) requireInstance.getUserId() else null
            } else instance?.getUserId()
        }
        fun clearSession() {
            AppSharedPreferences.remove("user_id")
            AppSharedPreferences.remove("user_login_token")
            AppSharedPreferences.remove("user_mobile")
            AppSharedPreferences.remove("login_copy")
            AppSharedPreferences.remove("user_login_pwd_flag")
            // Uses the same lock as creation. user_role_id stays in storage, so isOrgFenreZoRole
            // still reads the old value.
            if (instance != null) {
                synchronized(UserSession::class.java) {
                    instance?.token = null
                    instance?.userId = null
                    instance?.phone = null
                    instance?.roleId = null
                    instance?.slaveRole = null
                    instance?.superPwdLogin = null
                }
            }
        }
        fun release() {
            AppSharedPreferences.remove("user_id")
            AppSharedPreferences.remove("user_login_token")
            AppSharedPreferences.remove("user_login_pwd_flag")
            if (instance != null) {
                instance = null
            }
        }
    }

    private var token: String? = null

    // The stored token is encrypted; it is decrypted on every read.
    fun getToken(): String? {
        // Each call overwrites the field with the stored value, so the stored value wins over
        // anything held in memory. If decryption throws or returns empty, the stored string is
        // returned unchanged. A missing or empty value gives "".
        token = AppSharedPreferences.getString("user_login_token")
        try {
            if (token.isNullOrEmpty()) return ""
            val t: String = DesCipher.decrypt(token.toString())
            if (!TextUtils.isEmpty(t)) token = t
        } catch (ignore: Exception) {
        }
        return token
    }

    private var roleId: Long? = null
    private var slaveRole: Boolean? = false
    private var superPwdLogin: Boolean? = null
    fun setToken(token: String?) {
        // Null or empty clears both the field and the stored key.
        if (TextUtils.isEmpty(token)) {
            this.token = null
            AppSharedPreferences.remove("user_login_token")
            return
        }
        this.token = token
        try {
            // If encryption throws or yields empty, the plain token is kept and persisted as is.
            val t = DesCipher.encrypt(token.toString())
            if (t.isNotEmpty()) this.token = t
        } catch (ignore: Exception) {
        }
        AppSharedPreferences.put("user_login_token", this.token, true)
    }

    fun setPhone(phone: String?) {
        this.phone = phone
        if (phone == null) AppSharedPreferences.remove("user_mobile")
        else AppSharedPreferences.put("user_mobile", phone, true)
    }

    fun setRoleId(roleId: Long?) {
        this.roleId = roleId
        if (roleId == null) AppSharedPreferences.remove("user_role_id")
        else AppSharedPreferences.put("user_role_id", roleId, true)
    }

    fun setUserId(userId: String?) {
        this.userId = userId
        if (userId == null) AppSharedPreferences.remove("user_id")
        else AppSharedPreferences.put("user_id", userId, true)
    }

    fun getUserId(): String? {
        // Storage is read only while the field is null or empty. After clearSession nulls it, the
        // next call reloads whatever is stored.
        if (userId.isNullOrEmpty()) userId = AppSharedPreferences.getString("user_id")
        return userId
    }

    fun getPhone(): String? {
        if (!phone.isNullOrEmpty()) return phone
        phone = AppSharedPreferences.getString("user_mobile")
        try {
            // With neither a cached nor a stored phone, this returns "" rather than null.
            if (phone.isNullOrEmpty()) return ""
        } catch (ignore: Exception) {
        }
        return phone
    }

    fun getPhoneStr(): String? {
        val phone = getPhone()
        // For example, "13812345678" becomes "138****5678". Any other length returns the field as
        // it stands.
        return if (phone != null && phone.length == 11) phone.substring(0, 3) + "****" + phone.substring(7, 11) else this.phone
    }

    fun isLogin(): Boolean {
        // Checks the shared instance, not this object.
        return !getInstance().getToken().isNullOrEmpty()
    }

    fun isSlaveRole(): Boolean {
        // Always reads storage, so a value set through saveSlaveRole counts only through its
        // stored key: stored 1 means true, anything else means false.
        slaveRole = AppSharedPreferences.getInt("login_copy") == 1
        return slaveRole == true
    }

    fun isSuperPwdLogin(): Boolean {
        // The field starts as null, so the stored flag is read on first use and again after
        // clearSession has set it to null. The value read is then cached.
        return superPwdLogin?.let {
            it
        } ?: run { AppSharedPreferences.getInt("user_login_pwd_flag") == 2 }.let {
            superPwdLogin = it
            it
        }
    }

    fun saveSlaveRole(isSlaveRole: Boolean) {
        slaveRole = isSlaveRole
        if (isSlaveRole) AppSharedPreferences.put("login_copy", 1, true)
        else AppSharedPreferences.remove("login_copy")
    }

    fun update(userId: String?, roleId: Long?, phone: String?, token: String?, isSlaveRole: Boolean) {
        // Each setter persists its own key, and setToken runs after the others.
        setUserId(userId)
        setRoleId(roleId)
        setPhone(phone)
        setToken(token)
        saveSlaveRole(isSlaveRole)
    }

    fun isOrgFenreZoRole(): Boolean {
        // Reads the stored role id, not the roleId field.
        return AppSharedPreferences.getLong("user_role_id") == 212L
    }
}
