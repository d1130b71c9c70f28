/*
 * Compresses a byte array to gzip format and expands gzip data back into bytes, entirely in
 * memory, through 4096-byte buffer loops. Each method opens its streams inside try and closes them
 * in finally, swallowing close errors, so only failures from the work itself reach the caller as
 * IOException.
 */
package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayInputStream byteInputStream = null;
        ByteArrayOutputStream byteOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            byteInputStream = new ByteArrayInputStream(data);
            byteOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteOutputStream);

            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = byteInputStream.read(buffer)) != -1) {
                gzipOutputStream.write(buffer, 0, bytesRead);
            }
            // 确保所有数据被写入
            gzipOutputStream.flush();
            // finish writes the remaining compressed data and the gzip trailer into
            // byteOutputStream; it must run before toByteArray, or the returned bytes would be an
            // incomplete gzip stream.
            gzipOutputStream.finish();
            return byteOutputStream.toByteArray();
        } finally {
            // Each close has its own catch, so a failure closing one stream does not stop the
            // others from being closed.
            if (byteInputStream != null) {
                try {
                    byteInputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (byteOutputStream != null) {
                try {
                    byteOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static byte[] gzipDecompress(byte[] b) throws IOException {
        ByteArrayInputStream bin = null;
        GZIPInputStream gin = null;
        ByteArrayOutputStream bous = null;
        try {
            bin = new ByteArrayInputStream(b);
            // The GZIPInputStream constructor reads the gzip header at once, so input that is not
            // gzip data fails here with an IOException before any output is produced.
            gin = new GZIPInputStream(bin);
            byte[] buf = new byte[4096];
            int num;
            bous = new ByteArrayOutputStream();
            // Reads until end of stream, holding the whole decompressed content in memory.
            while ((num = gin.read(buf, 0, buf.length)) != -1) {
                bous.write(buf, 0, num);
            }
            bous.flush();
            return bous.toByteArray();
        } finally {
            if (bous != null) {
                try {
                    bous.close();
                } catch (Exception ignored) {
                }
            }
            if (gin != null) {
                try {
                    gin.close();
                } catch (Exception ignored) {
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
