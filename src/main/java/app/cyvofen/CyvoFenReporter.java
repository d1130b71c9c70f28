/*
 * Turns exam log text into stored or batched records. reportContents saves each string through
 * FenreZoLogDao and then starts ExamSyncManager's student-log sync. buildAndReportLogs wraps each
 * string in an AppLog filled from a FenreZoConfig and hands the batch to sendLogsThrottled.
 * sendLogsThrottled accepts at most one batch per 3000 ms, using the shared static lastSendTime.
 */
package app.cyvofen;

import android.app.Activity;

import examrecord.ExamRecordActivity;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.util.AppContextHelper;
import app.fenrezo.db.FenreZoLogDao;

import applog.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyvoFenReporter {

    /**
     * Epoch milliseconds of the last batch accepted by sendLogsThrottled; the starting value of 0
     * lets the first batch through.
     */
    public static long lastSendTime = 0;

    public static void logEntryNoOp(String type, FenreZoConfig conf) {
    }

    public static void reportContents(List<String> list, FenreZoConfig conf) {
        for (String item : list) {
            FenreZoLogDao.savePublicScopedOperate(item, conf);
        }
        // Runs after every item is saved, so the sync can see them; syncStuLogsType1 first
        // attempts the type 2 sync.
        ExamSyncManager.syncStuLogsType1();
    }

    public static void buildAndReportLogs(int logType, List<String> contents, FenreZoConfig conf) {
        if (conf == null || contents == null || contents.size() == 0) return;

        // Stays 0 unless the foreground activity is an ExamRecordActivity, whose recorded time is
        // then stamped on every log in the batch.
        Long recordCount = 0L;
        Activity current = AppContextHelper.instance.getCurrentActivity();
        if (current instanceof ExamRecordActivity) {
            recordCount = ((ExamRecordActivity) current).getRecordedTime();
        }
        // One timestamp is taken for the whole batch, so all logs share the same record time.
        Long now = System.currentTimeMillis();
        int machPos = (UserSession.getInstance().isSlaveRole()) ? 2 : 1;
        List<AppLog> logs = new ArrayList<>();
        for (String content : contents) {
            AppLog log = new AppLog();
            log.setLabel("前端");
            log.setSchoolId(conf.getSchoolId());
            log.setSchoolName(conf.getSchoolName());
            log.setExamId(conf.getExamId());
            log.setExamName(conf.getExamName());
            log.setSiteId(conf.getSiteId());
            log.setSiteName(conf.getSiteName());
            log.setProfId(conf.getProfId());
            log.setProfName(conf.getProfName());
            log.setContent(content);
            log.setCategory(logType);
            // Demo exams are written as type 3, all others as type 4.
            log.setType((conf.isDemoExam()) ? 3 : 4);
            log.setMachinePosition(machPos);
            log.setRecordTime(now);
            log.setScheduleId(conf.getScheduleId());
            log.setEsId(conf.getEsId());
            log.setEsName(conf.getEsName());
            log.setUserId("" + UserSession.getInstance().getUserId());
            log.setSecond(recordCount);
            logs.add(log);
        }
        sendLogsThrottled(logs);
    }

    public static void sendLogsThrottled(List<AppLog> logs) {
        long now = System.currentTimeMillis();
        // A batch that arrives within 3000 ms of the last accepted one is dropped, not queued.
        // With the last batch at 10,000 and now at 12,500 the gap is 2,500, so it returns; at
        // 13,000 it passes.
        if (now - lastSendTime < 3000) {
            return;
        }
        lastSendTime = now;
        Map<String, Object> map = new HashMap<>();
        map.put("stuLogList", logs);
    }

}
