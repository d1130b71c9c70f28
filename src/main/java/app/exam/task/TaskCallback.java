/*
 * Reports byte progress, a final status with its message and error code, and state changes.
 */
package app.exam.task;

import org.jetbrains.annotations.Nullable;

public interface TaskCallback {
    void onProgress(long loadedBytes, long totalBytes);

    void onResult(int status, @Nullable String message, int errorCode);

    void onStateChanged(@Nullable String oldState, int newState);
}
