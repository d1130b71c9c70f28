/*
 * Serializable description of a sub-subject within an exam: identifiers, name, alias, a stream id
 * and a secondary-subject countdown. Values go in and out through plain accessors, except the
 * countdown getter, which converts the stored milliseconds to seconds, adds a 5-second margin and
 * replaces a null value with 0 in place.
 */
package cn.seltenix.fenrezo.model.exam;

import java.io.Serializable;

public class ExamSubjectInfo implements Serializable{

    private String esId;

    private String esName;
    /**
     * 子科目设置ID
     */
    private String esSettingId;
    /**
     * 记录ID
     */
    private String subjectRecordId;

    private String baseStreamId;
    /**
     * 副科目倒计时，单位为毫秒
     */
    private Long slaveSubjectCountdownTime;
    /**
     * 别名
     */
    private String subAlias;

    /**
     * 获取副科目倒计时，单位为秒，为空时按0计算，需要添加5秒钟误差
     * */
    public Long getSlaveSubjectCountdownTime() {
        // Writes 0 back into the field, so a null countdown is replaced for good and later reads
        // of the field see 0 as well.
        if(this.slaveSubjectCountdownTime == null) this.slaveSubjectCountdownTime = 0L;
        // Integer division drops the remainder: 12,500 ms gives 12 + 5 = 17 seconds, and a null or
        // 0 countdown gives 5.
        return (slaveSubjectCountdownTime/1000) + 5;
    }

    public String getBaseStreamId() {
        return baseStreamId;
    }

    public String getEsId() {
        return esId;
    }

    public String getEsName() {
        return esName;
    }

    public String getEsSettingId() {
        return esSettingId;
    }

    public String getSubAlias() {
        return subAlias;
    }

    public String getSubjectRecordId() {
        return subjectRecordId;
    }

    public void setBaseStreamId(String baseStreamId) {
        this.baseStreamId = baseStreamId;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public void setEsName(String esName) {
        this.esName = esName;
    }

    public void setEsSettingId(String esSettingId) {
        this.esSettingId = esSettingId;
    }

    /**
     * Takes milliseconds while the getter returns seconds plus 5, so feeding a getter result back
     * in here does not round-trip.
     */
    public void setSlaveSubjectCountdownTime(Long slaveSubjectCountdownTime) {
        this.slaveSubjectCountdownTime = slaveSubjectCountdownTime;
    }

    public void setSubAlias(String subAlias) {
        this.subAlias = subAlias;
    }

    public void setSubjectRecordId(String subjectRecordId) {
        this.subjectRecordId = subjectRecordId;
    }
}
