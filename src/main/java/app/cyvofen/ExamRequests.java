/*
 * Static helpers for exam HTTP requests made through HttpClientHelper. reportAccessStatus posts a
 * question access status of 2, with the current time as the remark. fetchExamDetail performs a GET
 * and, through an anonymous ExamTaskListener, parses the body into an ExamDetail. It passes that
 * detail to the caller's ExamDetailCallback only when it carries pictures, a video URL or detail
 * text. Messages are written to FenreZoLogDao with a null config.
 */
package app.cyvofen;

import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.fenrezo.model.MediaMessage;

import exam.ExamDetail;

import app.exam.task.ExamTaskListener;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.util.DateUtils2;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FenreZoLogDao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRequests {

    /**
     * Receives the parsed ExamDetail, only from inside fetchExamDetail's listener and at most once
     * per call.
     */
    public interface ExamDetailCallback {
        void onExamDetail(ExamDetail detail);
    }

    public static void reportAccessStatus(Long scheduleId, String subjectRecordId, String subjectId) {
        Map<String, Object> map = new HashMap<>();
        map.put("scheduleId", scheduleId);
        map.put("subjectRecordId", subjectRecordId);
        map.put("anPaiID", subjectId);
        map.put("questionAccessStatus", 2);
        map.put("accessRemark", DateUtils2.now());
        // With a null listener, nothing handles the response.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.questionAccessUrl(), map, null);
    }

    public static void buildLoginMap(String esId, String esName, String scheduleId, String scheduleName) {
        Map<String, Object> loginMap = new HashMap<>();
        loginMap.put("id", esId);
        loginMap.put("userName", esName);
        loginMap.put("password", scheduleId);
    }

    /**
     * A null url returns without a request. The query names the subject record and the question
     * type (param1, examName).
     */
    public static void fetchExamDetail(String url, String param1, String examName, ExamDetailCallback callback) {
        if (url == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("subjectRecordId", param1);
        // When examName is null, questType is left out of the query entirely rather than sent as
        // null.
        if (examName != null) map.put("questType", examName);
        HttpClientHelper.INSTANCE.get(url, map, new ExamTaskListener() {
            @Override
            public void onResult(int code, String result, int taskType) {
                String data = "接口请求失败：url-" + url;
                FenreZoLogDao.saveScopedOperate(data, null);
            }

            @Override
            public void onFailure(String result) {
                // The anonymous TypeToken keeps the full generic RespDataBase<ExamDetail> type, so
                // fromJsonResponse receives it rather than a raw class.
                Type type = new TypeToken<RespDataBase<ExamDetail>>(){}.getType();
                RespDataBase<ExamDetail> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result, type);
                // A null parse result or an unsuccessful response is logged together with the URL,
                // and handling stops here.
                if (resp == null || !resp.isSuccess()) {
                    FenreZoLogDao.saveScopedOperate("指令发题接口请求成功，返回失败：url-" + url, null);
                    return;
                }
                ExamDetail detail = resp.getData();
                if (detail == null) return;
                List<MediaMessage> picList = detail.getExamPic();
                String videoUrl = detail.getExamVideoUrl();
                String detailUrl = detail.getDetail();
                // Detail with nothing to show is dropped: a null picture list with an empty video
                // URL and empty detail text returns. A picture list that is non-null but empty
                // still reaches the callback.
                if (picList == null && (videoUrl == null || videoUrl.length() == 0)
                        && (detailUrl == null || detailUrl.length() == 0)) {
                    return;
                }
                // callback is not null-checked, so callers must pass one whenever content can
                // arrive.
                callback.onExamDetail(detail);
            }
        });
    }

    /**
     * logError and logWarning write the message the same way, and neither records a level.
     */
    public static void logError(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, null);
    }

    public static void logWarning(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, null);
    }
}
