/*
 * Two bridge entry points parse JSON into ExamPaperInfo and update one column of the stored paper
 * row, keyed by videoCode. Each returns "1" when the DAO reports success and "0" when parsing
 * fails, the videoCode is blank, or the update fails.
 */
package app.bridge;

import app.util.JsonUtilsKt;
import app.util.StringUtils;
import app.fenrezo.db.FenreZoDao2;
import cn.seltenix.fenrezo.model.ExamPaperInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ExamPaperBridge {

    /**
     * A missing state in the JSON defaults to 2. For example, {"videoCode":"v1"} updates v1 with
     * state 2.
     */
    public static String updateFenreZoPaperState(String msg) {
        Type type = new TypeToken<ExamPaperInfo>(){}.getType();
        ExamPaperInfo examPaperInfo = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (examPaperInfo == null || StringUtils.isBlank(examPaperInfo.getVideoCode()) ) {
            return "0";
        } else {
            Integer state = examPaperInfo.getExamPaperState();
            if (state == null) {
                state = 2;
            }
            boolean success = FenreZoDao2.updateExamPaperState(examPaperInfo.getVideoCode(), state);
            if (success) {
                return "1";
            } else {
                return "0";
            }
        }
    }

    /**
     * The url is passed through as parsed, so a missing examPaperUrl reaches the DAO as null.
     */
    public static String updateFenreZoPaperUrl(String msg) {
        Type type = new TypeToken<ExamPaperInfo>(){}.getType();
        ExamPaperInfo examPaperInfo = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (examPaperInfo == null || StringUtils.isBlank(examPaperInfo.getVideoCode()) ) {
            return "0";
        } else {
            String url = examPaperInfo.getExamPaperUrl();
            boolean success = FenreZoDao2.updateExamPaperUrl(examPaperInfo.getVideoCode(), url);
            if (success) {
                return "1";
            } else {
                return "0";
            }
        }
    }
}
