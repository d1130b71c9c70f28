/*
 * Handles the result of the mode-2 early-end check. An allowed result opens a two-button
 * confirmation that forwards to the stored StopExamCallback, while a refused result or onDone
 * shows a refusal message.
 */
package fenrezo.dialog;

import app.exam.support.ExamSessionHelper;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

/**
 * 功能：结束考试确认流程中的检查结果回调
 * 适用场景：结束考试前的检查结果处理
 */
public class StopCheckCallback implements ExamSessionHelper.ExamCompletionCallback {
    /** 停止考试回调接口 */
    public final ExamDialogs.StopExamCallback stopCallback;

    /**
     * 功能：处理检查结果回调
     * @param ok 是否允许提前结束：允许时弹出提前结束确认框，否则提示不允许提前结束
     */
    @Override
    public void onUpdate(boolean ok) {
        if (ok) {
            // Only the dialog's second runnable stops the exam, through acceptStopCallback.
            DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "考试时间尚未结束，是否提前结束？", "取消", "确定", null, () -> acceptStopCallback(stopCallback));
        } else {
            DialogUtils2.INSTANCE.showSimpleDialog("考试时间尚未结束，不允许提前结束");
        }
    }

    /**
     * 功能：构造方法
     * @param cancelDefault 停止考试回调
     */
    public StopCheckCallback(ExamDialogs.StopExamCallback cancelDefault) {
        this.stopCallback = cancelDefault;
    }

    /**
     * 功能：确认结束考试，调用停止回调
     * @param callback 停止考试回调
     */
    private static void acceptStopCallback(ExamDialogs.StopExamCallback callback) {
        // A null stopCallback makes confirming a no-op.
        if (callback != null) {
            callback.onStopAccepted();
        }
    }

    /**
     * 功能：提示不允许提前结束
     */
    @Override
    public void onDone() {
        // onDone is handled like a refusal, with the same message.
        DialogUtils2.INSTANCE.showSimpleDialog("考试时间尚未结束，不允许提前结束");
    }
}
