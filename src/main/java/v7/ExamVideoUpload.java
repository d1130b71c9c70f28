/*
 * Extends the inherited exam information with the settings and state of one video upload:
 * recording source flags, file checks, size limits, progress display, failure texts and the data
 * sent when the video is submitted. Callers fill it through setters and read flags and limits
 * through getters. toSubmitParamMap collects this class's own fields and inherited fields into a
 * parameter map. isShowUploadProgress and getVideoMinFileSize compute their results from fields
 * instead of returning a field directly. The map builder also shortens faceCheckStr in place, so
 * calling it can change this object's state.
 */
package v7;

import android.text.TextUtils;

import cn.seltenix.fenrezo.model.exam.ExamInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamVideoUpload extends ExamInfo implements Serializable {
    private String applyId;
    private List<String> examPicture;
    private String faceCheckStr;
    private String file;
    /**
     * Boxed and with no default, so it stays null until set; unboxing it into an int before it is
     * set throws a NullPointerException.
     */
    private Integer fileCheckResult;
    private String id;
    private String locCity;
    private String locProvince;
    private String photoAttachment;
    private String remark;
    private Integer slaveVideoType;
    private String supplement;

    private String videoCode;
    /**
     * PaperSubmitDto also implements Serializable, so this field can be serialized along with the
     * rest of the object.
     */
    private PaperSubmitDto paperSubmitDTO;

    private String shootTime;

    private String fileName;

    /**
     * Null until set, like fileCheckResult, so callers that count failures must handle null before
     * doing arithmetic on it.
     */
    private Integer uploadFailTimes;
    private boolean camera = false;  //表示是否录制视频
    private boolean album = false;
    private boolean phoneCheck = false;
    private boolean filemd5 = false;   //是否对文件进行md5的校检
    /**
     * Raw stored value whose unit is decided by getVideoMinFileSize; with the default of 0 that
     * getter returns 0 bytes.
     */
    private long minFileSize = 0;
    /**
     * Only stored and returned here; nothing in this class compares it with minFileSize.
     */
    private long fileSize = 0;
    private boolean localVideoCheck = false;
    private boolean uploadAll = false;    //是否全量上传
    private boolean createNewObjectKey = false;   //OSS上传文件是否每次创建新的ObjectKey
    private boolean webShowUploadProgress = false;
    private boolean showUploadProgress = false;  //是否显示上传文件进度
    private boolean uploadViewCloseable=true;
    private boolean deleteVideo=false;
    /**
     * The trailing l makes the product a long: 1024 * 4000 = 4,096,000.
     */
    private long trafficLimit = 1024*4000l;
    private boolean showIDValidDialog=true;
    private boolean checkFileSize=true;   //校验文件大小
    private boolean fileErrorWarn=false;
    /**
     * Defaults to 2 and is returned unchanged by its getter.
     */
    private int mirrorCommitVideoType=2;
    /**
     * These default user-facing texts can be replaced through their setters, and the getters
     * return them exactly as stored.
     */
    private String tipUploadFail = "网络不稳定，建议您更换稳定的网络环境再试";
    private String tipSubmitFail = "视频文件提交失败，建议您更换稳定的网络环境再试";
    private String  closeBtnTitle = "好的";
    /**
     * Starts as an empty string rather than null, so the getter returns "" until a value is set.
     */
    private String videoUploadEndTimeStr = "";//视频上传结束时间

    public ExamVideoUpload() {
    }

    public boolean isShowUploadProgress() {
        // Returns true whenever the flag is set; otherwise the result is the opposite of
        // uploadAll. For example, showUploadProgress false with uploadAll false gives true, and
        // with uploadAll true gives false.
        return showUploadProgress==true ? showUploadProgress : !isUploadAll();
    }

    public Map<String, Object> toSubmitParamMap() {
        // Each call builds a new raw map. A key is added only when its value is non-null, so a
        // missing key means the value was unset. Empty strings are still sent for every key except
        // videoCode and faceCheckStr.
        HashMap params = new HashMap();
        // getSchoolId and the other getters called here without a definition in this class come
        // from ExamInfo.
        String schoolId = this.getSchoolId();
        if(schoolId != null) {
            params.put("schoolId", schoolId);
        }

        // subjectRecordId and idCardNo are fields inherited from ExamInfo and are read directly
        // rather than through getters.
        if(this.subjectRecordId != null) {
            params.put("subjectRecordId", this.subjectRecordId);
        }

        String esId =getEsId();
        if(esId != null) {
            params.put("esId", esId);
        }

        if(this.applyId != null) {
            params.put("applyId", this.applyId);
        }

        Long scheduleId = getScheduleId();
        if(scheduleId != null) {
            params.put("scheduleId", scheduleId);
        }

        String profId = getProfId();
        if(profId != null) {
            params.put("profId", profId);
        }

        String profName = getProfName();
        if(profName != null) {
            params.put("profName", profName);
        }

        String esName = getEsName();
        if(esName != null) {
            params.put("esName", esName);
        }

        String userId = getUserId();
        if(userId != null) {
            params.put("userId", userId);
        }

        if(this.idCardNo != null) {
            params.put("idCardNo", this.idCardNo);
        }

        if(this.shootTime != null) {
            params.put("shootTime", this.shootTime);
        }

        // Unlike most keys, videoCode needs a non-empty value as well as a non-null one.
        if(this.videoCode != null && this.videoCode.length() > 0) {
            params.put("videoCode", this.videoCode);
        }

        if(this.faceCheckStr != null && this.faceCheckStr.length() > 0) {
            // The shortened value is written back to the field, so getFaceCheckStr returns it
            // afterwards. A 600-character string keeps its first 512 characters, both in the map
            // and on this object, and a later call finds it already at the limit.
            if(this.faceCheckStr.length() > 512) {
                this.faceCheckStr = this.faceCheckStr.substring(0, 512);
            }

            params.put("faceCheckStr", this.faceCheckStr);
        }

        if(this.shootTime != null) {
            params.put("shootTime", this.shootTime);
        }

        if(this.supplement != null) {
            params.put("supplement", this.supplement);
        }

        if(this.photoAttachment != null) {
            params.put("photoAttachment", this.photoAttachment);
        }

        // The inherited getQuestionId returns a String here, so the map holds a string question
        // id.
        String questionId = getQuestionId();
        if(questionId != null) {
            params.put("questionId", questionId);
        }

        if(this.remark != null) {
            params.put("remark", this.remark);
        }


        if(!TextUtils.isEmpty(videoCode)) {
            params.put("videoCode", videoCode);
        }

        // The inherited master value is an Integer and is stored boxed, without conversion.
        Integer master = getMaster();
        if(master != null) {
            params.put("master", master);
        }

        // The returned map is separate from this object, so changing it does not change any field.
        return params;
    }

    public String getApplyId() {
        return this.applyId;
    }

    public String getCloseBtnTitle() {
        return this.closeBtnTitle;
    }

    public List<String> getExamPicture() {
        return this.examPicture;
    }

    public String getFaceCheckStr() {
        return this.faceCheckStr;
    }

    public String getFile() {
        return this.file;
    }

    public Integer getFileCheckResult() {
        return this.fileCheckResult;
    }

    public String getFileName() {
        // Falls back to a fixed name while no name is set; passing null to setFileName brings the
        // fallback back.
        return this.fileName == null ? ".yks_tmp_video.mp4" : this.fileName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getId() {
        return this.id;
    }

    public String getLocCity() {
        return this.locCity;
    }

    public String getLocProvince() {
        return this.locProvince;
    }

    public long getMinFileSize() {
        return this.minFileSize;
    }

    public int getMirrorCommitVideoType() {
        return this.mirrorCommitVideoType;
    }

    public PaperSubmitDto getPaperSubmitDTO() {
        return this.paperSubmitDTO;
    }

    public String getPhotoAttachment() {
        return this.photoAttachment;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getShootTime() {
        return this.shootTime;
    }

    public Integer getSlaveVideoType() {
        return this.slaveVideoType;
    }

    public String getSupplement() {
        return this.supplement;
    }

    public String getTipSubmitFail() {
        return this.tipSubmitFail;
    }

    public String getTipUploadFail() {
        return this.tipUploadFail;
    }

    public long getTrafficLimit() {
        return this.trafficLimit;
    }

    public Integer getUploadFailTimes() {
        return this.uploadFailTimes;
    }

    public String getVideoCode() {
        return this.videoCode;
    }

    // Values up to 10 are treated as MB, larger values as KB; the result is in bytes.
    public long getVideoMinFileSize() {
        // For example, 5 is 10 or less, so it becomes 5 * 1024 = 5120 and then 5120 * 1024 =
        // 5,242,880 bytes. 500 is above 10, so it stays 500 and gives 500 * 1024 = 512,000 bytes.
        long sizeKb = this.minFileSize <= 10L ? this.minFileSize * 1024L : this.minFileSize;
        return sizeKb * 1024L;
    }

    public String getVideoUploadEndTimeStr() {
        return this.videoUploadEndTimeStr;
    }

    public boolean isAlbum() {
        return this.album;
    }

    public boolean isCamera() {
        return this.camera;
    }

    public boolean isCheckFileSize() {
        return this.checkFileSize;
    }

    public boolean isCreateNewObjectKey() {
        return this.createNewObjectKey;
    }

    public boolean isDeleteVideo() {
        return this.deleteVideo;
    }

    public boolean isFileErrorWarn() {
        return this.fileErrorWarn;
    }

    public boolean isFilemd5() {
        return this.filemd5;
    }

    public boolean isLocalVideoCheck() {
        return this.localVideoCheck;
    }

    public boolean isPhoneCheck() {
        return this.phoneCheck;
    }

    public boolean isShowIDValidDialog() {
        return this.showIDValidDialog;
    }

    public boolean isUploadAll() {
        return this.uploadAll;
    }

    public boolean isUploadViewCloseable() {
        return this.uploadViewCloseable;
    }

    public boolean isWebShowUploadProgress() {
        return this.webShowUploadProgress;
    }

    public void setAlbum(boolean album) {
        this.album = album;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setCheckFileSize(boolean checkFileSize) {
        this.checkFileSize = checkFileSize;
    }

    public void setCloseBtnTitle(String closeBtnTitle) {
        this.closeBtnTitle = closeBtnTitle;
    }

    public void setCreateNewObjectKey(boolean createNewObjectKey) {
        this.createNewObjectKey = createNewObjectKey;
    }

    public void setDeleteVideo(boolean deleteVideo) {
        this.deleteVideo = deleteVideo;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible through
     * getExamPicture.
     */
    public void setExamPicture(List<String> examPicture) {
        this.examPicture = examPicture;
    }

    public void setFaceCheckStr(String faceCheckStr) {
        this.faceCheckStr = faceCheckStr;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileCheckResult(Integer fileCheckResult) {
        this.fileCheckResult = fileCheckResult;
    }

    public void setFileErrorWarn(boolean fileErrorWarn) {
        this.fileErrorWarn = fileErrorWarn;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilemd5(boolean filemd5) {
        this.filemd5 = filemd5;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocCity(String locCity) {
        this.locCity = locCity;
    }

    public void setLocProvince(String locProvince) {
        this.locProvince = locProvince;
    }

    public void setLocalVideoCheck(boolean localVideoCheck) {
        this.localVideoCheck = localVideoCheck;
    }

    public void setMinFileSize(long minFileSize) {
        this.minFileSize = minFileSize;
    }

    public void setMirrorCommitVideoType(int mirrorCommitVideoType) {
        this.mirrorCommitVideoType = mirrorCommitVideoType;
    }

    public void setPaperSubmitDTO(PaperSubmitDto paperSubmitDTO) {
        this.paperSubmitDTO = paperSubmitDTO;
    }

    public void setPhoneCheck(boolean phoneCheck) {
        this.phoneCheck = phoneCheck;
    }

    public void setPhotoAttachment(String photoAttachment) {
        this.photoAttachment = photoAttachment;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShootTime(String shootTime) {
        this.shootTime = shootTime;
    }

    public void setShowIDValidDialog(boolean showIDValidDialog) {
        this.showIDValidDialog = showIDValidDialog;
    }

    /**
     * Setting this to false does not hide progress by itself; isShowUploadProgress still returns
     * true while uploadAll is false.
     */
    public void setShowUploadProgress(boolean showUploadProgress) {
        this.showUploadProgress = showUploadProgress;
    }

    public void setSlaveVideoType(Integer slaveVideoType) {
        this.slaveVideoType = slaveVideoType;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public void setTipSubmitFail(String tipSubmitFail) {
        this.tipSubmitFail = tipSubmitFail;
    }

    public void setTipUploadFail(String tipUploadFail) {
        this.tipUploadFail = tipUploadFail;
    }

    public void setTrafficLimit(long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    /**
     * Also changes the result of isShowUploadProgress whenever showUploadProgress is false.
     */
    public void setUploadAll(boolean uploadAll) {
        this.uploadAll = uploadAll;
    }

    public void setUploadFailTimes(Integer uploadFailTimes) {
        this.uploadFailTimes = uploadFailTimes;
    }

    public void setUploadViewCloseable(boolean uploadViewCloseable) {
        this.uploadViewCloseable = uploadViewCloseable;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoUploadEndTimeStr(String videoUploadEndTimeStr) {
        this.videoUploadEndTimeStr = videoUploadEndTimeStr;
    }

    public void setWebShowUploadProgress(boolean webShowUploadProgress) {
        this.webShowUploadProgress = webShowUploadProgress;
    }
}
