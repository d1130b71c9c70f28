/*
 * Bridge handlers for locally stored exam videos. They route a delete request through a yks link,
 * list videos by id prefix or by id, delete single files, delete by schedule or by cached id, and
 * verify temp files. Input arrives as a map of loosely typed values that are converted with
 * toString. Bad input shows a simple dialog in several handlers. It returns "0", or an empty
 * string for the handlers that normally return JSON.
 */
package app.bridge;

import android.text.TextUtils;

import app.check.UrlRouter;
import app.exam.video.ExamVideoFiles;
import app.exam.video.VideoFileChecker;
import app.exam.video.VideoListJson;
import app.util.StringUtils;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

import java.util.Map;

public class LocalVideoBridge {
    public static String deleteUploadSuccessVideo(Map<String, Object> params) {
        // Both values are cast to String, so non-string map values would fail the cast.
        String schoolId = (String) params.get("schoolId");
        if (TextUtils.isEmpty(schoolId)) {
            return "0";
        }
        String profCode  = (String) params.get("profId");

        String url;
        if (!TextUtils.isEmpty(schoolId)) {
            url = "yks://deleteUploadSuccessVideo?type="+"1&schoolId=" + schoolId;
        }else{
            url = "yks://deleteUploadSuccessVideo?type="+"1";
        }
        if(!TextUtils.isEmpty(profCode)){
            url = url + "&profId=" + profCode;
        }
        UrlRouter.playVideoLink(url);
        return "1";
    }

    /**
     * Returns the JSON from VideoListJson for a non-empty prefix, and otherwise an empty string
     * after showing a dialog.
     */
    public static String orgVideoList(Map<String, Object> params) {
        Object prefixObj = params.get("idPrefix");
        String idPrefix = null;
        if (prefixObj != null) {
            idPrefix = prefixObj.toString();
        }
        if (idPrefix == null || idPrefix.length() == 0) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "";
        } else {
            String listJson = VideoListJson.toJson(idPrefix);
            return listJson;
        }
    }

    /**
     * Only url is required. A missing id or videoCode is passed to the delete as null.
     */
    public static String removeLocalFile(Map<String, Object> params) {
        Object url = params.get("url");
        if (url == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        Object idStr = params.get("id");
        Object videoCode = params.get("videoCode");
        boolean success = ExamVideoFiles.deleteVideoFile(idStr != null ? idStr.toString() : null, videoCode != null ? String.valueOf(videoCode) : null, url.toString());
        return success ? "1" : "0";
    }

    /**
     * Returns "1" whenever a scheduleId is given, even if nothing was deleted. A log entry is
     * written only when at least one file was removed.
     */
    public static String removeSimulationVideo(Map<String, Object> params) {
        Object scheduleIdObj = params.get("scheduleId");
        if (scheduleIdObj == null) {
            return "0";
        }
        String scheduleId = scheduleIdObj.toString();
        int deletedCount = ExamVideoFiles.deleteVideoFilesForKey(scheduleId);
        if (deletedCount > 0) {
            FenreZoLogDao.saveScopedOperate("按日程[" + scheduleId + "]删除模拟考本地文件" + deletedCount, null);
        }
        return "1";
    }

    /**
     * Requires a non-empty id. videoCode is optional and is trimmed before use.
     */
    public static String videoListClean(Map<String, Object> params) {
        Object idObj = params.get("id");
        if (idObj == null || idObj.toString().length() == 0) {
            return "0";
        }
        String id = idObj.toString();
        String videoCode = null;
        Object videoCodeObj = params.get("videoCode");
        if (videoCodeObj != null) {
            videoCode = videoCodeObj.toString().trim();
        }
        ExamVideoFiles.deleteCachedFiles(id, videoCode);
        return "1";
    }

    /**
     * Rejects ids shorter than three characters. A maxCount that is missing, unparsable or below 1
     * falls back to 99 for the slave role and 3 otherwise. For example, maxCount "0" becomes 3 for
     * a non-slave user.
     */
    public static String videoLocalList(Map<String, Object> params) {
        Object idObj = params.get("id");
        Object maxCountObj = params.get("maxCount");

        if (idObj == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "";
        }
        String id = idObj.toString();
        if (id.length() < 3) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "";
        }
        Integer maxCount = StringUtils.toInteger(maxCountObj);
        if (maxCount == null || maxCount < 1) {
            if (UserSession.getInstance().isSlaveRole()) {
                maxCount = 99;
            } else {
                maxCount = 3;
            }
        }
        String jsonStr = ExamVideoFiles.loadVideoFilesJson(id,maxCount);
        return jsonStr;

    }

    /**
     * Returns "2" rather than "0" when verification fails. Missing values reach the checker as
     * null.
     */
    public static String videoValid(Map<String, Object> params) {
        Object idStr = params.get("idStr");
        Object videoCode = params.get("videoCode");
        boolean success = VideoFileChecker.verifyTmpFiles(idStr != null ? idStr.toString() : null, videoCode != null ? videoCode.toString() : null);
        return success ? "1" : "2";
    }

    public static void logMessage(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, null);
    }
}
