/*
 * Logs the outcome of the Glide load started by ExamPreloader.preloadVideo, writing a success or
 * failure entry that includes the URL it was created with; nothing else reacts to the result.
 */
package app.exam.preload;

import imageloader.GlideUtils;

import app.fenrezo.db.FenreZoLogDao;

public class VideoPreloadListener implements GlideUtils.LoadListener {
    public final ExamPreloader preloader;
    public final String url;

    public VideoPreloadListener(ExamPreloader examPreloader, String str) {
        this.preloader = examPreloader;
        this.url = str;
    }

    @Override
    public void onSuccess() {
        FenreZoLogDao.saveScopedOperate("预加载考题图片成功url:" + this.url, null);
    }

    @Override
    public void onFailure() {
        FenreZoLogDao.saveScopedOperate("预加载考题失败url:" + this.url, null);
    }
}
