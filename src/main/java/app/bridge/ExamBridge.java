/*
 * Validates the JSON that starts an exam question submission, parses it into a FenreZoConfig and
 * hands it to ExamAnswerSync.submitAnswers with an ExamCallback. The callback closes the progress
 * dialog that questionRecord opened. On success it adjusts the shared config object and passes it
 * to the web view on the main thread. On failure it logs the event and shows the config's own
 * error tip. The string that questionRecord returns only reports whether validation passed and the
 * submission call was made. It does not report the outcome of the submission.
 */
package app.bridge;

import app.exam.question.ExamAnswerSync;
import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FenreZoLogDao;
import app.webbridge.VideoEventCallback;
import app.webview.WebBridgeView;
import app.callback.CopyErrorListener;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.ExamInfo;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ExamBridge {

    /**
     * Receives the Boolean result of the answer submission. It keeps the config it was built with,
     * so the changes made in onResult are the ones the web view receives.
     */
    public static class ExamCallback implements CopyErrorListener<Boolean> {
        FenreZoConfig examConfig;
        VideoEventCallback callback;

        public ExamCallback(FenreZoConfig examConfig, VideoEventCallback callback) {
            this.examConfig = examConfig;
            this.callback = callback;
        }

        /**
         * Reads owner.examConfig when run() executes, not when the runnable is built. This means
         * it sees the three setters applied just before it was posted.
         */
        class ExamCallbackRunnable implements Runnable {
            ExamCallback owner;

            public ExamCallbackRunnable(ExamCallback owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                if (owner.callback == null) {
                    return;
                }
                ((WebBridgeView) owner.callback).onExamInfo(owner.examConfig);
            }
        }
        /**
         * A null result is handled exactly like false: the failure is logged and the error tip is
         * shown.
         */
        @Override
        public void onResult(Boolean value) {
            // The progress dialog is dismissed on both branches, matching the showProgress call in
            // questionRecord.
            DialogUtils2.INSTANCE.dismissProgress();
            if (value != null && value) {
                // These three settings change the config in place before the web view sees it.
                examConfig.setOnlineExamQuestionTypes(2);
                examConfig.setTrtc(false);
                examConfig.setOneByOne(false);
                // Only a WebBridgeView callback is notified. Any other callback type, or null,
                // gets no result.
                if (callback instanceof WebBridgeView) {
                    AppContextHelper.INSTANCE.runOnMainThread(new ExamCallbackRunnable(this));
                }
            } else {
                FenreZoLogDao.saveScopedOperate("客观题请求失败", examConfig);
                DialogUtils2.INSTANCE.showSimpleDialog(examConfig.getTipWebExamReqError());
            }

        }
    }


    /**
     * Returns "0" when the JSON cannot be parsed or when the id is null or empty. Otherwise it
     * opens a progress dialog, starts the submission and returns "1".
     */
    public static String  questionRecord(String msg, VideoEventCallback callback) {
        Type type = new TypeToken<FenreZoConfig>(){}.getType();
        FenreZoConfig examConfig = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (examConfig == null || examConfig.getId() ==null || examConfig.getId().length() == 0) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            // examConfig may be null here, and the raw message is logged so the bad input can be
            // traced.
            FenreZoLogDao.saveScopedOperate("调用录制参数异常:" + msg, examConfig);
            return "0";
        } else {
            DialogUtils2.INSTANCE.showProgress();
            ExamAnswerSync.submitAnswers(examConfig,0, new ExamCallback(examConfig, callback));
            return "1";
        }
    }

    /**
     * Writes msg to the scoped operate log, tagged with the given exam info.
     */
    public static void logError(String msg,ExamInfo examConfig) {
        FenreZoLogDao.saveScopedOperate(msg, examConfig);
    }
    public static void logFailure(String msg,ExamInfo examConfig) {
        FenreZoLogDao.saveScopedOperate(msg, examConfig);
    }
}
