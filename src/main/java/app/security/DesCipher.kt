/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding. Encryption returns
 * Base64 text, and decryption expects Base64 text as input. Each call rebuilds the key and cipher
 * from the key string that SecurityHandle loads once. Both directions share one fixed IV, so
 * decrypt reverses encrypt only under the same stored key.
 */
package app.security

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

object DesCipher {
    private const val IV_TEXT = "01234567"
    /**
     * This is read once, when the object is first used; if no key was stored by then, it stays
     * null and both methods return their input unchanged.
     */
    private val secretKey = SecurityHandle.loadSecretKey()
    private val charset = Charsets.UTF_8

    @JvmStatic
    @Throws(Exception::class)
    fun encrypt(plainText: String): String {
        val key = secretKey ?: return plainText
        // DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException when given
        // fewer.
        val deskey = DESedeKeySpec(key.toByteArray(charset))
        val keyFactory = SecretKeyFactory.getInstance("desede")
        val secretKey = keyFactory.generateSecret(deskey)
        val cryptor = Cipher.getInstance("desede/CBC/PKCS5Padding")
        val iv = IvParameterSpec(IV_TEXT.toByteArray(charset))
        cryptor.init(Cipher.ENCRYPT_MODE, secretKey, iv)
        val cipherText = cryptor.doFinal(plainText.toByteArray())
        return Base64.encodeToString(cipherText, Base64.DEFAULT)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decrypt(encryptText: String): String {
        val key = secretKey ?: return encryptText
        val deskey = DESedeKeySpec(key.toByteArray(charset))
        val keyFactory = SecretKeyFactory.getInstance("desede")
        val secretKey = keyFactory.generateSecret(deskey)
        val cryptor = Cipher.getInstance("desede/CBC/PKCS5Padding")
        val iv = IvParameterSpec(IV_TEXT.toByteArray(charset = charset))
        cryptor.init(Cipher.DECRYPT_MODE, secretKey, iv)
        val decoded = Base64.decode(encryptText, Base64.DEFAULT)
        return String(cryptor.doFinal(decoded), charset)
    }
}
