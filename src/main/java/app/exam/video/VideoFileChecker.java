/*
 * Checks recorded video files: one method reads media metadata for an audio track, the other runs
 * every upload entry FenreZoDao2 lists for a video and print code through
 * ExamVideoFiles.checkVideoPlayable.
 */
package app.exam.video;

import android.media.MediaMetadataRetriever;

import app.fenrezo.db.FenreZoDao2;

import cn.seltenix.fenrezo.model.TxUploadFile;

import java.io.IOException;
import java.util.List;

public class VideoFileChecker {
    /**
     * Any failure to open or parse the source counts as no audio; the retriever is released on
     * every path.
     */
    public static boolean hasAudioTrack(String iPlayablePath) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(iPlayablePath);
            String exist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return exist != null && exist.equals("yes");
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean verifyTmpFiles(String videoId, String printCode) {
        List<TxUploadFile> list = FenreZoDao2.queryUploadList(videoId, printCode);
        // An empty or missing upload list fails the check, and any entry whose result is not 1, or
        // any exception, fails the whole list.
        if(null == list || list.size() == 0) {
            return false;
        }
        try {
            for (TxUploadFile txUploadFile : list) {
                int ret = ExamVideoFiles.checkVideoPlayable(txUploadFile.getFilepath(), txUploadFile.getTmpTxFileName());
                if (ret != 1) return false;
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        return true;
    }
}
