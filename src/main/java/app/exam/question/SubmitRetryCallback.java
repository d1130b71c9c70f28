/*
 * Handles the server's reply to one answer submission from ExamAnswerSync.submitAnswers by saving
 * the returned questions or sending the submission again. Each instance holds the attempt number,
 * config and listener of one request. A retry calls submitAnswers with retryCount + 1, which
 * builds a new instance, until retryCount reaches MAX_RETRY_COUNT and false is reported.
 */
package app.exam.question;

import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.exam.task.ExamTaskListener;
import app.log2.QuestStatusStore;
import app.util.JsonUtilsKt;
import app.fenrezo.db.QuestionDao;

import app.callback.CopyErrorListener;

import exam.QuestionItem;
import exam.QuestionList;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/** 提交失败重试回调 */
public class SubmitRetryCallback implements ExamTaskListener {

    /**
     * Attempt number of the request this instance handles, 0 for the first.
     */
    public final int retryCount;
    public final FenreZoConfig config;
    public final CopyErrorListener callback;

    public SubmitRetryCallback(int retryCount, FenreZoConfig config, CopyErrorListener callback) {
        this.retryCount = retryCount;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onResult(int d, String em, int s) {
        // This path ignores its arguments and always retries, or reports false at retryCount 5.
        if (retryCount < ExamAnswerSync.MAX_RETRY_COUNT) {
            ExamAnswerSync.submitAnswers(config, retryCount + 1, callback);
        } else {
            callback.onResult(false);
        }
    }

    @Override
    public void onFailure(String bodyString) {
        // 检查是否包含题目数据
        Type type = new TypeToken<RespDataBase<QuestionList>>(){}.getType();
        // An unparseable body, missing data or an empty question list all fall to the same retry
        // rule below.
        RespDataBase<QuestionList> respData = JsonUtilsKt.INSTANCE.fromJsonResponse(bodyString, type);

        if (respData != null && respData.getData() != null) {
            List<QuestionItem> questions = respData.getData().getList();
            if (questions != null && questions.size() != 0) {
                // The save runs first, and the submitted mark is set only when it succeeded and
                // syncing is 1; the listener gets the save result, with no retry even when it is
                // false.
                boolean processed = QuestionDao.saveQuestions(config, questions);
                Integer syncStatus = config.getSyncExamStatus();
                boolean shouldStore = processed && syncStatus == 1;
                if (shouldStore) {
                    QuestStatusStore.markQuestSubmitted(config.getExamId(), config.getEsId());
                }
                callback.onResult(processed);
                return;
            }
            if (retryCount < ExamAnswerSync.MAX_RETRY_COUNT) {
                ExamAnswerSync.submitAnswers(config, retryCount + 1, callback);
            } else {
                callback.onResult(false);
            }
        } else if (retryCount < ExamAnswerSync.MAX_RETRY_COUNT) {
            ExamAnswerSync.submitAnswers(config, retryCount + 1, callback);
        } else {
            callback.onResult(false);
        }
    }
}
