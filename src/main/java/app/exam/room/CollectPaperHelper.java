/*
 * Logs the collection under the exam last given to setExam, which may be null, then hands onDone
 * to the confirmation dialog.
 */
package app.exam.room;

import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * The examiner's collect-paper command (collectPaper_): the candidate is told to hand in the paper
 * and confirms; then onDone runs.
 */
public class CollectPaperHelper {
    private FenreZoConfig exam;

    public void setExam(FenreZoConfig exam) {
        this.exam = exam;
    }

    public void collect(Runnable onDone) {
        FenreZoLogDao.saveScopedOperate("考官收卷", exam);
        DialogUtils2.INSTANCE.showRogerDialog("考官正在收卷，请将试卷展示在摄像头前，完成后点击确定", onDone);
    }
}
