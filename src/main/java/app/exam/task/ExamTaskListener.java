/*
 * Adds a failure callback carrying an optional message to BaseTaskListener.
 */
package app.exam.task;

import org.jetbrains.annotations.Nullable;

public interface ExamTaskListener extends BaseTaskListener {
    void onFailure(@Nullable String message);
}
