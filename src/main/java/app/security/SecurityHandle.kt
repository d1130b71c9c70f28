/*
 * Keeps a key record in AppSharedPreferences as two hex-encoded parts joined by a comma, and
 * decodes either part back into a string. initSecretKey writes the built-in record only when none
 * is stored yet. It must run before DesCipher is first touched, or that cipher never gets a key.
 * loadSecretKey returns the first part and getDecodedKey the second.
 */
package app.security

import app.cache.AppSharedPreferences
import java.nio.charset.StandardCharsets

object SecurityHandle {

    private const val SECRET_KEY_NAME = "app_secretkey_str"

    /**
     *  first init secret key
     */
    @JvmOverloads
    fun initSecretKey(force: Boolean = false) {
        val secretKey = AppSharedPreferences.getString(SECRET_KEY_NAME)
        if (secretKey.isNullOrEmpty()) {
            saveKey()
        }
    }

    /**
     * load key
     */
    @JvmStatic
    fun loadSecretKey(): String? {
        val secretKeyStr = AppSharedPreferences.getString(SECRET_KEY_NAME)
        if (secretKeyStr.isNullOrEmpty()) return null
        val secretKeyArray = secretKeyStr.split(",")
        // A record that does not split into exactly two parts yields null rather than a partial
        // key.
        if (secretKeyArray.size == 2) {
            return decodeHex(secretKeyArray[0])
        }
        return null
    }

    private fun decodeHex(str: String): String? {
        // Two hex digits make one byte, so an odd trailing character is dropped, and a non-hex
        // pair makes Integer.decode throw NumberFormatException.
        val len = str.length / 2
        val result = ByteArray(len)
        for (i in 0 until len) {
            val highCharStr = str.substring(i * 2, i * 2 + 1)
            val lowCharStr = str.substring(i * 2 + 1, i * 2 + 2)
            // highCharStr=5 ,lowCharStr=3 result is 0x53
            result[i] = Integer.decode("0x$highCharStr$lowCharStr").toByte()
        }
        return try {
            String(result, StandardCharsets.UTF_8)
        } catch (error: Exception) {
            null
        }
    }

    private fun saveKey(key: String = "796B7332303136687A796876323030796B73796B73796B73,21402324255E262A28295F2B7E603D2D") {
        AppSharedPreferences.put(SECRET_KEY_NAME, key, true)
    }

    fun getDecodedKey():String?{
        val secretKeyStr = AppSharedPreferences.getString(SECRET_KEY_NAME)
        if (secretKeyStr.isNullOrEmpty()) return null
        val secretKeyArray = secretKeyStr.split(",")
        if (secretKeyArray.size == 2) {
            return decodeHex(secretKeyArray[1])
        }
        return null
    }


}
