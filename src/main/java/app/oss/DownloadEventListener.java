/*
 * Callback contract through which a video download reports progress, completion or an error, each
 * tagged with the file's cache key.
 */
package app.oss;

public interface DownloadEventListener {
    int UNSET_CODE = -1;
    int SUCCESS_CODE = 0;
    void onDownloadSuccess(final long duration, final long fileSize, final String cacheKey);
    void onDownloadProgress(final long start, final long currentSize, final long totalSize, final String cacheKey);
    void onDownloadError(final long start, final int code, final String message, final String cacheKey);
}
