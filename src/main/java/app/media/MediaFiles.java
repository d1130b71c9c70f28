/*
 * Builds per-id media directory paths under the app's external files directory and lists the files
 * in such directories. buildFilesPath derives a path from a type constant and an id.
 * listFilesBySuffix and listFilesByNameAndSuffix wrap a path in a File and delegate to
 * listFilesFiltered, which filters names by suffix and an optional keyword and sorts the matches
 * newest first through sortByModifiedTime.
 */
package app.media;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.seltenix.caagrade.R;

public class MediaFiles {
    /**
     * 默认类型
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * 图片类型
     */
    public static final int TYPE_IMAGE = 1;

    /**
     * 缩略图类型
     */
    public static final int TYPE_THUMBNAIL = 2;

    /**
     * 视频类型
     */
    public static final int TYPE_VIDEO = 3;

    /**
     * 音频类型
     */
    public static final int TYPE_AUDIO = 4;


    /**
     * The result is the external files dir, the Files string, the id, then the type's folder
     * string, each joined by a separator; TYPE_VIDEO with id 7 gives .../Files/7/Video with no
     * trailing separator, and the folder names come from string resources.
     */
    public static String buildFilesPath(final Context context, int type, String id) {
        //拼接共有路径，其他路径在此基础上拼接
        StringBuilder valueStr = new StringBuilder();
        valueStr.append(context.getExternalFilesDir(null).getAbsolutePath());
        valueStr.append(File.separator);
        valueStr.append(context.getString(R.string.Files));
        valueStr.append(File.separator);
        valueStr.append(id);
        valueStr.append(File.separator);

        //根据传入的类型来区分不同路径
        switch (type) {
            case TYPE_IMAGE: {
                valueStr.append(context.getString(R.string.Image));
                break;
            }

            case TYPE_VIDEO: {
                valueStr.append(context.getString(R.string.Video));
                break;
            }

            case TYPE_AUDIO: {
                valueStr.append(context.getString(R.string.Audio));
                break;
            }

            case TYPE_THUMBNAIL: {
                valueStr.append(context.getString(R.string.Thumbnail));
                break;
            }

            // TYPE_DEFAULT and any unknown type add no folder, so the result ends with the
            // separator after the id.
            default: {
                break;
            }
        }

        return valueStr.toString();
    }

    public static List<File> listFilesFiltered(File file, final String suffix, final String keyword) {
        // Returns null, not an empty list, when the directory is missing or is not a directory,
        // and also when listFiles returns null, so callers must check for null.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return null;
        }

        //通过自定义匹配条件，列出该文件夹下符合条件的所有文件
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // With no keyword only the suffix counts; otherwise both must hold, so keyword rec
                // with suffix .mp4 accepts rec_1.mp4 but rejects rec_1.jpg and clip.mp4.
                if (null == keyword || "".equals(keyword)) {
                    return name.endsWith(suffix);
                }

                return name.contains(keyword) && name.endsWith(suffix);
            }
        });

        if (files != null) {
            //列出文件数组
            List<File> fileList = new ArrayList<>(Arrays.asList(files));
            //通过修改时间的降序来排序
            sortByModifiedTime(fileList, false);
            return fileList;
        }

        return null;
    }

    public static List<File> listFilesBySuffix(String path, String suffix) {
        File file = new File(path);
        return listFilesFiltered(file, suffix, null);
    }

    public static List<File> listFilesByNameAndSuffix(String path, String suffix, String name) {
        File file = new File(path);
        return listFilesFiltered(file, suffix, name);
    }

    /**
     * 依据文件的修改时间对已传入的文件列表进行排序，reverse为false时按修改时间降序
     */
    public static void sortByModifiedTime(List<File> fileList, final boolean reverse) {
        Collections.sort(fileList, new Comparator<File>() {
            // With reverse true the order flips to oldest first; equal timestamps compare as 0, so
            // the stable Collections.sort keeps their listing order.
            public int compare(File file, File newFile) {
                if (file.lastModified() > newFile.lastModified()) {
                    if (reverse) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (file.lastModified() == newFile.lastModified()) {
                    return 0;
                } else {
                    if (reverse) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        });
    }

}
