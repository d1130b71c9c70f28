/*
 * Posts tasks to a single main-looper Handler with the delay given in whole seconds.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a number of seconds.
 */
public final class DelayedTaskRunner {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private DelayedTaskRunner() {
    }

    public static void postDelayed(int seconds, Runnable task) {
        // Multiplying by a long keeps large second counts from overflowing int; 5 seconds becomes
        // 5000 ms.
        HANDLER.postDelayed(task, seconds * 1000L);
    }
}
