/*
 * Static wrappers around FenreZoLogDao that pass its boolean result back to the caller.
 */
package app.fenrezo.db;

import cn.seltenix.fenrezo.model.exam.ExamInfo;

/**
 * Operation-log entries of the question screens, written through FenreZoLogDao.
 */
public class ExamOperateLogStore {

    public static boolean saveScopedOperateLog(String info, ExamInfo exam) {
        return FenreZoLogDao.saveScopedOperate(info, exam);
    }

    public static boolean saveExamOperateLog(String info, ExamInfo exam) {
        return FenreZoLogDao.saveExamOperate(info, exam);
    }
}
