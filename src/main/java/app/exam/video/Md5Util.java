/*
 * Computes MD5 digests of files and formats them as hex text. md5Bytes hashes the whole file and
 * md5Hex turns that into lowercase hex, while md5StreamHex hashes only sampled blocks and formats
 * them through toHex in uppercase, so the two string results cannot be compared with each other.
 */
package app.exam.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Md5Util {


    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F' };
    /**
     * Each byte becomes two uppercase digits, high nibble first: 0x3C gives "3C", and a negative
     * byte such as -1 gives "FF" because the mask removes sign bits before the shift.
     */
    public static String toHex(byte[] data)
    {
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * Returns null when the file cannot be opened or read, or MD5 is unavailable; the stream is
     * closed on every path.
     */
    public static byte[] md5Bytes(String filePath) {
        byte[] digest = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int len;
            MessageDigest digester = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }
            digest = digester.digest();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return digest;
    }

    // Sampled digest: reads one 8 KB block, then skips 16 KB, until the end of the file
    public static String md5StreamHex(String pathname)
    {

        // Null paths, missing files and directories yield null, as does any exception during
        // hashing.
        if (null == pathname)
        {
            return null;
        }

        File f = new File(pathname);
        if (!f.exists())
        {
            return null;
        }
        if (f.isDirectory())
        {
            return null;
        }

        FileInputStream      fin = null;
        DigestInputStream    din = null;
        String        ret;

        try
        {
            MessageDigest msd = MessageDigest.getInstance("MD5" );
            fin = new FileInputStream(f);
            din = new DigestInputStream(fin, msd);
            byte[] b = new byte[8192];
            // Bytes passed over by skip never reach the digest, and the loop ends when read
            // returns -1 at end of file.
            while (din.read(b) >= 1)
            {
                din.skip(8192 * 2);
            }

            byte[] digest = din.getMessageDigest().digest();

            ret = toHex(digest);

            return ret;
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (null != din )
            {
                try { din.close(); } catch (Exception e) {}
            }

            if (null != din )
            {
                try { fin.close(); } catch (Exception e) {}
            }
        }
        return null;
    }

    public static String md5Hex(String filePath) {
        if (null == filePath)
        {
            return null;
        }

        File file = new File(filePath);
        if (!file.isFile()) {
            System.err.println("Error: " + filePath + " is not a valid file.");
            return null;
        }

        String result;
        try {
            byte[] digestBytes = md5Bytes(filePath);
            if(digestBytes == null)
            {
                System.err.println("Error:create md5 string failure!");
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
                // byte 0x0A gives "10a" then "0a", and -1 masks to 0xff, giving "1ff" then "ff".
                sb.append(Integer.toString((digestBytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            result = sb.toString();
        } catch (Throwable t) {
            return null;
        }
        return result;
    }
}
