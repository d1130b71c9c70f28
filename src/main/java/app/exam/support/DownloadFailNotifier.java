/*
 * Runnable handed to the failure dialog by DownloadCallback; when run, it reports the failed url
 * to that callback, if one was given.
 */
package app.exam.support;

/**
 * 下载失败后通知UI的辅助类
 */
public class DownloadFailNotifier implements Runnable {
    public final DownloadCallback owner;

    public DownloadFailNotifier(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.callback!=null){
            owner.callback.onError(owner.url);
        }
    }
}
