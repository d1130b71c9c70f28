/*
 * Holds one upload record for an exam question: a schedule id, a question id, a file check result,
 * a photo attachment and a remark. Every field is a nullable wrapper or string that stays null
 * until it is assigned.
 */
package v7;

public class ExamUploadRecord {

    /**
     * The fields are public and also have getters and setters, so callers may use either. The
     * no-argument constructor sets nothing, so each value reads as null until it is assigned.
     */
    public Long scheduleId;

    public Long questionId;

    public Integer fileCheckResult;

    public String photoAttachment;

    public String remark;

    public ExamUploadRecord() {
    }

    public Long getScheduleId() {
        return this.scheduleId;
    }

    public Long getQuestionId() {
        return this.questionId;
    }

    public String getPhotoAttachment() {
        return this.photoAttachment;
    }

    public Integer getFileCheckResult() {
        return this.fileCheckResult;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public void setPhotoAttachment(String photoAttachment) {
        this.photoAttachment = photoAttachment;
    }

    public void setFileCheckResult(Integer fileCheckResult) {
        this.fileCheckResult = fileCheckResult;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
