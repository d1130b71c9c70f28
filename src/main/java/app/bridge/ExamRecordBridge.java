/*
 * Bridge handlers for exam records. addLog and uploadRecord parse JSON and write it to local log
 * tables. queryRecordExitErrorMsg looks up a stored record text by id and shows it until the user
 * acknowledges it. A failure returns "0", except in uploadRecord, which returns an empty string on
 * bad input.
 */
package app.bridge;

import app.cyvofen.ExamSyncManager;
import app.exam.support.ExamRecordPrefs;
import app.util.JsonUtilsKt;
import app.fenrezo.db.OperateLogDao;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.AppLogRecord;
import cn.seltenix.fenrezo.model.ExamResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ExamRecordBridge {


    /**
     * Requires a parsed ExamResult with a non-empty msg. That msg is stored together with the
     * whole result and its demo flag.
     */
    public static String addLog(String msg){
        Type type = new TypeToken<ExamResult>(){}.getType();
        ExamResult examResult = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (examResult != null && examResult.getMsg() != null && examResult.getMsg().length() != 0) {
            OperateLogDao.insertWithExam(examResult.getMsg(),examResult,examResult.isDemoExam());
            return "1";
        } else {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
    }
    /**
     * The id comes from bridgeParam when params is null, and otherwise only from the params JSON.
     * Unparsable JSON leaves it null and gives "0"; it does not fall back to bridgeParam.
     */
    public static String queryRecordExitErrorMsg(Map<String, Object> bridgeParam,String params){
        Object idStrObj = null;
        if (params == null) {
             idStrObj = bridgeParam.get("idStr");
        }
        else {
            Type type = new TypeToken<Map<String,Object>>(){}.getType();
            Map<String,Object> paramsMap = JsonUtilsKt.INSTANCE.fromJson(params, type);
            if (paramsMap!=null) {
                idStrObj = paramsMap.get("idStr");
            }
        }
        if (idStrObj == null) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        // toString() lets non-string JSON values through as ids.
        String idStr = idStrObj.toString();
        if (idStr.length() == 0) {
            DialogUtils2.INSTANCE.showSimpleDialog("参数不正确");
            return "0";
        }
        String scoreJson = ExamRecordPrefs.getRecord(idStr);
        // A stored value of one character or less is treated as nothing to show. In every case
        // that reaches this point the method returns "1".
        if(scoreJson !=null && scoreJson.length() > 1){
            DialogUtils2.INSTANCE.showRogerDialog(scoreJson, new Runnable() {
                @Override
                public void run() {
                    // The record is removed only when the dialog's runnable runs, so it stays
                    // stored until then.
                    ExamRecordPrefs.removeRecord(idStr);
                }
            });
        }
        return "1";
    }

    /**
     * After saving the record, a sync of type-1 student logs is started.
     */
    public static String uploadRecord(String msg) {
        Type type = new TypeToken<AppLogRecord>(){}.getType();
        AppLogRecord logRecord = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (logRecord == null) {
            return "";
        } else {
            FenreZoLogDao.saveOperateLog(logRecord);
            ExamSyncManager.syncStuLogsType1();
            return "1";
        }
    }
}
