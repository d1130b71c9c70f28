/*
 * Maps a URL to a fixed-length name made of the 32 lowercase hex digits of its MD5. With ext "mp3"
 * the name ends in ".mp3". A null URL or a failed digest gives null.
 */
package app.exam.preload;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Local file names for downloaded resources: the MD5 of the URL in lowercase hex, plus ext when
 * given (without ext, callers append their own suffix).
 */
public class FileNameUtils {

    public static String hashName(String url, String ext) {
        if (url == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask keeps each byte in 0..255, so every byte gives exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return ext == null || ext.length() == 0 ? sb.toString() : sb + "." + ext;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
