/*
 * Receives frames from the recording SDK's snapshot callback and ignores null bitmaps. When
 * logBefore is set, it writes a success log entry. Saving is moved off the callback thread by
 * submitting a SnapshotSaveTask to the background executor. The task carries the options held in
 * these final fields.
 */
package app.exam.support;

import android.graphics.Bitmap;

import app.debug.BackgroundExecutor;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.ugc.TXRecordCommon;

public class SnapshotListener implements TXRecordCommon.ITXSnapshotListener {
    public final boolean logBefore;

    public final FenreZoConfig config;

    public final boolean upload;

    /**
     * Passed on as the log suffix to saveAndUpload.
     */
    public final String tag;

    @Override // com.tencent.ugc.TXRecordCommon.ITXSnapshotListener
    public void onSnapshot(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (logBefore) {
            FenreZoLogDao.saveScopedOperate("自动截图开始截图成功后", config);
        }
        BackgroundExecutor.execute(new SnapshotSaveTask(this, bitmap));
    }

    public SnapshotListener(boolean logBefore, FenreZoConfig config, boolean upload, String tag) {
        this.logBefore = logBefore;
        this.config = config;
        this.upload = upload;
        this.tag = tag;
    }
}
