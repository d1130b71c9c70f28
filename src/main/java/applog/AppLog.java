/*
 * Plain serializable record describing one app log entry: the exam, user, school, site, camera
 * position and device it concerns, plus its category, type, label, content and timing. It holds no
 * logic, so every getter returns exactly what the matching setter last stored. Boxed fields (Long,
 * Integer) start as null and primitive int fields start as 0, so a missing value reads differently
 * depending on the field's type. All field types are String, Long, Integer or int, which lets the
 * whole object go through Java serialization.
 */
package applog;

import java.io.Serializable;

public class AppLog implements Serializable {
    /**
     * Boxed, so it stays null until set; callers that unbox it into a long would throw on null.
     */
    private Long appLogId;//日志id
    private Long examId;//考试id
    private String idCard;//用户身份证号

    private String esId;//机位Id
    private String esName;//机位名称
    /**
     * Primitive, so an unset position reads as 0 rather than null.
     */
    private int machinePosition;//机位位置id
    private String schoolId;//学校id
    private String schoolName;//学校名称
    private String userId;//用户id
    private String userName;//用户姓名
    private String profId;//专业id
    private String profName;//专业名称
    private Long scheduleId;//考场id

    /**
     * Boxed epoch-style timestamp; null means no time was recorded, as opposed to 0.
     */
    private Long recordTime;//时间戳

    private String siteId;//考点id
    private String siteName;//考点名称


    /**
     * Primitive; 0 is both the default and a possible real category, so an unset value can't be
     * told apart from one explicitly set to 0.
     */
    private int category;//日志分类
    private int type;//大类标记


    /**
     * Integer rather than int, so an unknown version can be kept as null.
     */
    private Integer appVersion;//版本号
    private String label;//小类标记
    private String content;//日志内容
    /**
     * Kept separately from recordTime; this one is measured in seconds.
     */
    private Long second;//日志的时间属性，以秒为单位
    /**
     * Defaults to 0 when never set.
     */
    private int viewPermission;//展示权限
    private String examName;//考试名称
    private String phoneName;//手机名称

    public Long getAppLogId() {
        return appLogId;
    }

    /**
     * May return null; assigning the result to an int unboxes it and throws if no version was set.
     */
    public Integer getAppVersion() {
        return appVersion;
    }

    public int getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getEsId() {
        return esId;
    }

    public String getEsName() {
        return esName;
    }

    public Long getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLabel() {
        return label;
    }

    public int getMachinePosition() {
        return machinePosition;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getProfId() {
        return profId;
    }

    public String getProfName() {
        return profName;
    }

    /**
     * Returns the boxed value as stored, possibly null.
     */
    public Long getRecordTime() {
        return recordTime;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Returns the boxed value as stored, possibly null.
     */
    public Long getSecond() {
        return second;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getViewPermission() {
        return viewPermission;
    }

    public void setAppLogId(Long appLogId) {
        this.appLogId = appLogId;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEsId(String esId) {
        this.esId = esId;
    }

    public void setEsName(String esName) {
        this.esName = esName;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMachinePosition(int machinePosition) {
        this.machinePosition = machinePosition;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Accepts null, which clears the seconds value.
     */
    public void setSecond(Long second) {
        this.second = second;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewPermission(int viewPermission) {
        this.viewPermission = viewPermission;
    }
}
