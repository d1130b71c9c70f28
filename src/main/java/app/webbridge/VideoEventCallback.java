/*
 * Callbacks for video progress, play, ready, title and dialog events, plus the type check
 * shouldHandle.
 */
package app.webbridge;

import androidx.annotation.Nullable;

public interface VideoEventCallback {
    boolean shouldHandle(@Nullable String type);
    void onProgress(int time);
    void onPlay();
    void onReady();
    void onTitleChanged(@Nullable String title);
    void onShowDialog(@Nullable String tips, @Nullable String content);
}
