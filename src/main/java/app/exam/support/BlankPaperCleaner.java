/*
 * Uploads the photos of a subject's latest pending blank-paper record that still lack a storage
 * URL, then writes each returned URL back to the store. Each of the two pictures is uploaded on
 * its own with a slot index, 0 or 1, and no call waits for an upload to finish.
 */
package app.exam.support;

import app.fenrezo.db.PaperPictureStore;
import app.oss.UploadLauncher;
import app.oss.UploadProgressListener;
import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.fenrezo.model.ExamPhotoInfo;

/**
 * Blank answer-sheet photos of a subject (taken in YksTakePaperPictureActivity): uploads the
 * pending pictures that have no object-storage URL yet and stores the URLs in PaperPictureStore.
 */
public class BlankPaperCleaner {

    public static void process(String subjectRecordId) {
        if (subjectRecordId == null || subjectRecordId.length() == 0) return;
        // Only the latest pending record is handled; earlier ones are left alone.
        ExamPhotoInfo info = PaperPictureStore.findLatestPending(subjectRecordId);
        if (info == null) return;
        // A picture that already has a URL is skipped, so calling process again re-uploads only
        // what is still missing.
        if (isBlank(info.getPic1OssUrl())) upload(0, info.getPic1Path());
        if (isBlank(info.getPic2OssUrl())) upload(1, info.getPic2Path());
    }

    private static void upload(final int index, final String path) {
        // A slot with no local file is skipped.
        if (isBlank(path)) return;
        UploadOptions options = new UploadOptions();
        options.setCompress(true);
        // Only compression is set; no school or exam ids are attached.
        UploadLauncher.startImageUpload(options, "paper", path, new UploadProgressListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            // Failures are dropped. The URL stays blank, so a later process call tries again.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(long duration, String url, String savedPath) {
                // The URL is stored by slot index and local path.
                if (!isBlank(url)) PaperPictureStore.updateOssUrl(index, path, url);
            }
        });
    }

    /**
     * A string of only whitespace counts as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
