/*
 * Uploads log files for a signed-in user. uploadLogs checks the user and a fixed log directory and
 * allows a new walk at most every three seconds. uploadFilesIn then walks the tree and passes
 * qualifying .clog files to uploadFile, which deletes each local file after its upload succeeds.
 */
package app.sdk;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.baselibrary.model.UploadOptions;

import app.oss.UploadLauncher;
import app.oss.UploadProgressListener;

import app.log2.ExamBridge;

import java.io.File;

public class LogUploader {
    /**
     * Start time in ms of the last walk; 0 lets the first call through.
     */
    public static long lastUploadTime = 0;
    /**
     * 上传日志文件
     * @param force true - 强制上传日志文件
     * @return  true - 已开始上传
     */
    public static boolean uploadLogs(boolean force) {

        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return false;
        }

        // 日志文件路径
        String filePath = "/storage/emulated/0/Android/data/cn.seltenix.app/files/log/";
        File logDirectory = new File(filePath);
        if (logDirectory.exists()) {// 本地日志文件存在
            long currentTime = System.currentTimeMillis();
            // Example: a call at 10000 ms after one at 8000 ms is rejected because 2000 < 3000. A
            // call at 11000 ms proceeds.
            if (currentTime - lastUploadTime < 3000){
                return false;
            }

            lastUploadTime = currentTime;
            // 上传文件
            uploadFilesIn(logDirectory, force);
            // True means a walk began, not that any file was found or uploaded.
            return true;
        }
        return false;
    }

    /**
     * 遍历目录下所有clog文件
     * @param directory 目录
     * @param force true - 强制上传日志文件
     */
    public static void uploadFilesIn(File directory, boolean force) {
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            // 非强制上传时，文件小于阈值（1024 或 5K 字节）则停止上传
            long limitSize =  (ExamBridge.isEnabled())? 1024 : 5 * 1024;

            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().endsWith(".clog")) {
                        // Without force, the first .clog file under the threshold ends this loop,
                        // so later entries in this directory, subdirectories included, are
                        // skipped. listFiles has no set order.
                        if (!force && file.length() < limitSize){
                            break;
                        }
                        uploadFile(file.getAbsolutePath(), "TXSDK日志", "clog");
                    }
                } else if (file.isDirectory()) {
                    uploadFilesIn(file, force);
                }
            }
        }
    }

    /**
     * 上传文件，成功后删除本地文件
     *
     * @param filePath      文件路径
     * @param namePrefix    文件名称
     * @param extension     扩展名
     */
    public static void uploadFile(String filePath, String namePrefix, String extension) {
        UploadLauncher.startVideoUploadWithFile(new UploadOptions(), "log", filePath, extension, namePrefix, new UploadProgressListener() {
            @Override
            public void onSuccess(long fileId, String playUrl, String fileName) {
                // The path is captured from the enclosing call, so deletion targets the uploaded
                // file. On error the file stays for a later attempt.
                File file = new File(filePath);
                if (file.exists()){
                    file.delete();
                }
            }

            @Override
            public void onProgress(long uploadedBytes, long totalBytes) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
}
