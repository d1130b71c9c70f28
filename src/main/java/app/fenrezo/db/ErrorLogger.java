/*
 * Thin static wrappers that map log levels onto FenreZoLogDao calls; logError and error write the
 * same scoped entry.
 */
package app.fenrezo.db;

import cn.seltenix.fenrezo.model.exam.ExamInfo;

/**
 * Writes exam messages to the operation log (yks_video_exam_log2023) through FenreZoLogDao, at the
 * levels the uploaders use: info is an exam entry, warn a public (invigilator-visible) entry, error
 * and logError a scoped entry.
 */
public class ErrorLogger {

    public static void logError(String msg, ExamInfo exam) {
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }

    public static void info(String msg, ExamInfo exam) {
        FenreZoLogDao.saveExamOperate(msg, exam);
    }

    public static void warn(String msg, ExamInfo exam) {
        FenreZoLogDao.savePublicScopedOperate(msg, exam);
    }

    public static void error(String msg, ExamInfo exam) {
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }
}
