/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, shows the ciphertext as uppercase hex,
 * and reverses the process. Both the key and the IV are rebuilt on every call by running fixed
 * bytes through Rc4.decryptWithDefaultKey, so encryptToHex and decryptFromHex only agree while
 * those inputs stay the same. The string-level methods swallow every exception and return null on
 * failure.
 */
package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密并转十六进制展示
 */
public class AesHexCipher {

    /**
     * A null array gives an empty string. Each byte becomes two uppercase hex digits, so a 3-byte
     * array gives a 6-character string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(sb, bytes[i]);
        }
        return sb.toString();
    }

    public static void appendHexByte(StringBuffer sb, byte b) {
        // The mask after the shift removes sign extension. Byte 0xA5 (-91) shifted right by 4 is
        // -6, and -6 & 0x0f is 10, which selects 'A'.
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f));
        sb.append("0123456789ABCDEF".charAt(b & 0x0f));
    }

    public static byte[] getAesKey() throws Exception {
        return Rc4.decryptWithDefaultKey(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00});
    }

    /**
     * An odd-length string loses its last character because length / 2 truncates, and a pair that
     * is not hex makes Integer.valueOf throw. For example, "7F80" gives {0x7F, (byte) 0x80},
     * because byteValue narrows 128 to -128.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String subStr = str.substring(2 * i, 2 * i + 2);
            bytes[i] = Integer.valueOf(subStr, 16).byteValue();
        }
        return bytes;
    }

    public static byte[] aesEncrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
        IvParameterSpec zeroIv = new IvParameterSpec(getIv());
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, zeroIv);// 初始化
        byte[] result = cipher.doFinal(data);
        return result; // 加密
    }

    public static String encryptToHex(String data) {
        byte[] result = null;
        try {
            // getBytes uses the platform default charset, and decryptFromHex decodes with the same
            // default, so a round trip only holds on the same charset.
            result = aesEncrypt(getAesKey(), data.getBytes());
        } catch (Exception e) {
        }
        if (result != null) {
            return bytesToHex(result);
        }
        return null;
    }

    public static byte[] aesDecrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
        IvParameterSpec zeroIv = new IvParameterSpec(getIv());
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, zeroIv);// 初始化
        byte[] result = cipher.doFinal(data);
        return result; // 解密
    }

    public static String decryptFromHex(String data) {
        byte[] result = null;
        try {
            // A null or malformed hex string, a wrong key or bad padding throws inside the try,
            // and the method returns null.
            result = aesDecrypt(getAesKey(), hexToBytes(data));
            return new String(result);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Encrypted by rc4 using default key name;
     *
     * @return iv
     */
    public static byte[] getIv() {
        try {
            // Flag 2 is Base64.NO_WRAP. The decoded bytes are passed through the same default-key
            // RC4 as the AES key.
            byte[] data = android.util.Base64.decode("IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8"), 2);
            if (data != null) {
                return Rc4.decryptWithDefaultKey(data);
            }
        } catch (Exception e) {
        }
        // Any decoding failure falls back to a 16-byte array of zeros, so the cipher can still be
        // initialized.
        return new byte[16];
    }
}
