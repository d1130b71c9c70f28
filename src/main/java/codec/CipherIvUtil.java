/*
 * Builds an initialization vector one cipher block long by XOR-ing fresh random bytes with the low
 * seven bits of code points taken from uid. Output byte j is random[j] ^ (uid code point at (j +
 * blockSize) % length & 0x7f). A null or empty uid is replaced by the text of a random double, and
 * only the second half of origin reaches the result.
 */
package codec;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;

public class CipherIvUtil {

    public static byte[] generateIv(Cipher cipher, String uid) {

        SecureRandom secureRandom = new SecureRandom();

        final int cipherSize = cipher.getBlockSize();
        int maxSize = cipherSize * 2;
        byte[] origin = new byte[maxSize];
        byte[] result = new byte[cipherSize];
        if (TextUtils.isEmpty(uid)) {
            uid = String.valueOf(secureRandom.nextDouble());
        }
        secureRandom.nextBytes(result);
        for (int i = 1; i < maxSize; i++) {
            int index = uid.codePointAt(i % uid.length());
            byte b = (byte) (index & 0x7f);
            origin[i] = b;
            if (i >= cipherSize) {
                origin[i] = (byte) ((result[i - cipherSize] ^ origin[i]));
            }
        }
        System.arraycopy(origin, cipherSize, result, 0, cipherSize);
        return result;
    }

}
