/*
 * Persists a per-video, per-user JSON map in VideoPrefs and reads it back as an ExamVideoUpload,
 * and separately records an image path against an exam file through FenreZoDao2. Load, save and
 * clear all build their key with subparamsKey, so the session user must be the same when writing
 * and reading.
 */
package app.exam.video;

import app.exam.support.VideoPrefs;
import v7.ExamVideoUpload;
import com.google.gson.reflect.TypeToken;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FenreZoDao2;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExamSubparamsStore {
    public static final int VERSION = 5;
    /**
     * For video "abc" and user id "42" the key is "vid_abc_uid42_subparams".
     */
    public static String subparamsKey(String videoId) {
        return "vid_" + videoId + "_uid" + UserSession.getInstance().getUserId() + "_subparams";
    }

    public static ExamVideoUpload loadSubparams(String videoId) {
        if(videoId == null) return null;
        String key = subparamsKey(videoId);
        String json = VideoPrefs.getString2(key);
        Type type = new TypeToken<ExamVideoUpload>(){}.getType();
        return (ExamVideoUpload) JsonUtilsKt.INSTANCE.fromJson(json, type);
    }

    public static void clearSubparams(String videoId) {
        if(videoId == null) return;
        String key = subparamsKey(videoId);
        VideoPrefs.removeValue(key);
    }

    public static void saveSubparams(String videoId, Map<String, Object> model) {
        if(videoId == null) return;
        String key = subparamsKey(videoId);
        String json = JsonUtilsKt.INSTANCE.toJsonOrNull(model);
        // JSON shorter than 10 characters, such as "{}", is not written, so any earlier value
        // under the key stays in place.
        if(json != null && json.length() >= 10){
            VideoPrefs.putValue(key, json);
        }
    }


    public static void addExamFile(FenreZoConfig obj, String imgPath, String userId) {
        String fileName = obj.getFileName();
        if(StringUtils.isBlank(fileName)) {
            // Falls back to getFile when the file name is blank; if both are blank nothing is
            // updated.
            fileName = obj.getFile();
        }
        if(!StringUtils.isBlank(fileName)) {
            boolean mode = obj.getExamMode().intValue() == 1;
            FenreZoDao2.updateRecordPhoto(fileName, imgPath, userId, mode);
        }
    }
}
