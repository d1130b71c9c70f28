/*
 * Compresses one image file with Luban and reports either the compressed file or the failed path
 * through a FileCallback. compressImage and compressImageAsync move the work onto the main thread
 * through AppContextHelper. compressImageNow then configures and launches Luban, whose listener
 * shows and dismisses the shared DialogUtils2 progress dialog around the run.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import app.callback.FileCallback;
import app.util.AppContextHelper;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageCompressor {
    /**
     * Calls compressImageNow directly when already on the main thread and otherwise posts it
     * there, so the Luban setup and the dialog calls start on the main thread.
     */
    public static void compressImageAsync(final String path, final int size, final boolean showProgress, final FileCallback callback) {
        AppContextHelper instance = AppContextHelper.instance;
        if (!instance.isMainThread()) {
            instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    compressImageNow(path, size, showProgress, callback);
                }
            });
        } else {
            compressImageNow(path, size, showProgress, callback);
        }
    }

    public static void compressImageNow(final String path, final int size, final boolean showProgress, final FileCallback callback) {
        // A null or empty path fails at once with no dialog shown, and onError receives that same
        // path.
        if (path == null || path.length() == 0) {
            if (callback != null) {
                callback.onError(path);
            }
            return;
        }
        Context context = AppContextHelper.instance.getActivityContext();
        // size goes to Luban's ignoreBy threshold, and output lands in the MediaFileUtils image
        // directory under the name produced by the rename listener below.
        Luban.with(context)
                .load(path)
                .ignoreBy(size)
                .setTargetDir(MediaFileUtils.getImageDirectory())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String s) {
                        // Only non-empty paths that do not end in .gif, in any letter case, pass
                        // this predicate and go to compression.
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String s) {
                        // The output name is compress_ plus the last path segment, so
                        // /a/b/photo.jpg becomes compress_photo.jpg.
                        return "compress_" + s.substring(s.lastIndexOf("/") + 1);
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onError(int index, Throwable t) {
                        // The dialog is dismissed on both failure and success whatever
                        // showProgress was, and onError receives the original path rather than the
                        // throwable.
                        DialogUtils2.instance.dismissProgress();
                        if (callback != null) {
                            callback.onError(path);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (showProgress) {
                            DialogUtils2.instance.showProgress(false, "图片压缩中……");
                        }
                    }

                    @Override
                    public void onSuccess(int index, File imgFile) {
                        DialogUtils2.instance.dismissProgress();
                        if (callback != null) {
                            callback.onSuccess(imgFile);
                        }
                    }
                })
                .launch();
    }

    /**
     * 压缩图片，结果通过回调返回(兼容主线程)
     */
    public static void compressImage(String path, int size, FileCallback callback) {
        compressImageAsync(path, size, true, callback);
    }

}
