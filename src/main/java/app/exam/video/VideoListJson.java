/*
 * Serializes the exam data rows FenreZoDataDao returns for a video id into a JSON array string,
 * answering "[]" when there are none.
 */
package app.exam.video;

import cn.seltenix.fenrezo.model.ExamVideoRecord2;

import app.fenrezo.db.FenreZoDataDao;

import app.util.JsonUtilsKt;

import java.util.List;

public class VideoListJson {
    public static String toJson(String videoId) {
        List<ExamVideoRecord2> list = FenreZoDataDao.queryExamData(videoId);
        if(list == null || list.size() == 0) {
            return "[]";
        }
        return JsonUtilsKt.INSTANCE.toJsonOrNull(list);
    }
}
