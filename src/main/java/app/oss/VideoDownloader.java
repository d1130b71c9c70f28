/*
 * Downloads one video object from OSS into the local preload cache and relays progress, success
 * and failure to a DownloadEventListener on the main thread. The client manager calls onSuccess
 * with a ready OSS client and bucket. That method derives the cache key and save path from the
 * URL, strips the scheme and host to get the object key, and starts an async get. The progress
 * callback stores the fraction done in the shared progress field, and both the completion callback
 * and the main-thread success notice read it, so the listener hears of success only when progress
 * equals 1 at that moment. The object stream is written to disk off the main thread before the
 * listener is told.
 */
package app.oss;

import app.debug.BackgroundExecutor;
import app.exam.preload.VideoPreloader;
import app.media.MediaFileUtils;
import app.util.AppContextHelper;
import app.fenrezo.db.FenreZoLogDao;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class VideoDownloader implements OssClientManager.DownloadCallback {
    /**
     * Taken from the URL and used only in log messages.
     */
    public final String fileName;
    public final String url;
    /**
     * Null until onSuccess runs; notifySuccess writes the downloaded stream here.
     */
    public String savePath = null;
    /**
     * Set in onSuccess and handed back in every listener event.
     */
    public String cacheKey;
    public final DownloadEventListener listener;
    public String relativePath;
    /**
     * Fraction of bytes received, written on the main thread by ProgressUpdateTask; 512 of 2048
     * bytes gives 0.25.
     */
    public float progress = 0;
    /**
     * Null until onSuccess starts the get; cancelDownload acts on it.
     */
    public com.alibaba.sdk.android.oss.internal.OSSAsyncTask<GetObjectResult> downloadTask;

    public VideoDownloader(String url, DownloadEventListener listener) {
        this.listener = listener;
        this.url = url;
        fileName = MediaFileUtils.getFileName(url);
    }

    @Override
    public void onSuccess(com.alibaba.sdk.android.oss.OSS oss, String endpoint, String bucketName) {
        try {
            // Cache key and save path are set before the scheme check, so they hold values even
            // when the method returns early.
            cacheKey = VideoPreloader.toLocalFileName(url);
            savePath = VideoPreloader.toLocalPath(cacheKey);
            if (url.startsWith("http://")) {
                relativePath = url.replace("http://", "");
            } else if (url.startsWith("https://")) {
                relativePath = url.replace("https://", "");
            } else {
                return;
            }
            // With no slash left, indexOf gives -1 and the substring starts at 0, keeping the
            // whole host-less string.
            relativePath = relativePath.substring(relativePath.indexOf("/") + 1);
            // One start time is shared by the progress and completion callbacks and passed to the
            // listener as each event's first argument.
            long start = System.currentTimeMillis();
            GetObjectRequest request = new GetObjectRequest(bucketName, relativePath);
            request.setProgressListener(new DownloadProgressListener(this, start));
            com.alibaba.sdk.android.oss.internal.OSSAsyncTask<GetObjectResult> task = oss.asyncGetObject(
                    request, new DownloadCallback(this, start)
            );
            this.downloadTask = task;
        } catch (Throwable t) {
            String msg = t.getMessage();
            FenreZoLogDao.saveSecondaryOperate("视频考题下载异常,file:" + fileName + ",msg:" + msg);
        }
    }

    /**
     * Does nothing before a task exists or once it has completed or been cancelled.
     */
    public void cancelDownload() {
        if (downloadTask == null) {
            return;
        }
        if (downloadTask.isCompleted() || downloadTask.isCanceled()) {
            return;
        }
        downloadTask.cancel();
    }

    /**
     * Writes the object stream to savePath on the calling thread, which blocks for the whole
     * write, then posts the success notice to the main thread with the start time and reported
     * content length.
     */
    public final void notifySuccess(GetObjectResult result, final long startTime) {
        final GetObjectResult result1 = result;
        MediaFileUtils.writeStreamToFile(result.getObjectContent(), savePath);
        AppContextHelper.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread after the write; if the last progress update did not
                // reach exactly 1, no success event is sent.
                if (progress != 1) {
                    return;
                }
                listener.onDownloadSuccess(startTime, result1.getContentLength(), cacheKey);
            }
        });
    }

    /**
     * Completion callback for the get, holding the downloader and the shared start time.
     */
    private class DownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
        private final VideoDownloader downloader;
        private final long startTime;

        private DownloadCallback(VideoDownloader downloader, final long start) {
            this.downloader = downloader;
            startTime = start;
        }

        private void handleSuccess(GetObjectResult result, final long startTime) {
            downloader.notifySuccess(result, startTime);
        }

        /**
         * Logs success, then stops if a download is mid-way (0 < progress < 1); progress 0, when
         * no update has run yet, or 1 goes on. The blocking file write is moved to
         * BackgroundExecutor when this arrives on the main thread, otherwise it runs on the
         * current thread.
         */
        @Override
        public void onSuccess(GetObjectRequest request,  GetObjectResult result) {
            FenreZoLogDao.saveSecondaryOperate("视频考题下载成功,file:" + downloader.fileName);
            if (downloader.progress < 1 && downloader.progress > 0) {
                return;
            }
            if (AppContextHelper.instance.isMainThread()) {
                final GetObjectResult result1 = result;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleSuccess(result1, startTime);
                    }
                });
            } else {
                downloader.notifySuccess(result, startTime);
            }
        }

        /**
         * The message defaults to a fixed placeholder unless a client exception supplies one; the
         * code stays -1 unless a service exception gives its HTTP status, such as 404. Both
         * exception messages go only into the log text, and the listener is told on the main
         * thread.
         */
        @Override
        public void onFailure(GetObjectRequest request,
                              com.alibaba.sdk.android.oss.ClientException clientException,
                              com.alibaba.sdk.android.oss.ServiceException serviceException  ) {
            String msg = "NullPointerException";
            String des = null;

            int errorCode = -1;
            if (clientException != null) {
                msg = clientException.getMessage();
                des = "null" + clientException.getMessage();
            }
            if (serviceException != null) {
                errorCode = serviceException.getStatusCode();
                des += serviceException.getMessage();
            }

            FenreZoLogDao.savePublicOperate("视频考题下载失败,file:" + downloader.fileName + "，异常信息："
                    + des);
            AppContextHelper.instance.runOnMainThread(
                    new FailureNotifyTask(this, errorCode, msg));
        }

        /**
         * Carries the error code and message onto the main thread.
         */
        private class FailureNotifyTask implements Runnable {
            private final DownloadCallback callback;
            private final int statusCode;
            private final String message;

            FailureNotifyTask(DownloadCallback callback, int statusCode, String msg) {
                this.callback = callback;
                this.statusCode = statusCode;
                message = msg;
            }

            @Override
            public void run() {
                // Uses the outer callback's start time and the downloader's cache key as read when
                // the task runs.
                callback.downloader.listener.onDownloadError(startTime,
                        statusCode, message, downloader.cacheKey);
            }
        }
    }

    /**
     * Empty: a failure to obtain the client reaches no listener from here.
     */
    @Override
    public void onFailure() {
    }

    /**
     * OSS progress callback; updates arrive off the main thread and are posted to it.
     */
    private class DownloadProgressListener implements OSSProgressCallback<GetObjectRequest> {

        private final VideoDownloader downloader;
        private final long startTime;

        public DownloadProgressListener(VideoDownloader downloader, long start) {
            this.downloader = downloader;
            startTime = start;
        }

        @Override
        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
            DownloadEventListener listener1 = downloader.listener;
            // Without a listener nothing is posted, so progress stays 0.
            if (listener1 == null) {
                return;
            }
            AppContextHelper.instance.runOnMainThread(
                    new ProgressUpdateTask(this, currentSize, totalSize));
        }

        private class ProgressUpdateTask implements Runnable {
            private final DownloadProgressListener listener;
            private final long bytesDone;
            private final long totalBytes;

            ProgressUpdateTask(DownloadProgressListener listener, long bytesDone, long bytesAll) {
                this.listener = listener;
                this.bytesDone = bytesDone;
                totalBytes = bytesAll;
            }

            /**
             * Stores the fraction before notifying, so the later success checks see it; a total of
             * 0 yields NaN or Infinity in float division, which never equals 1.
             */
            @Override
            public void run() {
                DownloadEventListener callback = listener.downloader.listener;
                listener.downloader.progress = bytesDone / (float) totalBytes;
                callback.onDownloadProgress(startTime, bytesDone, totalBytes, downloader.cacheKey);
            }
        }
    }
}
