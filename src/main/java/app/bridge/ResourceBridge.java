/*
 * Bridge handlers that start an exam question download, or that query or update its download
 * status. Each one reads the "params" entry, parses it into a DownloadStatus, and requires a
 * non-blank type and url. Valid input is forwarded to ExamPreloader. Invalid input shows a simple
 * dialog and returns "0".
 */
package app.bridge;

import app.util.JsonUtilsKt;
import app.util.StringUtils;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.DownloadStatus;

import app.exam.preload.ExamPreloader;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class ResourceBridge {

    /**
     * Returns whatever string ExamPreloader.updateStatus gives for the type and url, without
     * translating it.
     */
    public static String clearExamQuestionsDownloadStatus(Map<String, Object> params) {
        Object paramsObj = params.get("params");
        if (paramsObj == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        Type type = new TypeToken<DownloadStatus>(){}.getType();
        String paramsStr = paramsObj.toString();
        DownloadStatus downloadStatus = JsonUtilsKt.INSTANCE.fromJson(paramsStr, type);
        if (downloadStatus == null || StringUtils.isBlank(downloadStatus.getType())|| StringUtils.isBlank(downloadStatus.getUrl())) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        } else {
            String result = ExamPreloader.updateStatus(downloadStatus.getType(), downloadStatus.getUrl());
            return result;
        }

    }

    /**
     * An empty params string returns "0" without showing a dialog, unlike the other failures in
     * this method. The JSON still goes through the same type and url checks.
     */
    public static String downloadExamQuestions(Map<String, Object> params) {
        Object paramsObj = params.get("params");
        if (paramsObj == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        String paramsStr = paramsObj.toString();
        if (paramsStr.length() == 0) {
            return "0";
        }
        Type type = new TypeToken<DownloadStatus>(){}.getType();
        DownloadStatus downloadStatus = JsonUtilsKt.INSTANCE.fromJson(paramsStr, type);
        if (downloadStatus == null || StringUtils.isBlank(downloadStatus.getType())|| StringUtils.isBlank(downloadStatus.getUrl())) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        // Each call creates a new ExamPreloader, so any state the preloader holds is not shared
        // between calls. Returning "1" only means preload() was called.
        ExamPreloader preloader = new ExamPreloader();
        preloader.preload(downloadStatus);
        return "1";
    }

    /**
     * Has the same validation as the other two methods, and passes through
     * ExamPreloader.queryStatus's result string unchanged.
     */
    public static String queryExamQuestionsDownloadStatus(Map<String, Object> params) {
        Object paramsObj = params.get("params");
        if (paramsObj == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        Type type = new TypeToken<DownloadStatus>(){}.getType();
        String paramsStr = paramsObj.toString();
        DownloadStatus downloadStatus = JsonUtilsKt.INSTANCE.fromJson(paramsStr, type);
        if (downloadStatus == null || StringUtils.isBlank(downloadStatus.getType())|| StringUtils.isBlank(downloadStatus.getUrl())) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        } else {
            String result = ExamPreloader.queryStatus(downloadStatus.getType(), downloadStatus.getUrl());
            return result;
        }
    }
}
