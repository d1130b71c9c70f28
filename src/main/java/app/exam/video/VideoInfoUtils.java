/*
 * Reads video duration and info, and checks a file's MD5 against the value saved after recording
 * when the upload config asks for it. Missing files and read failures become null, 0 or "valid"
 * rather than exceptions.
 */
package app.exam.video;

import android.media.MediaMetadataRetriever;

import java.io.File;

import app.exam.support.ExamFileUtils;
import app.fenrezo.db.FenreZoDao4;
import com.tencent.ugc.TXVideoEditConstants.TXVideoInfo;
import v7.ExamVideoUpload;

/**
 * 读取视频文件信息,检查待上传文件是否完好
 */
public class VideoInfoUtils {

    /** SDK读取的视频信息,文件不存在或读不到时长时为null */
    public static TXVideoInfo getVideoInfo(String path) {
        if (path == null) {
            return null;
        }
        // ExamVideoFiles.getVideoInfoWithRetry supplies the info.
        TXVideoInfo info = ExamVideoFiles.getVideoInfoWithRetry(new File(path));
        // A zero or negative duration is treated as unreadable.
        if (info == null || info.duration <= 0) {
            return null;
        }
        return info;
    }

    /** 视频时长(毫秒),读取失败时为0 */
    public static long getVideoDurationMs(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A value that is not a number throws inside the try and yields 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Throwable e) {
            return 0;
        } finally {
            // The retriever is always released; failures during release are ignored.
            try {
                retriever.release();
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    /**
     * 开启MD5校验时,文件的MD5须与录制后保存的一致;未保存MD5时不做比较
     *
     * @param file 文件名(.vid_u开头)或文件路径
     */
    public static boolean checkFileValid(ExamVideoUpload config, String file) {
        // With no config, MD5 checking turned off, or a null file, the file counts as valid.
        if (config == null || !config.isFilemd5() || file == null) {
            return true;
        }
        String savedMd5 = FenreZoDao4.queryFileMd5(file);
        if (savedMd5 == null) {
            return true;
        }
        // A name with the video prefix is resolved to the resource path; anything else is taken as
        // a path.
        String path = file.startsWith(ExamVideoFiles.videoFilePrefix) ? ExamFileUtils.getResourceFilePath(file) : file;
        // The comparison ignores case, so upper-case and lower-case hex strings match.
        return savedMd5.equalsIgnoreCase(Md5Util.md5StreamHex(path));
    }
}
