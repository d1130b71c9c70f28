/*
 * Declares what an exam task view must support: submitting answers, showing and updating items
 * from a RespDataBase response, and toggling loading state. It also covers attaching an activity,
 * option selection, handling Android messages, and reporting whether it is finished or holds a
 * given task. What each boolean result means is left to implementations.
 */
package app.exam.task;

import android.app.Activity;
import android.os.Message;

import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.IntPair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExamTaskView {
    boolean submitAnswer(int index, int type, @Nullable String data);

    <T> void showResult(@NotNull RespDataBase<T> respData, int index);

    boolean isValidIndex(int index);

    void dismiss();

    void setLoading(boolean loading);

    <T> void updateItem(@Nullable RespDataBase<T> respData, boolean append, int index);

    boolean attachActivity(@Nullable Activity activity);

    boolean onOptionSelected(int index, @Nullable String data);

    boolean handleMessage(@Nullable Message msg);

    @Nullable
    <T> IntPair createTaskView(@Nullable RespDataBase<T> respData, int count);

    boolean isFinished();

    boolean hasTask(int id);
}
