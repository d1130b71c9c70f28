/*
 * Base callback that delivers a task ID, an optional message and a result code.
 */
package app.exam.task;

import org.jetbrains.annotations.Nullable;

public interface BaseTaskListener {
    void onResult(int taskId, @Nullable String message, int resultCode);
}
