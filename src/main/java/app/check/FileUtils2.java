/*
 * Static helpers for files and app installs: deleting app-private files, decoding bitmaps from
 * disk, building image paths in the public pictures folder, and handing an APK to the system
 * installer. Both clear methods delete through deleteRecursively. installApk and chmodFiles run
 * chmod through runCommand to set permission bits before other apps read the files. installApk
 * sends the user to openInstallPermissionSettings instead of installing when the device runs API
 * 26 or later and the app may not yet request installs.
 */
package app.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import app.util.AppContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils2 {
    /**
     * Computed once at class load and ends with a slash. Both paths are public and non-final, so
     * any caller can reassign them.
     */
    public static String PICTURE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/appimgs/";
    public static String AUDIO_DIR = Environment.getExternalStorageDirectory() + "/appaudios";

    /**
     * Removes the files directory itself as well as its contents. It relies on an activity context
     * being available from AppContextHelper.
     */
    public static void clearInternalFiles() {
        File dir = AppContextHelper.INSTANCE.getActivityContext().getFilesDir();
        deleteRecursively(dir);
    }

    /**
     * Depth-first: each child directory is emptied and removed before its parent. The results of
     * delete are ignored, so a file that cannot be removed is silently left behind.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            // Runs last because File.delete only removes a directory once it is empty.
            dir.delete();
        }
    }

    /**
     * Unlike deleteRecursively, this keeps contentDir itself and returns quietly when listFiles
     * gives null.
     */
    public static void clearDirectoryContents(File contentDir) {
        if (contentDir == null || !contentDir.exists()) {
            return;
        }
        File[] files = contentDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Collects all of stderr, then a newline, then all of stdout into one string. A successful
     * silent command such as chmod yields "\n". Any Throwable yields "". Streams are closed and
     * the process destroyed on both paths.
     */
    public static String runCommand(String[] command) {
        ProcessBuilder pb = new ProcessBuilder(command);
        Process process = null;
        InputStream in = null, err = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = pb.start();
            err = process.getErrorStream();
            int c;
            // stderr is read to its end before stdout is opened, which fixes the order of the two
            // outputs in the result.
            while ((c = err.read()) != -1) {
                baos.write(c);
            }
            baos.write('\n');
            in = process.getInputStream();
            while ((c = in.read()) != -1) {
                baos.write(c);
            }
            // The finally block still runs after this return, so cleanup happens on success too.
            return baos.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (err != null) {
                    err.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only after a Throwable was caught above.
        return "";
    }

    public static boolean isRegularFile(String path) {
        File file = new File(path);
        // True for anything that exists and is not a directory.
        return file.exists() && !file.isDirectory();

    }

    /**
     * Returns null when the file is missing, when decoding fails, or when BitmapFactory cannot
     * decode the data. An Exception also deletes the file. An Error such as OutOfMemoryError is
     * swallowed without deleting it.
     */
    public static Bitmap decodeBitmapFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(path);
            return BitmapFactory.decodeStream(inputStream);
        } catch (Error error) {
        } catch (Exception e) {
            file.delete();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates PICTURE_DIR if needed and returns a path without creating the file. For example,
     * name "photo1" gives PICTURE_DIR + "photo1.JPEG". Returns null only if something throws.
     */
    public static String getImagePath(String name) {
        try {
            File dir = new File(PICTURE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(PICTURE_DIR, name + ".JPEG").getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mode 604 lets other users read the APK. The file is then offered through a content URI with
     * a read grant. On API 26 and later without install permission, this only opens the settings
     * screen and returns, so the caller must call it again after the user grants permission.
     */
    public static void installApk(File file, Context context) {
        runCommand(new String[]{"chmod", "604", file.getAbsolutePath()});
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int version = Build.VERSION.SDK_INT;
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared in the manifest; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "caagrade.caa.edu.cn.FileProvider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        //在8.0以上系统上需要判断访问安装权限
        if (version >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            openInstallPermissionSettings(context);
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 705 gives others read and execute on the directory so they can reach the APK inside. 604
     * gives others read on the APK.
     */
    public static void chmodFiles(String dir, String apk) {
        runCommand(new String[]{"chmod", "705", dir});
        runCommand(new String[]{"chmod", "604", apk});
    }

    /**
     * Called from installApk only behind the SDK_INT check, which matches the RequiresApi level.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openInstallPermissionSettings(Context context) {
        // The package: URI limits the settings screen to this app's install permission.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
