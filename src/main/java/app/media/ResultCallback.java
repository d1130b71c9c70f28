/*
 * Callback that receives a success flag together with a result string.
 */
package app.media;

public interface ResultCallback {
    void onResult(boolean success, String result);
}
