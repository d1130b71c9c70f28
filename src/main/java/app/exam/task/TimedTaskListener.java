/*
 * Extends BaseTaskListener with a per-item loaded callback and a tick callback that gives the
 * current and total ticks.
 */
package app.exam.task;

import cn.seltenix.baselibrary.model.RespDataBase;

import org.jetbrains.annotations.Nullable;

public interface TimedTaskListener extends BaseTaskListener {
    <T> void onItemLoaded(@Nullable RespDataBase<T> respData, int index);

    void onTick(long currentTick, long totalTicks);
}
