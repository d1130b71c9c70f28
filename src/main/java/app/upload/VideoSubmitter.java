/*
 * Builds the submit request from the upload config's parameter map and adds the processed video
 * url when the record has one. It then posts the request to the exam submit endpoint. The outcome
 * goes to the Callback set by setCallback: a request failure and a refused response both call
 * onSubmitFailed, and a successful response calls onSubmitSuccess, each with the same parameter
 * map.
 */
package app.upload;

import java.util.Map;

import app.exam.task.ExamTaskListener;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.util.JsonUtilsKt;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import v7.ExamVideoUpload;

/**
 * Submits an uploaded exam video to the exam server (ApiEndpoints.ExamPaths.submitExamUrl): the
 * upload's submit parameters plus the video's url(s), and tells the callback how it went.
 */
public class VideoSubmitter {

    public interface Callback {
        void onSubmitSuccess(Map<String, Object> paramMap);

        void onSubmitFailed(RespDataBase<Object> resp, Map<String, Object> paramMap, String vid);
    }

    /**
     * Read when the response arrives, so it may be set after submit; while it is null, results are
     * dropped.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void submit(ExamVideoRecord2 record, ExamVideoUpload config) {
        final Map<String, Object> paramMap = config.toSubmitParamMap();
        String videoUrl = record.getVideoUrl();
        // A null or empty record url leaves whatever videoUrl the config's map already held.
        if (videoUrl != null && videoUrl.length() > 0) {
            paramMap.put("videoUrl", app.exam.support.StringUtils.joinWithoutShowPaper(videoUrl));
        }
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.submitExamUrl, paramMap, new ExamTaskListener() {
            // The request itself failed (network or HTTP error).
            @Override
            public void onResult(int taskId, String message, int resultCode) {
                if (callback != null) {
                    // There is no response object here, so resp is null and the error message
                    // fills the third argument.
                    callback.onSubmitFailed(null, paramMap, message);
                }
            }

            // The response body arrives here.
            @Override
            public void onFailure(String body) {
                // The body is parsed even when no callback is set; a null result is treated as
                // failure below.
                RespDataBase<Object> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(body, null);
                if (callback == null) {
                    return;
                }
                // Only a response whose isSuccess is true counts as success; a failure passes the
                // raw body along.
                if (resp != null && resp.isSuccess()) {
                    callback.onSubmitSuccess(paramMap);
                } else {
                    callback.onSubmitFailed(resp, paramMap, body);
                }
            }
        });
    }
}
