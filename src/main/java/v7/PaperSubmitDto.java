/*
 * Holds the exam paper URLs, a subject record id and a URL prefix as plain strings. The class is
 * Serializable, so it can be serialized along with the ExamVideoUpload that stores it.
 */
package v7;

import java.io.Serializable;

public class PaperSubmitDto implements Serializable {
    /**
     * All three fields start as null, and the setters store values without checking them.
     */
    private String examPaperUrls;
    private String subjectRecordId;
    private String urlPrefix;

    public PaperSubmitDto() {
    }

    public String getExamPaperUrls() {
        return this.examPaperUrls;
    }

    public String getSubjectRecordId() {
        return this.subjectRecordId;
    }

    public String getUrlPrefix() {
        return this.urlPrefix;
    }

    public void setExamPaperUrls(String examPaperUrls) {
        this.examPaperUrls = examPaperUrls;
    }

    public void setSubjectRecordId(String subjectRecordId) {
        this.subjectRecordId = subjectRecordId;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }
}
