/*
 * Serializable operation-log entry tying a log text to user, major and school identifiers, a
 * subject-record identifier, a creation time and an esId. All of these are held as strings, plus
 * an int upload flag. Plain getters and setters read and replace each field, with no checks or
 * conversion.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * 操作记录
 */
public class OperateLog implements Serializable {

    private String id;
    private String userId;      //用户id
    private String profId;      //专业id
    private String schoolId;    //院校id
    /**
     * A String here, whereas FenreZoData holds subjectRecordId as a Long.
     */
    private String subjectRecordId;
    private String operateLog;  //操作日志
    /**
     * Stored as given; no date format is parsed or checked.
     */
    private String createTime;  //创建时间
    private String esId;

    private int uploadFlag = 0;    //上传标志位

    public String getCreateTime() {
        return createTime;
    }

    public String getEsId() {
        return esId;
    }

    public String getId() {
        return id;
    }

    public String getOperateLog() {
        return operateLog;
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

    public int getUploadFlag() {
        return uploadFlag;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setOperateLog(String operateLog) {
        this.operateLog = operateLog;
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

    /**
     * Accepts any int; no allowed values are checked here.
     */
    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
