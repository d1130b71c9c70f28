/*
 * Exam session data object extending IdParams, carrying exam, candidate, schedule, site and
 * subject identifiers plus a few display and state flags, read and written through plain
 * accessors. Two accessors add logic: getShowType turns a null showType into 2, and isDemoExam
 * reports true only when demo equals 1. demo starts at 2 and examMode at 0, so a freshly built
 * instance counts as a non-demo exam.
 */
package cn.seltenix.fenrezo.model.exam;

import cn.seltenix.baselibrary.model.IdParams;

public class ExamInfo extends IdParams {

    private Long examId;
    private String examName;
    private String userName;
    private String userId;
    /**
     * Protected, like subjectRecordId, positionMode and progress, so subclasses can read and write
     * it directly without going through the accessors.
     */
    protected String idCardNo;
    private String profName;
    private String schoolName;
    private String questionId;
    private String ticketNum;
    private Long scheduleId;
    private String siteId;
    private String siteName;
    protected String subjectRecordId;

    /**
     * The default 2 makes a new instance a non-demo exam, because isDemoExam treats only the value
     * 1 as demo.
     */
    private Integer demo = 2; // 1：模拟考试
    /**
     * 考试类型
     *  */
    private Integer examMode = 0;

    private Integer master; /* 主副科标识 */
    private String esName;

    private Integer showType; // 展现类型，为空时按2处理

    protected Integer positionMode; // 位置检测状态

    protected Integer progress; //进度

    /**
     * Returns a primitive int, so callers never receive null here, unlike the getters of the other
     * Integer fields, which hand back whatever was stored.
     */
    public int getShowType() {
        if(showType == null) return 2;
        return showType;
    }

    public Integer getDemo() {
        return demo;
    }

    public String getEsName() {
        return esName;
    }

    public Long getExamId() {
        return examId;
    }

    public Integer getExamMode() {
        return examMode;
    }

    public String getExamName() {
        return examName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public Integer getMaster() {
        return master;
    }

    public Integer getPositionMode() {
        return positionMode;
    }

    public String getProfName() {
        return profName;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getQuestionId() {
        return questionId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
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

    public String getUserName() {
        return userName;
    }

    /**
     * Unboxes demo for the comparison, so demo must not be null when this is called; any non-null
     * value other than 1, including the default 2, yields false.
     */
    public boolean isDemoExam() {
        return this.demo == 1;
    }

    /**
     * getDemo returns whatever is stored here unchanged, but isDemoExam needs a non-null value.
     */
    public void setDemo(Integer demo) {
        this.demo = demo;
    }

    public void setEsName(String esName) {
        this.esName = esName;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setExamMode(Integer examMode) {
        this.examMode = examMode;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setMaster(Integer master) {
        this.master = master;
    }

    public void setPositionMode(Integer positionMode) {
        this.positionMode = positionMode;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Storing null is allowed; getShowType later reports it as 2.
     */
    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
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

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
