/*
 * Carries a timeout and a video URL so preloadDelayed can post the timed download to the main
 * thread; run starts that download without a progress callback.
 */
package app.exam.preload;

public final class PreloadTask implements Runnable {
    public final long timeoutSeconds;
    public final String videoUrl;

    public PreloadTask(long timeoutSeconds, String videoUrl) {
        this.timeoutSeconds = timeoutSeconds;
        this.videoUrl = videoUrl;
    }

    @Override
    public final void run() {
        VideoPreloader.preloadVideoWithCallback(this.timeoutSeconds, this.videoUrl, null);
    }
}
