package app.media;

import android.content.Context;
import android.text.TextUtils;

import app.callback.FileCallback;
import app.util.AppContextHelper;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import java.io.File;

import t.n1_2;

import zk.c_2;
import zk.f_2;
import zk.g_2;
import zk.h_2;

public class ImageCompressor {
    /**
     * Compression is always set up on the main thread. Callers on other threads are posted there
     * and return before it starts.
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
        // A null or empty path fails at once, and the same path is handed back to the callback.
        if (path == null || path.length() == 0) {
            if (callback != null) {
                callback.onFailure(path);
            }
            return;
        }
        Context context = AppContextHelper.instance.getActivityContext();
        new f_2.b_2(context)
                .p(path)
                .l(size)
                .w(MediaFileUtils.getImageDirectory())
                .i(new c_2() {
                    @Override
                    public boolean a(String s) {
                        // False for empty paths and for any path ending in ".gif", ignoring case.
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                })
                .v(new h_2() {
                    @Override
                    public String a(String s) {
                        // Passes "compress_" and the text after the last '/', so "/a/b/c.jpg"
                        // supplies "compress_" and "c.jpg".
                        return n1_2.a("compress_", s.substring(s.lastIndexOf("/") + 1));
                    }
                })
                .t(new g_2() {
                    @Override
                    public void onError(Throwable t) {
                        // The progress dialog is dismissed even if showProgress was false and no
                        // dialog was shown.
                        DialogUtils2.instance.dismissProgress();
                        if (callback != null) {
                            callback.onFailure(path);
                        }
                    }

                    @Override
                    public void a() {
                        if (showProgress) {
                            DialogUtils2.instance.showProgress(false, "图片压缩中……");
                        }
                    }

                    @Override
                    public void b(File imgFile) {
                        DialogUtils2.instance.dismissProgress();
                        if (callback != null) {
                            callback.onSuccess(imgFile);
                        }
                    }
                })
                .m();
    }

    /**
     * 压缩图片，结果通过回调返回(兼容主线程)
     */
    public static void compressImage(String path, int size, FileCallback callback) {
        compressImageAsync(path, size, true, callback);
    }

}
