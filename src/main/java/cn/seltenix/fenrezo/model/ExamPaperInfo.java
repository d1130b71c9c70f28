/*
 * Serializable pairing of a video code with an exam paper state and URL, read and replaced through
 * plain getters and setters.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class ExamPaperInfo implements Serializable {
    private String videoCode;
    /**
     * Starts at 2 rather than null, while videoCode and examPaperUrl start null.
     */
    private Integer examPaperState = 2;
    private String examPaperUrl;

    public Integer getExamPaperState() {
        return examPaperState;
    }

    public String getExamPaperUrl() {
        return examPaperUrl;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setExamPaperState(Integer examPaperState) {
        this.examPaperState = examPaperState;
    }

    public void setExamPaperUrl(String examPaperUrl) {
        this.examPaperUrl = examPaperUrl;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }
}
