/*
 * Adds a read-only msg to the ExamInfo fields. With no setter or constructor here, msg stays null
 * unless set reflectively, e.g. by a JSON parser.
 */
package cn.seltenix.fenrezo.model;

import cn.seltenix.fenrezo.model.exam.ExamInfo;

/**
 * A log line the exam page asks to keep, with the exam it belongs to.
 */
public class ExamResult extends ExamInfo {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
