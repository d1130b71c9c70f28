package app.webbridge;

import uj.i_2;

/**
 * Video event callbacks. shouldHandle lets the implementer accept or reject a type string.
 */
public interface VideoEventCallback {
    boolean shouldHandle(@i_2 String type);
    void onProgress(int time);
    void onPlay();
    void onReady();
    void onTitleChanged(@i_2 String title);
    void onShowDialog(@i_2 String tips, @i_2 String content);
}
