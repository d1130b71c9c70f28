/*
 * Sends a user's exam answers to the server and uploads saved answer results, reporting each
 * outcome to a CopyErrorListener as a Boolean. submitAnswers checks the session and config, picks
 * the demo or normal answer-ID list, and posts it with a SubmitRetryCallback. That callback calls
 * submitAnswers again with retryCount + 1 until MAX_RETRY_COUNT. submitDelayed waits on the main
 * thread, then restoreAnswers copies the ID lists from a cached JSON config into the live config
 * before submitting. uploadResults turns questions saved in QuestionDao into ExamPaper entries,
 * and postPaperResults sends them, retrying the same way.
 */
package app.exam.question;

import android.os.Handler;
import android.os.Looper;

import app.exam.task.ExamTaskListener;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.log2.QuestStatusStore;
import app.util.JsonUtilsKt;
import app.fenrezo.db.QuestionDao;

import app.callback.CopyErrorListener;

import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import exam.ExamPaper;
import exam.QuestionItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * 考试答案与答卷结果提交
 * <p>
 * 提供三类核心操作：
 * <ul>
 *   <li><b>答案参数</b> {@link #submitAnswersOnce}/{@link #submitAnswers} — 校验当前答题数据并提交，取回考题</li>
 *   <li><b>延迟恢复</b> {@link #submitDelayed} — 随机延迟后从缓存恢复答案数据</li>
 *   <li><b>答卷结果</b> {@link #uploadResults} — 从本地库读取答案，提交试卷结果列表</li>
 * </ul>
 * <p>
 * 重试次数上限为 {@value #MAX_RETRY_COUNT} 次。
 */
public class ExamAnswerSync {

    /** 答案提交最大重试次数 */
    public static final int MAX_RETRY_COUNT = 5;

    // ==================== 答案提交 ====================

    /**
     * 提交答案参数（从第 0 次尝试开始）
     *
     * @param config   考试配置
     * @param listener 提交结果回调
     */
    public static void submitAnswersOnce(FenreZoConfig config,
                                         CopyErrorListener<Boolean> listener) {
        // Starting at 0 allows the first request plus up to MAX_RETRY_COUNT re-sends, six requests
        // in all.
        submitAnswers(config, 0, listener);
    }

    /**
     * 校验答题数据并提交答案参数，数据无效时回调失败
     *
     * @param config     考试配置
     * @param retryCount 当前重试次数
     * @param listener   提交结果回调
     */
    public static void submitAnswers(FenreZoConfig config, int retryCount,
                                     CopyErrorListener<Boolean> listener) {
        // With no listener nothing is sent, since every outcome is only reported through it; the
        // callback created below therefore always gets a non-null listener.
        if (listener == null) return;

        if (config == null) {
            listener.onResult(false);
            return;
        }

        // A missing or empty session user ID reports false without sending a request.
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            listener.onResult(false);
            return;
        }

        Long examId = config.getExamId();
        String esId = config.getEsId();
        // An exam ID below 1, such as 0, counts as missing; esId may be empty but not null.
        if (examId == null || examId < 1 || esId == null) {
            listener.onResult(false);
            return;
        }

        // When syncing is on (value 1), questions for this esId and exam are already stored, and
        // the quest is marked submitted, the call reports false instead of sending again;
        // SubmitRetryCallback sets that mark after a successful save.
        if (config.getSyncExamStatus() == 1 && QuestionDao.hasSavedQuestions(esId, examId)
                && QuestStatusStore.isQuestSubmitted(examId, esId)) {
            listener.onResult(false);
            return;
        }

        // 获取答案数据
        List<Long> simulationQuesIds = null;
        List<Long> userAnswerIds = null;
        // Demo mode (1) needs a non-empty simulation ID list and any other value a non-empty
        // user-answer list; only the chosen list is non-null, so exactly one of the two list keys
        // is added to params.
        int demo = config.getDemo();

        if (demo == 1) {
            simulationQuesIds = config.getSimulationQuesIdList();
            if (simulationQuesIds == null || simulationQuesIds.size() == 0) {
                listener.onResult(false);
                return;
            }
        } else {
            userAnswerIds = config.getUserAnswerIdList();
            if (userAnswerIds == null || userAnswerIds.size() == 0) {
                listener.onResult(false);
                return;
            }
        }

        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", config.getSchoolId());
        params.put("examId", examId);
        params.put("profId", config.getProfId());
        params.put("esId", esId);
        params.put("applyId", config.getApplyId());
        params.put("userId", userId);
        if (simulationQuesIds != null && simulationQuesIds.size() > 0) {
            params.put("simulationQuesIdList", simulationQuesIds);
        }
        if (userAnswerIds != null && userAnswerIds.size() > 0) {
            params.put("userAnswerIdList", userAnswerIds);
        }

        // The server answers with the exam's questions, which the callback saves; it retries a
        // failed request and hands the outcome to listener.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.questionListUrl(), params,
                new SubmitRetryCallback(retryCount, config, listener));
    }

    // ==================== 延迟恢复提交 ====================

    /**
     * 延迟提交答案
     * <p>
     * 随机延迟 1-5 秒后从缓存恢复答案数据并构建提交参数。
     *
     * @param config         考试配置
     * @param questionDownStr 题目下载缓存（JSON），用于恢复答案数据
     * @param listener       提交结果回调
     */
    public static void submitDelayed(final FenreZoConfig config, final String questionDownStr,
                                     final CopyErrorListener<Boolean> listener) {
        // Math.random() is in [0, 1), so the cast gives 1 to 5 seconds; for example 0.73 gives
        // 4.65 and a 4-second delay.
        int delaySec = (int) (Math.random() * 5 + 1);
        // The handler is bound to the main looper, so restoreAnswers and the submit it starts run
        // on the main thread whichever thread called this.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreAnswers(config, questionDownStr, listener);
            }
        }, delaySec * 1000L);
    }

    /**
     * 从题目下载缓存中恢复答案数据，然后提交
     *
     * @param config         考试配置
     * @param questionDownStr 题目下载缓存（JSON）
     * @param listener       提交结果回调
     */
    public static void restoreAnswers(FenreZoConfig config, String questionDownStr,
                                      CopyErrorListener<Boolean> listener) {
        // A blank cache returns without calling the listener, so the caller gets no result in this
        // case.
        if (org.apache.commons.lang3.StringUtils.isBlank(questionDownStr)) {
            return;
        }

        Type type = new TypeToken<FenreZoConfig>(){}.getType();
        FenreZoConfig downloadedConfig = (FenreZoConfig) JsonUtilsKt.INSTANCE.fromJson(questionDownStr, type);
        // Both lists in the live config are replaced, even by null or empty ones, and
        // submitAnswers then reports false for the list its mode needs; if parsing yields null the
        // config keeps its lists.
        if (downloadedConfig != null) {
            config.setSimulationQuesIdList(downloadedConfig.getSimulationQuesIdList());
            config.setUserAnswerIdList(downloadedConfig.getUserAnswerIdList());
        }

        // The restored submit starts a fresh retry sequence at 0.
        submitAnswers(config, 0, listener);
    }

    // ==================== 答卷上传 ====================

    /**
     * 构建答卷结果
     * <p>
     * 从本地数据库读取已保存的题目答案，构建 ExamPaper 列表。
     *
     * @param config   考试配置
     * @param listener 上传结果回调
     */
    public static void uploadResults(FenreZoConfig config,
                                     final CopyErrorListener<Boolean> listener) {
        // Unlike submitAnswers, a missing user ID here returns without notifying the listener.
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) {
            return;
        }

        // 从本地库读取已保存的题目答案
        List<QuestionItem> questions = QuestionDao.querySavedQuestions(config);
        // Nothing saved means nothing to upload, which counts as success.
        if (questions == null || questions.size() == 0) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }

        // 构建试卷结果列表
        ArrayList<ExamPaper> examPapers = new ArrayList<>();
        // Each saved question becomes one ExamPaper: its answer ID, question ID and three answer
        // values fill the first five fields, and the same config identifiers and user ID are
        // repeated in every entry.
        for (QuestionItem q : questions) {
            ExamPaper paper = new ExamPaper();
            paper.paperId = q.getUserAnswerId();
            paper.examId = q.getQuestionId();
            paper.examName = q.getUserQuestionAnswer();
            paper.examTitle = q.getUserQuestionAnswerText();
            paper.examType = q.getUserQuestionAnswerRandom();
            paper.examStatus = config.getSchoolId();
            paper.classId = config.getExamId();
            paper.className = config.getProfId();
            paper.startTime = config.getEsId();
            paper.endTime = config.getApplyId();
            paper.remark = userId;
            examPapers.add(paper);
        }

        postPaperResults(examPapers, 0, listener);
    }

    /**
     * 提交试卷结果列表
     */
    public static void postPaperResults(List<ExamPaper> examPapers, int retryCount,
                                        final CopyErrorListener<Boolean> listener) {
        // The whole list goes in one request under the single key paperResultList.
        Map<String, Object> paperList = new HashMap<>();
        paperList.put("paperResultList", examPapers);
        // A failed request is sent again up to MAX_RETRY_COUNT times; the server's answer decides
        // the result.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.paperResultUrl(), paperList, new ExamTaskListener() {
            @Override
            public void onResult(int code, String message, int tag) {
                // This path re-sends the same list with retryCount + 1; with MAX_RETRY_COUNT at 5,
                // a call at retryCount 5 reports false instead, so at most six requests are made.
                if (retryCount < MAX_RETRY_COUNT) {
                    postPaperResults(examPapers, retryCount + 1, listener);
                } else if (listener != null) {
                    listener.onResult(false);
                }
            }

            @Override
            public void onFailure(String result) {
                // This path gets the response body; the listener receives true only when it parses
                // into a response whose isSuccess() is true, and false when parsing yields null.
                RespDataBase<Object> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result, null);
                if (listener != null) {
                    listener.onResult(resp != null && resp.isSuccess());
                }
            }
        });
    }

    // ==================== 辅助方法 ====================

    /**
     * 构建单题答案的参数 Map
     */
    public static void buildAnswerMap(FenreZoConfig config,
                                      QuestionItem question) {
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() < 1) return;

        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", config.getSchoolId());
        params.put("examId", config.getExamId());
        params.put("profId", config.getProfId());
        params.put("esId", config.getEsId());
        params.put("applyId", config.getApplyId());
        params.put("userId", userId);

        // With a null question only the exam-level keys and the two ID lists go into the map.
        if (question != null) {
            params.put("userAnswerId", question.getUserAnswerId());
            params.put("questionId", question.getQuestionId());
            params.put("userQuestionAnswer", question.getUserQuestionAnswer());
            params.put("userQuestionAnswerText", question.getUserQuestionAnswerText());
            params.put("userQuestionAnswerRandom", question.getUserQuestionAnswerRandom());
        }

        // Unlike submitAnswers, both ID lists are put in regardless of demo mode, and either may
        // be null.
        params.put("simulationQuesIdList", config.getSimulationQuesIdList());
        params.put("userAnswerIdList", config.getUserAnswerIdList());
    }

}
