/*
 * Hooks called when a video task starts with a URL and id, and when it ends.
 */
package app.oss;

public interface VideoTaskListener {
    void onStart(String url, String upguid);

    void onFinished();
}
