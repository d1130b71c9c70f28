/*
 * Listener that is told when recording starts or stops and is handed messages to show.
 */
package app.log2;

public interface RecordCallback {
    void onRecordStateChanged(boolean recording);

    void showMessage(String message);
}
