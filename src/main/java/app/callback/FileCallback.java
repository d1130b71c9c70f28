/*
 * Callback with untyped payloads, so receivers cast the result and the error themselves.
 */
package app.callback;

/**
 * Result of a file job (such as ImageCompressor): the produced file, or what failed (for
 * ImageCompressor, the source path).
 */
public interface FileCallback {
    void onSuccess(Object result);

    void onError(Object error);
}
