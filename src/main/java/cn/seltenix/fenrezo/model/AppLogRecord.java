/*
 * One app operation log row attached to exam data through the ExamInfo superclass. The constructor
 * presets the upload, view and abnormal flags, so a new record starts with non-null flags before
 * any setter runs. appLogId stays null until it is set. The protected fields can be read directly
 * by subclasses, while phoneName and appVersion are reachable only through accessors.
 */
package cn.seltenix.fenrezo.model;

import cn.seltenix.fenrezo.model.exam.ExamInfo;
import java.io.Serializable;

public class AppLogRecord extends ExamInfo implements Serializable {
    protected Integer appLogId;
    protected String idCard; // 身份证号码
    protected String operateTime;// 操作时间
    protected String operateStr;// 操作动作
    protected Integer abnormalOperation; // 是否异常操作
    protected Integer viewPermission;  // 是否允许监考查看

    // 操作记录的上传状态
    protected Integer uploadFlag;
    private String phoneName;// 手机名称
    /**
     * Primitive int, so an unset version reads as 0 rather than null, unlike ExamVideoRecord,
     * which keeps appVersion as a boxed Integer.
     */
    private int appVersion;

    /**
     * Starting values are uploadFlag 2, viewPermission 1 and abnormalOperation 2. A caller that
     * never touches these flags sends those numbers; which states they code for is not defined in
     * this class.
     */
    public AppLogRecord() {
        this.uploadFlag = 2;
        this.viewPermission = 1;
        this.abnormalOperation = 2;
    }

    public Integer getAbnormalOperation() {
        return abnormalOperation;
    }

    public Integer getAppLogId() {
        return appLogId;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getOperateStr() {
        return operateStr;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public Integer getViewPermission() {
        return viewPermission;
    }

    public void setAbnormalOperation(Integer abnormalOperation) {
        this.abnormalOperation = abnormalOperation;
    }

    public void setAppLogId(Integer appLogId) {
        this.appLogId = appLogId;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setOperateStr(String operateStr) {
        this.operateStr = operateStr;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setViewPermission(Integer viewPermission) {
        this.viewPermission = viewPermission;
    }
}
