/*
 * Tracks running exam video uploads in one shared map from exam id to VideoUploadDialog. upload
 * reuses the dialog already kept for an id, or creates and stores a new one. It then installs a
 * close listener that relays status changes and removes the entry on close, and starts the dialog.
 * hasTask and hasActiveUploads read the same map.
 */
package app.upload;

import java.util.HashMap;
import java.util.Map;

import v7.ExamVideoUpload;

/**
 * Keeps one VideoUploadDialog per exam id while its upload runs: starts uploads, answers whether
 * an exam already has one and whether any upload is in progress. A dialog is dropped when it
 * closes.
 */
public class UploadManager {

    public static final UploadManager instance = new UploadManager();

    /**
     * Entries are added only by upload and removed only by a dialog's onClose; the map is a plain
     * HashMap.
     */
    public final Map<String, VideoUploadDialog> tasks = new HashMap<>();

    public static UploadManager getInstance() {
        return instance;
    }

    /** True while any kept dialog is uploading. */
    public static boolean hasActiveUploads() {
        // Reads the shared instance, so the answer covers every caller's uploads.
        for (VideoUploadDialog dialog : instance.tasks.values()) {
            if (dialog.isUploadingNow()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTask(String id) {
        // A null id is never reported as tracked.
        return id != null && tasks.containsKey(id);
    }

    /**
     * Starts (or continues) the upload of the exam's video; status changes go to the listener.
     */
    public void upload(ExamVideoUpload param, final VideoUploadDialog.UploadStatusListener listener) {
        String id = param.getId();
        VideoUploadDialog dialog = tasks.get(id);
        if (dialog == null) {
            dialog = new VideoUploadDialog();
            dialog.setExamId(id);
            tasks.put(id, dialog);
        }
        // A new listener is built on every call around this caller's listener; a null listener
        // just drops status changes.
        dialog.setCloseListener(new VideoUploadDialog.UploadCloseListener() {
            @Override
            public void onStatusChange(String statusCode, String examId, String vcode, String message) {
                if (listener != null) {
                    listener.onStatusChange(statusCode, examId, vcode, message);
                }
            }

            @Override
            public void onClose(String examId) {
                // Removes by the examId the dialog reports, which upload set to the entry's key
                // through setExamId.
                tasks.remove(examId);
            }
        });
        // Started only after the listener is in place, so status changes raised during the start
        // reach it.
        dialog.startWithConfig(param);
    }
}
