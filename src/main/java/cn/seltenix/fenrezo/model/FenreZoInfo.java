/*
 * Carries one row of exam video data in public fields, with plain getters and setters for many of
 * them. It exposes four fields through the ValueSource accessors. Because the fields are public,
 * callers can read and write them without going through the accessors. Most setters store their
 * argument unchanged under the matching name; setLimitMinutes stores its durationMinutes argument
 * in limitMinutes.
 */
package cn.seltenix.fenrezo.model;

/**
 * getStringValue returns startTime, getLongValue returns durationSeconds, getBoxedLongValue
 * returns createTime and getIntegerValue returns fileSize. Changing one of those fields changes
 * what the matching ValueSource accessor returns.
 */
public class FenreZoInfo implements ValueSource {
    /**
     * Has no getter of its own and is read through getBoxedLongValue. It is separate from
     * createdOn, which has its own getter and setter.
     */
    public Long createTime;
    public String sessionId;
    public Long examId;
    public String userId;
    /**
     * The boxed Integer and Long fields here are null until set.
     */
    public Integer retakeCount;
    public Integer score;
    public Long modifiedTime;
    public Integer downloadStatus;
    public Integer status;
    public Integer cacheState;
    public Integer videoDuration;
    public Integer retryCount;
    public Long createdOn;
    public Integer questionCount;
    public String paperId;
    public String batchId;
    public String examTitle;
    public String examDesc;
    public String paperUrl;
    public Integer ticketStatus;
    public String ticketNum;
    /**
     * Has no getter of its own; getStringValue and getFileId both return this field.
     */
    public String startTime;
    public String endTime;
    public String deviceNo;
    public String roomNo;
    public String ossKey;
    /**
     * Written by setLimitMinutes.
     */
    public Integer limitMinutes;
    public Long expireTime;
    public String schoolName;
    public String examCode;
    public String gradeName;
    public String teacherName;
    public String subjectName;
    public String videoMd5;
    public Integer sortOrder;
    /**
     * Can be read only through getIntegerValue, which may return null.
     */
    public Integer fileSize;
    public String studentId;
    public String videoUrl;
    public String videoPath;
    /**
     * An Integer, so the byte count it can hold stops at Integer.MAX_VALUE, 2147483647.
     */
    public Integer totalBytes;
    /**
     * A primitive long that starts at 0 rather than null, unlike the boxed fields; getLongValue
     * and getDurationSeconds both return it.
     */
    public long durationSeconds;
    @Override
    public String getStringValue() {
        return startTime;
    }

    @Override
    public long getLongValue() {
        return durationSeconds;
    }

    @Override
    public Long getBoxedLongValue() {
        // May return null, unlike getLongValue, so a caller that unboxes it must check first.
        return createTime;
    }

    @Override
    public Integer getIntegerValue() {
        // Returns the boxed fileSize, which is null until setFileSize is called.
        return fileSize;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Integer getLimitMinutes() {
        return limitMinutes;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public Integer getCacheState() {
        return cacheState;
    }

    public Long getExamId() {
        return examId;
    }

    public String getStudentId() {
        return studentId;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public Integer getRetakeCount() {
        return retakeCount;
    }

    public Integer getTotalBytes() {
        return totalBytes;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getExamDesc() {
        return examDesc;
    }

    public String getGradeName() {
        return gradeName;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getOssKey() {
        return ossKey;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Integer getScore() {
        return score;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public String getPaperUrl() {
        return paperUrl;
    }

    public Integer getTicketStatus() {
        return ticketStatus;
    }

    public String getBatchId() {
        return batchId;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public String getExamCode() {
        return examCode;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLimitMinutes(Integer durationMinutes) {
        this.limitMinutes = durationMinutes;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setCacheState(Integer cacheState) {
        this.cacheState = cacheState;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setRetakeCount(Integer retakeCount) {
        this.retakeCount = retakeCount;
    }

    public void setTotalBytes(Integer totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setExamDesc(String examDesc) {
        this.examDesc = examDesc;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVideoDuration(Integer videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public void setPaperUrl(String paperUrl) {
        this.paperUrl = paperUrl;
    }

    public void setTicketStatus(Integer ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public void setExamCode(String examCode) {
        this.examCode = examCode;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    // Further columns of yks_video_exam_data read by FenreZoDao4.listUnsubmittedLogs.
    public long id;
    /**
     * The primitive int and long fields below start at 0, so an unset value reads the same as a
     * stored 0. The String fields start as null.
     */
    public String idCardNo;
    public String kaoShengXM;
    public String idStr;
    public String tmpTxFileName;
    /**
     * None of the fields from here down has a getter or setter except tmpTxFileName, so callers
     * use them directly.
     */
    public int endType;
    public String recordPhoto;
    public String fileMD5Str;
    public int album;
    public String videoCode;
    public String attestUrlId;
    public int master;
    public int maxLength;
    public int demo;
    public String schoolId;
    public String profId;
    public String esId;
    public String profName;
    public String esName;
    public String examName;
    public String questionId;
    public int rpAuthResult;
    public int rpFailTimes;
    public int battery;
    public int storageSize;
    public int memorySize;
    public int headset;
    /**
     * Primitive longs that start at 0.
     */
    public long videoSaveTime;
    public long videoSaveDuration;
    /**
     * Kept apart from startTime: getFileId and getStringValue read startTime, not this field.
     */
    public String videoStartTime;

    /** The recording's file name (fileName column, also the ValueSource string). */
    public String getFileId() {
        // Returns the same field as getStringValue; the class declares no field named fileName.
        return startTime;
    }

    /** The recorder's temporary part file name (tmpTxFileName column). */
    public String getPartFileName() {
        return tmpTxFileName;
    }

    /**
     * Returns the same value as getLongValue.
     */
    public long getDurationSeconds() {
        return durationSeconds;
    }
}
