/*
 * Writes a fixed JSON license string to a file in the current activity's app-specific external
 * files directory, replacing any earlier copy. It returns silently when there is no activity or no
 * directory.
 */
package app.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.util.AppContextHelper;

public class LicenseFile {
    public static final String licenseJson = "{\"appId\":0,\"encryptedLicense\":\"YOUR_ENCRYPTED_LICENSE\",\"signature\":\"YOUR_LICENSE_SIGNATURE\"}";

    public static void writeLicenseFile(){
        Context ctx = AppContextHelper.instance.getCurrentActivity();
        if (ctx == null) return;
        File fileDir = ctx.getExternalFilesDir(null);
        if (fileDir == null) return;

        String licensePath = fileDir.getAbsolutePath() + File.separator + "TXUgcSDK.licence";

        File licenseFile = new File(licensePath);
        // Delete-then-create leaves the file holding only this JSON.
        if (licenseFile.exists()) licenseFile.delete();

        FileOutputStream out = null;

        try {
            licenseFile.createNewFile();
            out = new FileOutputStream(licenseFile);
            out.write(licenseJson.getBytes(StandardCharsets.UTF_8));
        }catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable th) {

                }
            }

        }


    }

    public static String getLicenseJson() {
        return licenseJson;
    }
}
