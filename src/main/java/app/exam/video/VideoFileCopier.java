/*
 * Copies, deletes and renames exam video files on device storage. exportVideos scans the video
 * directory for the current user's files of one paper and copies them into DCIM/yksvideo;
 * copyExamFiles validates a folder and file name from a query string, then copies one file to an
 * external-storage folder on BackgroundExecutor, reporting through DialogUtils2 dialogs. isWithin
 * keeps both copy paths inside their base directories, deleteFiles removes paths listed by
 * FenreZoDao, and renameFile drops a name's first character.
 */
package app.exam.video;

import android.os.Environment;

import app.check.FileUtils;
import app.debug.BackgroundExecutor;
import app.exam.support.ExamFileUtils;
import app.media.MediaFileUtils;
import app.util.AppContextHelper;
import app.util.StringUtils;
import app.fenrezo.db.FenreZoDao;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class VideoFileCopier {
    // 将当前用户该试卷的视频复制到 DCIM/yksvideo 目录
    public static void exportVideos(String paperNum) {
        if(paperNum == null || paperNum.length() == 0) return;
        String userId = UserSession.getInstance().getUserId();
        // Both the u and obj parts use the session user id, so with user "7" the prefix is
        // ".vid_u7_obj7" and other users' files are skipped.
        String videoPrefix = ".vid_u" + userId + "_obj" + userId;

        String videoPath = MediaFileUtils.getVideoDirectory();
        File videoDir = new File(videoPath);
        if(!videoDir.exists()) return;
        File[] files = videoDir.listFiles();
        if(files == null || files.length == 0) return;


        // If this directory cannot be created, opening each target below throws and is only logged
        // by the catch.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "yksvideo" + File.separator;
        File rootDir = new File(root);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        for(File videoFile : files) {
            String name = videoFile.getName();
            if(!name.startsWith(videoPrefix)) continue;

            // The part between the prefix and the first "_i" must end with paperNum, and the
            // character before paperNum there must not be a digit. With name
            // ".vid_u7_obj7P12_i3.mp4" and paperNum "12", that part is "P12", which matches.
            String rest = name.substring(videoPrefix.length());
            int pos = rest.indexOf("_i");
            if(pos == -1) continue;
            String pap = rest.substring(0, pos);
            if(!pap.endsWith(paperNum)) continue;
            // The digit test keeps paperNum "12" from matching "P112", where the character before
            // "12" is "1".
            if(pap.length() > paperNum.length()
                    && Character.isDigit(pap.charAt(pap.length() - paperNum.length() - 1))) continue;

            pos = name.indexOf("_obj");
            if(pos == -1) return;

            // Dropping everything up to the "_" of "_obj" turns ".vid_u7_obj7P12_i3.mp4" into
            // "obj7P12_i3.mp4", so exported names have no leading dot.
            name = name.substring(pos + 1);
            File target = new File(root + name);
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(videoFile);
                // An existing file of the same name is overwritten; a failed copy is logged and
                // the loop moves on to the next file.
                fos = new FileOutputStream(target);
                byte[] buff = new byte[8192];
                while (true) {
                    int nread = fis.read(buff);
                    if (-1 == nread) {
                        break;
                    }
                    fos.write(buff, 0, nread);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e1) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * params is a URL-style query with keys folder (default "fenreZoCopy") and fileName.
     * Problems are shown in a dialog, and the copy runs in the background.
     */
    public static void copyExamFiles(String params) {
        if(params == null) return;
        Map<String, String> map = StringUtils.parseUrlParams(params);
        if(map == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("拷贝参数异常");
            return;
        }
        String folder = map.get("folder");
        if(StringUtils.isBlank(folder)) {
            folder = "fenreZoCopy";
        }

        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Canonical resolution rejects folder values such as "../x" that would leave external
        // storage.
        if(!isWithin(externalRoot, externalRoot + "/" + folder)) {
            DialogUtils2.INSTANCE.showSimpleDialog("拷贝参数异常");
            return;
        }

        String dstDir = createExternalDir(folder);

        String fileName = map.get("fileName");
        if(StringUtils.isBlank(fileName)) {
            DialogUtils2.INSTANCE.showSimpleDialog("源文件" + fileName + "不正确");
            return;
        }

        String videoDirectory = MediaFileUtils.getVideoDirectory();
        // fileName is joined to the video directory and must still resolve inside it, so names
        // using ".." to point elsewhere are refused before the existence check.
        String sourcePath = videoDirectory + "/" + fileName;
        if(!isWithin(videoDirectory, sourcePath)) {
            DialogUtils2.INSTANCE.showSimpleDialog("源文件" + fileName + "不正确");
            return;
        }
        if(!FileUtils.fileExists(sourcePath)) {
            DialogUtils2.INSTANCE.showSimpleDialog("源文件" + fileName + "不存在");
            return;
        }

        String dstFile = dstDir + "/" + fileName;
        String srcName = dstFile;
        // A leading dot is stripped for the copy, so ".vid_a.mp4" is saved as "vid_a.mp4" in the
        // destination folder; dstFile is only the starting value.
        if(fileName.startsWith(".")){
            srcName = dstDir + "/" + fileName.substring(1);
        }
        if(!isWithin(String.valueOf(dstDir), srcName)) {
            DialogUtils2.INSTANCE.showSimpleDialog("源文件" + fileName + "不正确");
            return;
        }

        DialogUtils2.INSTANCE.showProgress(false, "文件拷贝中...");
        final String target = srcName;
        final String copyFolder = folder;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long t1 = System.currentTimeMillis();
                boolean res = MediaFileUtils.copyFileWithCallback(sourcePath, target, null);
                // Elapsed time is shown in whole seconds by integer division, so 2500 ms reads as
                // 2.
                long t2 = System.currentTimeMillis();
                if(!res)
                    DialogUtils2.INSTANCE.showSimpleDialog("视频文件拷贝失败");
                else
                    DialogUtils2.INSTANCE.showSimpleDialog("视频文件拷贝成功，请到打开文件管理，到根目录下的" + copyFolder + "中查看确认,共耗时：" + (t2 - t1)
                            / 1000 + "秒");
            }
        });
    }

    /**
     * True only when path resolves strictly below baseDir: the separator appended to the base
     * stops "/sdcard2/a" matching base "/sdcard", and baseDir itself does not match. A canonical
     * path failure gives false.
     */
    private static boolean isWithin(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true if at least one listed file existed when visited; the result of delete itself
     * is not checked, and null or empty paths are skipped.
     */
    public static boolean deleteFiles(String examId, String printUrls) {
        List<String> list = FenreZoDao.queryPlayablePaths(examId, printUrls);
        boolean res = false;
        if (list != null && list.size() != 0) {
            for (String path : list) {
                if (path != null && path.length() != 0) {
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                        res = true;
                    }
                }
            }
        }
        return res;
    }



    /**
     * 根据名称在外部存储根目录下创建目录
     *
     * @param folderName 目录名称
     * @return 目录路径；无可用 Activity 时返回 null
     */
    public static String createExternalDir(String folderName) {
        // Any exception is swallowed and the path built so far is returned, which is null only if
        // the failure came before it was assembled.
        String path = null;
        try {
            if (AppContextHelper.INSTANCE.getActivityContext() == null) {
                return null;
            }
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Renames the resource file for video_name to the name without its first character, e.g.
     * ".a.mp4" to "a.mp4". Returns true also when no path resolves or the file is missing, and
     * false only if the rename step throws; the result of renameTo is not checked.
     */
    public static boolean renameFile(String video_name) {
        String path = ExamFileUtils.getResourceFilePath(video_name);
        if(StringUtils.isBlank(path)) return true;
        if(!FileUtils.fileExists(path)) {
            DialogUtils2.INSTANCE.showSimpleDialog("文件名不存在");
            return true;
        }
        try {
            String newPath = ExamFileUtils.getResourceFilePath(video_name.substring(1));
            File file = new File(path);
            File dst = new File(newPath);
            file.renameTo(dst);
            DialogUtils2.INSTANCE.showRogerDialog("执行成功", new Runnable() {
                @Override
                public void run() {
                    // Confirming the success dialog finishes whichever activity is current at that
                    // moment.
                    AppContextHelper.INSTANCE.getCurrentActivity().finish();
                }
            });
            return true;
        } catch(Exception e) {
            DialogUtils2.INSTANCE.showSimpleDialog("文件重命名错误");
            return false;
        }
    }
}
