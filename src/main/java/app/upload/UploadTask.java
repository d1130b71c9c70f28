/*
 * Lets whoever holds a running upload cancel it through one method.
 */
package app.upload;

/**
 * A started upload that can be cancelled (VideoUploader; kept by VideoUploadDialog).
 */
public interface UploadTask {
    void cancelUpload();
}
