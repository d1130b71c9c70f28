/*
 * Holds one exam video: which session, specialty, exam and examinee it belongs to, the file's
 * check data (duration, size, MD5, check code, state), its upload progress to remote storage, its
 * local file facts, and several Integer flags. Every field is a boxed type or String, so anything
 * never set reads as null. No method checks or derives values, so consistency between, for
 * example, filePath and fileName, or fileSize and the stored object, is up to the callers.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * 考试录像数据
 */
public class ExamVideoRecord implements Serializable {
    /**
     * Numeric id, kept apart from the textual idStr below; no member keeps the two in step.
     */
    private Long id;
    /**
     * Long here, while ExamSubjectInfo keeps esId as a String.
     */
    private Long esId; //场次ID
    private String esName; //场次名称
    private Long profId;//专业ID
    private String profName;// 专业名称
    private Long examId;//考试ID
    private String examName;//考试名称
    private String kaoShengXM;//考生姓名
    private String idCardNo;//身份证号码
    private String ticketNum;//准考证号
    private String schoolId;//学校ID
    private String schoolName;//学校名称
    /**
     * The only exam-related id held as a String, in contrast to the Long esId, profId and examId.
     */
    private String questionId;//考试问题ID

    /**
     * Boxed Long with no unit fixed here; an unset duration is null, not 0.
     */
    private Long videoDuration;// 录像时长
    private String videoStateStr; //视频校验状态
    private String videoCode; //视频校验码
    /**
     * Boxed Long, while OssFileInfo.setFileSize takes a primitive long. Passing a null value from
     * here into that setter auto-unboxes and throws NullPointerException.
     */
    private Long fileSize;// 文件大小
    private String fileMD5Str; //视频文件MD5校验

    private String videoOssUrl; //视频上传OSS的文件地址
    private String ossRequestId; //OSS RequestId
    /**
     * These three times are Strings, so no ordering such as uploadStart before uploadEnd is
     * checked or enforced.
     */
    private String videoSaveTime; //视频保存时间
    private String uploadStartTime; //视频上传开始时间
    private String uploadEndTime;//视频上传结束时间

    /**
     * filePath and fileName are separate fields; neither is derived from the other.
     */
    private String filePath;
    /**
     * Kept as text, so comparing modify times needs parsing by the caller.
     */
    private String fileModifyTime;// 文件最后修改日期
    private String fileName;
    /**
     * Boxed Integer here, whereas AppLogRecord uses a primitive int for the same name.
     */
    private Integer appVersion;

    /**
     * Null until first set. A caller that counts retries with getUploadFailTimes() + 1 must handle
     * null first, or unboxing throws NullPointerException.
     */
    private Integer uploadFailTimes;
    private String uploadError;
    /**
     * The Integer flags from master through demo have no defaults and no defined codes in this
     * class; each reads null until set.
     */
    private Integer master;
    private Integer album;
    /**
     * Separate from playable below, so one record can carry different local and remote playability
     * values.
     */
    private Integer localPlayable;
    private Integer playable; //视频是否可播放
    private Integer demo;
    private String faceCheckStr;
    /**
     * Textual id held independently of the Long id field.
     */
    private String idStr;
    private String userId;

    /**
     * The explicit no-arg constructor leaves every field null, which lets serialization frameworks
     * and callers build the record first and fill it through setters.
     */
    public ExamVideoRecord() {}

    public Long getId() {
        return id;
    }

    public Long getEsId() {
        return esId;
    }

    public Long getProfId() {
        return profId;
    }

    public Long getExamId() {
        return examId;
    }

    public String getKaoShengXM() {
        return kaoShengXM;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getVideoOssUrl() {
        return videoOssUrl;
    }

    public String getOssRequestId() {
        return ossRequestId;
    }

    public String getVideoSaveTime() {
        return videoSaveTime;
    }

    public String getUploadStartTime() {
        return uploadStartTime;
    }

    public String getUploadEndTime() {
        return uploadEndTime;
    }

    public Integer getUploadFailTimes() {
        return uploadFailTimes;
    }

    public String getUploadError() {
        return uploadError;
    }

    public Integer getMaster() {
        return master;
    }

    public Integer getAlbum() {
        return album;
    }

    public Integer getDemo() {
        return demo;
    }

    public String getFaceCheckStr() {
        return faceCheckStr;
    }

    public String getIdStr() {
        return idStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEsId(Long esId) {
        this.esId = esId;
    }

    public void setProfId(Long profId) {
        this.profId = profId;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setKaoShengXM(String kaoShengXM) {
        this.kaoShengXM = kaoShengXM;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setVideoOssUrl(String videoOssUrl) {
        this.videoOssUrl = videoOssUrl;
    }

    public void setOssRequestId(String ossRequestId) {
        this.ossRequestId = ossRequestId;
    }

    public void setVideoSaveTime(String videoSaveTime) {
        this.videoSaveTime = videoSaveTime;
    }

    public void setUploadStartTime(String uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public void setUploadEndTime(String uploadEndTime) {
        this.uploadEndTime = uploadEndTime;
    }

    public void setUploadFailTimes(Integer uploadFailTimes) {
        this.uploadFailTimes = uploadFailTimes;
    }

    public void setUploadError(String uploadError) {
        this.uploadError = uploadError;
    }

    public void setMaster(Integer master) {
        this.master = master;
    }

    public void setAlbum(Integer album) {
        this.album = album;
    }

    public void setDemo(Integer demo) {
        this.demo = demo;
    }

    public void setFaceCheckStr(String faceCheckStr) {
        this.faceCheckStr = faceCheckStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Accessors for local file facts; they only return and store the fields, with no file-system
     * access.
     */
    public String getFilePath() {
        return filePath;
    }

    public String getFileModifyTime() {
        return fileModifyTime;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileModifyTime(String fileModifyTime) {
        this.fileModifyTime = fileModifyTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The check fields (videoCode, duration, size, state, MD5) are stored as given; no hash or
     * size is computed here.
     */
    public String getVideoCode() {
        return videoCode;
    }

    public Long getVideoDuration() {
        return videoDuration;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getVideoStateStr() {
        return videoStateStr;
    }

    public String getFileMD5Str() {
        return fileMD5Str;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setVideoStateStr(String videoStateStr) {
        this.videoStateStr = videoStateStr;
    }

    public void setFileMD5Str(String fileMD5Str) {
        this.fileMD5Str = fileMD5Str;
    }

    /**
     * questionId stays a String even though the other exam ids are Long.
     */
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * The name fields pair with the id fields above and are set independently, so a name can be
     * present while its id is null.
     */
    public String getEsName() {
        return esName;
    }

    public void setEsName(String esName) {
        this.esName = esName;
    }

    public String getProfName() {
        return profName;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Returns a boxed Integer that may be null, so use equals or a null check rather than unboxing
     * it directly.
     */
    public Integer getLocalPlayable() {
        return localPlayable;
    }

    public void setLocalPlayable(Integer localPlayable) {
        this.localPlayable = localPlayable;
    }

    public Integer getPlayable() {
        return playable;
    }

    public void setPlayable(Integer playable) {
        this.playable = playable;
    }
}
