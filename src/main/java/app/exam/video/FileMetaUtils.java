/*
 * Builds an SDK video-info object from the local file itself, using the duration read by
 * VideoInfoUtils and the file length.
 */
package app.exam.video;

import java.io.File;

import com.tencent.ugc.TXVideoEditConstants.TXVideoInfo;

/**
 * 视频文件的元信息(时长毫秒、大小字节)
 */
public class FileMetaUtils {

    /** 文件不存在时为null */
    public static TXVideoInfo getFileInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        TXVideoInfo info = new TXVideoInfo();
        // An unreadable duration is stored as 0, so unlike VideoInfoUtils.getVideoInfo, this can
        // return info with a zero duration.
        info.duration = VideoInfoUtils.getVideoDurationMs(path);
        info.fileSize = getFileSize(path);
        return info;
    }

    /** 文件不存在时为0 */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A directory or missing path gives 0.
        return file.isFile() ? file.length() : 0;
    }
}
