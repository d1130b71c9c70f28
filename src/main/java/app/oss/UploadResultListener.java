/*
 * Receives upload progress, then either the stored path, size, location and playability, or a
 * failure code with a request id.
 */
package app.oss;

public interface UploadResultListener {
    int UNSET_CODE = -1;
    int SUCCESS_CODE = 0;
    void onProgress(final long currentSize, final long totalSize);
    void onUploadSuccess(final String path, final long fileSize, final String dns, boolean canPlay);
    void onUploadFailed(int code, String message, String requestId);
}
