/*
 * Receives the outcome of one file in a download chain started by VoiceCommandPlayer.downloadFrom.
 * On success it marks the record done (state 2) and, unless the player is stopped, asks the player
 * to fetch the entry at index + 1. On failure it marks the record failed (state 3), deletes the
 * file and reports the url to the play callback. When retry is set, it may show a dialog first.
 */
package app.exam.support;

import app.exam.task.TaskCallback;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import app.fenrezo.db.FileDownloadStore;

import java.io.File;
import java.util.List;

/**
 * 多条音频文件的下载回调
 */
public class DownloadCallback implements TaskCallback {
        public final VoiceCommandPlayer owner;
        public final String fileName;
        public final int index;
        public final List audios;
        public final boolean retry;
        public final VoiceCommandPlayer.PlayCallback callback;
        public final File file;
        public final String url;

        public DownloadCallback(VoiceCommandPlayer owner, String name, int index, List list, boolean progress, VoiceCommandPlayer.PlayCallback callback, File file, String url) {
            this.owner = owner;
            this.fileName=name;
            this.index = index;
            audios = list;
            // The constructor's progress argument is stored as retry: downloadReadyList always
            // passes true, and downloadAudio passes true only for progressType 1.
            this.retry = progress;
            this.callback = callback;
            this.file = file;
            this.url = url;
        }

        @Override
        public void onProgress(long length, long done) {

        }

        @Override
        public void onResult(int errorCode, String errorMessage, int failCount) {
            // State 3 makes a later downloadFrom call download this file again instead of skipping
            // it.
            FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(fileName, 3));
            try{
                file.delete();
            }catch (Exception e){
                //删除文件异常，不处理
            }
            // Without retry the error goes straight to the callback, and the chain ends here, so
            // later entries are not fetched.
            if (!retry) {
                if(callback!=null){
                    callback.onError(url);
                }
                return;
            }
            // If the exam is absent or finishes on voice errors, a dialog is shown and handed a
            // DownloadFailNotifier that reports the url when run. Otherwise the progress dialog is
            // dismissed and onError is called at once.
            if (owner.exam == null || owner.exam.isVoiceErrorFinish()) {
                DialogUtils2.INSTANCE.showRogerDialog("考试语音指令下载失败，请检查网络", new DownloadFailNotifier(this));
            } else {
                DialogUtils2.INSTANCE.dismissProgress();
                if(callback!=null){
                    callback.onError(url);
                }
            }
        }

        @Override
        public void onStateChanged(String path, int type) {
            FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(fileName, 2));
            if (owner.stopped) {
                return;
            }
            // The file is recorded as done before the stopped check, so a stop still leaves it
            // marked complete.
            owner.downloadFrom(index + 1, audios, retry, callback);
        }
    }
