/*
 * Keeps one process-wide log text in a static field that is shared by every caller, whether
 * through INSTANCE or the field itself.
 */
package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 日志工具类
 */
public final class AppLog {

    @NonNull
    public static final AppLog INSTANCE = new AppLog();

    @Nullable
    public static String log = "";

    public final void appendLog(@Nullable String log) {
        // Each entry is placed before the existing text, so the newest entry comes first; a null
        // argument is inserted as the text "null".
        AppLog.log = "\n接口地址：" + log + AppLog.log;
    }

    @Nullable
    public final String getLog() {
        return log;
    }

    public final void setLog(@Nullable String log) {
        AppLog.log = log;
    }

    public final void clearLog() {
        log = "";
    }
}
