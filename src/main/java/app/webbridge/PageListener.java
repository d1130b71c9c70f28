/*
 * Callbacks for a page load starting, finishing and reporting progress.
 */
package app.webbridge;

public interface PageListener {
    void onLoadStart();
    void onLoadFinish();
    void onProgressChanged(int i);
}
