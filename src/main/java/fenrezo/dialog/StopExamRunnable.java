/*
 * Holds the arguments of ExamDialogs.confirmStopExam so the stop confirmation can run either at
 * once or later, after a break-request check.
 */
package fenrezo.dialog;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * 功能：封装结束考试执行逻辑的Runnable
 * 适用场景：结束考试通用Runnable
 */
public final class StopExamRunnable implements Runnable {
    public final boolean forceStop;
    public final FenreZoConfig exam;
    public final ExamDialogs.StopExamCallback callback;

    public StopExamRunnable(boolean forceStop, FenreZoConfig exam, ExamDialogs.StopExamCallback callback) {
        this.forceStop = forceStop;
        this.exam = exam;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // forceStop is passed as confirmStopExam's isLocalStopOnly.
        ExamDialogs.confirmStopExam(forceStop, exam, callback);
    }
}
