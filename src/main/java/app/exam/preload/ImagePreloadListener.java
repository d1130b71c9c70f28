/*
 * Receives the result of the ImageUtils fallback cache request started by
 * ExamPreloader.preloadImage. Success is ignored, and a failure is written to the operation log
 * together with the first string the loader reports.
 */
package app.exam.preload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.image.callback.ImageLoadCallback;

import app.fenrezo.db.FenreZoLogDao;

public class ImagePreloadListener implements ImageLoadCallback {
    public final ExamPreloader preloader;

    public ImagePreloadListener(ExamPreloader examPreloader) {
        this.preloader = examPreloader;
    }

    @Override
    public void onLoadSuccess(ImageView imageView, Bitmap bitmap) {
    }

    @Override
    public void onLoadFailed(ImageView imageView, String str, String str2) {
        FenreZoLogDao.saveScopedOperate("预加载考题失败：图片url" + str, null);
    }
}
