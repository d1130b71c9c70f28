/*
 * Serializable set of string ids with a getter and setter for each. Five of the fields are public,
 * so callers can read or write them directly as well as through the accessors.
 */
package cn.seltenix.baselibrary.model;

import java.io.Serializable;

public class IdParams implements Serializable {
    public String esId; // 业务id
    public String esSettingId;  // 业务配置id
    public String schoolId;
    public String profId;
    public String recordId;
    /**
     * Unlike the other ids, this field is protected, so it can be reached directly only from this
     * package and from subclasses such as UploadOptions; other code must go through getSubjectId
     * and setSubjectId.
     */
    protected String subjectId;

    public String getEsId() {
        return esId;
    }

    public String getEsSettingId() {
        return esSettingId;
    }

    public String getProfId() {
        return profId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public void setEsSettingId(String esSettingId) {
        this.esSettingId = esSettingId;
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
