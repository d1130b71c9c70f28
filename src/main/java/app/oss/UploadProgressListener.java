/*
 * Receives an upload's byte progress, a failure, or its finished result.
 */
package app.oss;

public interface UploadProgressListener {
    void onProgress(final long currentSize, final long totalSize);
    void onError(int code, String message);
    void onSuccess(long duration, String message, String videoUrl);
}
