/*
 * Entry points that build an uploader for a file, set its folders or prefix, and submit it to
 * OssClientManager.prepareUpload. Images always use ResumableImageUploader. Videos use
 * VideoUploader or FileUploadTask. It also supplies the environment path prefix that image keys
 * include.
 */
package app.oss;

import app.debug.DebugConfig;
import app.exam.video.ExamVideoFiles;
import app.upload.UploadTask;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.baselibrary.model.UploadOptions;

import v7.ExamVideoUpload;

/*
 * 上传入口工具类
 */
public class UploadLauncher {
    /**
     * 获取上传路径环境前缀
     */
    public static String getEnvPathPrefix() {
        // Returns "" when appEnvironment is 1. Otherwise it returns "test/" for envLevel below 2
        // and "demo/" for 2 and above. The image uploaders insert it right after basePath/.
        DebugConfig.ApiHostConstants constants = DebugConfig.ApiHostConstants.INSTANCE;
        String zone = "";
        if (DebugConfig.ApiHostConstants.appEnvironment != 1) {
            zone = DebugConfig.ApiHostConstants.envLevel < 2 ? "test/" : "demo/";
        }
        return zone;
    }

    /**
     * 检查待上传视频并构造对应的视频上传器
     */
    public static UploadTask createVideoTask(ExamVideoUpload task, String file, UploadResultListener callback) {
        // The playability check only logs: a flag other than 1, or any Throwable, is recorded
        // against the task. The VideoUploader is still created, submitted with type "video" and
        // returned.
        try {
            int flag = ExamVideoFiles.checkVideoPlayable(file, null);
            if (flag != 1) {
                StringBuilder sb = new StringBuilder();
                sb.append("待上传的视频不能播放,flag:");
                sb.append(flag);
                sb.append(",file:");
                sb.append(file);
                String msg = sb.toString();
                FenreZoLogDao.savePublicScopedOperate(msg, task);
            }
        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder();
            sb.append("上传视频准备时出现异常:");
            sb.append(file);
            sb.append(",msg:");
            sb.append(e.getMessage());
            String msg = sb.toString();
            FenreZoLogDao.savePublicScopedOperate(msg, task);
        }
        VideoUploader uploader = new VideoUploader(task, file, callback);
        OssClientManager.getInstance().prepareUpload(uploader, "video");
        return uploader;
    }


    /**
     * 上传视频文件，根目录为 face，默认目录为 video
     *
     * @param opt
     * @param filePath 文件本地绝对路径
     * @param key
     * @param callback 上传回调器
     */
    public static void startVideoUpload(UploadOptions opt, final String filePath, final String key, UploadProgressListener callback) {
        // With a null filePath or key nothing is submitted and the callback never fires. key is
        // passed both to the FileUploadTask and as the upload type for prepareUpload.
        if (filePath != null && key != null) {
            FileUploadTask uploader = new FileUploadTask(opt, key, filePath, callback);
            uploader.setRootFolder("face");
            uploader.setDefaultFolder("video");
            OssClientManager.getInstance().prepareUpload(uploader, key);
        }
    }

    /**
     * 按指定目录上传视频文件
     *
     * @param opt
     * @param moduleKey  默认目录
     * @param filePath   文件本地绝对路径
     * @param key
     * @param callback   上传回调器
     */
    public static void startTypedVideoUpload(UploadOptions opt, String moduleKey, final String filePath, final String key, UploadProgressListener callback) {
        // Same as startVideoUpload, but moduleKey is the default folder and no root folder is set.
        if (filePath != null && key != null) {
            FileUploadTask uploader = new FileUploadTask(opt, key, filePath, callback);
            uploader.setDefaultFolder(moduleKey);
            OssClientManager.getInstance().prepareUpload(uploader, key);
        }
    }

    /**
     * 按指定目录上传文件，并设置前缀
     *
     * @param opt
     * @param moduleKey 默认目录
     * @param filePath  文件本地绝对路径
     * @param key
     * @param appName   前缀
     * @param callback  上传回调器
     */
    public static void startVideoUploadWithFile(UploadOptions opt, String moduleKey, final String filePath, final String key, String appName, UploadProgressListener callback) {
        if (filePath != null && key != null) {
            FileUploadTask uploader = new FileUploadTask(opt, key, filePath, callback);
            uploader.setDefaultFolder(moduleKey);
            // appName is written straight to the uploader's prefix field before submission.
            uploader.prefix = appName;
            OssClientManager.getInstance().prepareUpload(uploader, key);
        }
    }

    public static void startImageUpload(UploadOptions opt, String moduleKey, final String filePath, UploadProgressListener callback) {
        // moduleKey becomes the basePath at the front of the image key, and the upload is
        // submitted with type "image".
        ResumableImageUploader uploader = new ResumableImageUploader(opt, moduleKey, filePath, callback);
        OssClientManager.getInstance().prepareUpload(uploader, "image");
    }

    public static void startImageUploadWithPrefix(UploadOptions opt, String moduleKey, final String filePath, String prefix, UploadProgressListener callback) {
        ResumableImageUploader uploader = new ResumableImageUploader(opt, moduleKey, filePath, callback);
        uploader.setLogPrefix(prefix);
        OssClientManager.getInstance().prepareUpload(uploader, "image");
    }

}
