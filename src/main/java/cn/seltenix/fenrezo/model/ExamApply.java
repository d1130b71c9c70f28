/*
 * Holds one exam application record as a Serializable bean with private fields and a getter and
 * setter for each, doing no validation or conversion.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * Every field is a String, Long, Integer or Boolean, all of which are Serializable, so an instance
 * can be written with Java serialization as a whole.
 */
public class ExamApply implements Serializable {

    private String applyId;
    private String userId;
    private Long examId;
    /**
     * Boxed, so it is null when unset; unboxing it, as in an int comparison, throws
     * NullPointerException.
     */
    private Integer auditStatus;
    private String applyNotPassReason;
    private String studentName;
    private String profId;
    private String ticketNum;
    private String anPaiId;
    private Long scheduleId ;
    /**
     * A Boolean that stays null until it is set, so a plain if on getHasAbandonExam() throws when
     * unset.
     */
    private Boolean hasAbandonExam ;
    private String abandonReason;
    private String esId ;
    /**
     * The millisecond-style Long and the Str string are stored independently, and setting one
     * never updates the other; the same holds for modifiedOn and modifiedOnStr.
     */
    private Long createdOn;
    private String createdOnStr ;
    private Long modifiedOn;
    private String modifiedOnStr;
    /**
     * Nothing in this class links createdDate to createdOn.
     */
    private Long createdDate;

    public String getAbandonReason() {
        return abandonReason;
    }

    public void setHasAbandonExam(Boolean hasAbandonExam) {
        this.hasAbandonExam = hasAbandonExam;
    }

    public void setAbandonReason(String abandonReason) {
        this.abandonReason = abandonReason;
    }

    public Boolean getHasAbandonExam() {
        return hasAbandonExam;
    }

    public String getAnPaiId() {
        return anPaiId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setAnPaiId(String anPaiId) {
        this.anPaiId = anPaiId;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getProfId() {
        return profId;
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getExamId() {
        return examId;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getApplyNotPassReason() {
        return applyNotPassReason;
    }

    public void setApplyNotPassReason(String applyNotPassReason) {
        this.applyNotPassReason = applyNotPassReason;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getEsId() {
        return esId;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedOnStr() {
        return createdOnStr;
    }

    public void setCreatedOnStr(String createdOnStr) {
        this.createdOnStr = createdOnStr;
    }

    public Long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getModifiedOnStr() {
        return modifiedOnStr;
    }

    public void setModifiedOnStr(String modifiedOnStr) {
        this.modifiedOnStr = modifiedOnStr;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }
}
