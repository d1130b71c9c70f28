/*
 * Holds one exam subject entry as ten String fields with plain accessors. Every id, including
 * esId, profId, schoolId and userId, and the createTime value are kept as text with no format or
 * numeric check. ExamVideoRecord holds esId and profId as Long, so moving values between the two
 * types needs an explicit parse or toString by the caller.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class ExamSubjectInfo implements Serializable {

    private String createTime;
    /**
     * String here but Long in ExamVideoRecord; Long.parseLong on a non-numeric value would throw
     * NumberFormatException.
     */
    private String esId;
    /**
     * faceCheckStr also appears in ExamVideoRecord with the same String type, so it can be copied
     * across directly.
     */
    private String faceCheckStr;
    private String id;
    private String kaoShengXM;
    private String profId;
    private String schoolId;
    private String subjectRecordId;
    private String ticketNum;
    private String userId;

    public String getCreateTime() {
        return createTime;
    }

    public String getEsId() {
        return esId;
    }

    public String getFaceCheckStr() {
        return faceCheckStr;
    }

    public String getId() {
        return id;
    }

    public String getKaoShengXM() {
        return kaoShengXM;
    }

    public String getProfId() {
        return profId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSubjectRecordId() {
        return subjectRecordId;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public void setFaceCheckStr(String faceCheckStr) {
        this.faceCheckStr = faceCheckStr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKaoShengXM(String kaoShengXM) {
        this.kaoShengXM = kaoShengXM;
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSubjectRecordId(String subjectRecordId) {
        this.subjectRecordId = subjectRecordId;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
