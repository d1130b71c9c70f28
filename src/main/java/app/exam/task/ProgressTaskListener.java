/*
 * Extends BaseTaskListener with answer checking, playing and finished queries, and a per-item
 * ready callback that carries the response.
 */
package app.exam.task;

import cn.seltenix.baselibrary.model.RespDataBase;

import org.jetbrains.annotations.Nullable;

public interface ProgressTaskListener extends BaseTaskListener {
    boolean checkAnswer(int index, int action, @Nullable String data);

    boolean isPlaying();

    <T> void onItemReady(@Nullable RespDataBase<T> respData, @Nullable String key, int index);

    boolean isFinished();
}
