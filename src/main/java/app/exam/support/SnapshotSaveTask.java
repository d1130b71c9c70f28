/*
 * Runnable for the background executor that hands the captured bitmap and its listener's options
 * to ExamSnapshot.saveAndUpload, with folder recycling off. saveAndUpload recycles the bitmap once
 * it is saved.
 */
package app.exam.support;

import android.graphics.Bitmap;

public class SnapshotSaveTask implements Runnable {
    public final Bitmap bitmap;
    public final SnapshotListener listener;

    @Override // java.lang.Runnable
    public void run() {
        Bitmap bitmap = this.bitmap;
        ExamSnapshot.saveAndUpload(bitmap, listener.config, listener.upload, listener.logBefore, false, listener.tag);
    }

    public SnapshotSaveTask(SnapshotListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }
}
