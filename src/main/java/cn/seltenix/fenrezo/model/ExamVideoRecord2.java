/*
 * Holds one segment's data in three sets of public fields. Its accessors map column-named getters
 * and setters onto the save-path fields, so an accessor's name often differs from the field it
 * reaches. Many columns therefore have two homes: bodyCheckStr exists as a public field, yet
 * setRecordMd5 writes faceCheckStr, and code reading one does not see a value written through the
 * other. The append methods build ";"- and ","-joined lists as rows are merged. getVideoUrl and
 * getLocalVideoUrl fall back between the remote url and the local list.
 */
package cn.seltenix.fenrezo.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of yks_video_exam_data (a recorded exam-video segment).
 * <p>
 * Three kinds of callers use it: the save path (ExamVideoFiles) fills the public fields of the
 * second group; the DAOs (FenreZoDao2/3/4) fill and read it through the accessors below, which
 * share that same storage (for example setPaperVideoUrl/getPaperVideoUrl hold the idStr column in
 * {@link #examId}); FenreZoDao and FenreZoDataDao fill the column-named fields of the first group,
 * which are only serialised to JSON.
 */
public class ExamVideoRecord2 implements ValueSource, Serializable {

    // Column-named fields (FenreZoDao / FenreZoDataDao rows, shown as JSON).
    public String userId;
    public String idCardNo;
    public String kaoShengXM;
    public String ticketNum;
    /**
     * setPaperVideoUrl does not touch this field; it writes examId.
     */
    public String idStr;
    /**
     * Separate from filePath, the field getVideoFileName and setVideoFileName use.
     */
    public String filepath;
    public String ossUrl;
    /**
     * Shared with getPhotoUrls, setPhotoUrls and appendPhotoUrl, which all use this field.
     */
    public String recordPhoto;
    public String videoStateStr;
    /**
     * All three of setPaperLabel, setPaperNo and setPaperLabelAndNo write this field.
     */
    public String videoSaveTime;
    public String saveTime;
    /**
     * Separate from durationSeconds, which setDuration and getLongValue use.
     */
    public long videoDuration;
    public Integer album;
    /**
     * Read and written by getVideoState and setVideoState.
     */
    public Integer isDeleted;
    public String bodyCheckStr;
    public Integer master;
    public int endType;
    public String fileMD5Str;
    public int localPlayable;
    public int playable;
    public String attestUrlId;
    public int screenshots;
    public int maxLength;
    public int stuExamTime;
    public int demo;
    public String schoolId;
    public String profId;
    public String esId;
    public String schoolName;
    public String profName;
    public String esName;
    public String examName;
    public int battery;
    public long memorySize;
    public long storageSize;
    public int rpAuthResult;
    public String remark;
    public String videoStartTime;
    public Integer uploadFailTimes;
    public String uploadError;
    public int uploadFlag;
    public String uploadStartTime;
    public String uploadEndTime;
    public int videoLogSubmitFlag;
    public int uploadLogSubmitFlag;
    public int dataSource;
    public long videoSaveDuration;
    public int waitExamDuration;
    public int readyDuration;
    public int reviewDuration;
    public int showPaperDuration;
    public Integer examPaperState;
    public String showPaperScreenShot;
    // FenreZoDataDao (video list for H5)
    public String videoEndTime;
    /**
     * endtype, with a lower-case t, is a field separate from endType above; setPaperType2 writes
     * neither of them.
     */
    public int endtype;
    public String videoCodeStr;
    /**
     * Separate from fenreZoFlag, the field getPlayState and setPlayState use.
     */
    public int fenreZoFlg;
    public String examPdfUrl2;

    // Save-path fields (ExamVideoFiles); the accessors below read and write the same values.
    public Long orgStuUserId;
    public String examId;          // idStr column
    public String questionId;
    public Integer shotCount;      // endType column
    public String faceCheckStr;    // bodyCheckStr column
    public Long totalDuration;     // videoSaveDuration column
    public Long fileLength;        // memorySize column
    public String startTime;       // videoStartTime column
    public String videoKey;
    public String contentKey;      // fileMD5Str column
    public String filePath;        // filepath column
    public Integer uploadComplete;
    public long durationSeconds;   // videoDuration column
    public long fileSize;
    public Integer videoInfoState; // localPlayable column
    public Long freeStorageMb;     // storageSize column
    public Integer batteryLevel;   // battery column
    public Integer headset;
    public Integer fenreZoFlag;
    public String examPaperUrl;
    public String showPaperFaceImageUrl;
    public Double showPaperSimilarity;
    public String showPaperBarCordImageUrl;
    public String showPaperBarCode;
    public String fileName;
    public String videoCode;
    public String sourceFileName;

    // Values the DAOs gather across rows.
    public Long subjectRecordId;
    public String tmpTxFileName;
    public String localVideoUrl;    // ";"-joined
    public String paperExhibitUrl;  // ";"-joined
    public String readyVideoUrl;    // ";"-joined
    public String localPlayStatus;  // ","-joined
    public String remotePlayStatus; // ","-joined
    public String attachUrl;
    /**
     * Starts at 0L; getStuVideoLength and setStuVideoLength also map null to 0.
     */
    public Long stuVideoLength = 0L;
    /**
     * Stays null until addVideo creates it, so readers must check for null.
     */
    public List<VideoItem> videoList = null;

    // ValueSource: fileSize, videoDuration, localPlayable and fileName columns.
    @Override
    public Long getBoxedLongValue() {
        // Boxes the primitive fileSize, so this is never null.
        return fileSize;
    }

    @Override
    public long getLongValue() {
        // durationSeconds, written by setDuration.
        return durationSeconds;
    }

    @Override
    public Integer getIntegerValue() {
        // The value setPlayType writes; may be null.
        return videoInfoState;
    }

    @Override
    public String getStringValue() {
        // The field setVideoPath writes.
        return fileName;
    }

    public void setVideoPath(String fileName) {
        this.fileName = fileName;
    }

    public String getPaperVideoUrl() {
        return examId;
    }

    public void setPaperVideoUrl(String idStr) {
        this.examId = idStr;
    }

    public String getVideoFileName() {
        return filePath;
    }

    /**
     * Writes filePath with a capital P; these accessors never touch the public filepath field.
     */
    public void setVideoFileName(String filepath) {
        this.filePath = filepath;
    }

    public void setDuration(long duration) {
        this.durationSeconds = duration;
    }

    public void setPlayType(Integer localPlayable) {
        this.videoInfoState = localPlayable;
    }

    public Long getRecordId() {
        // Same field as getBoxedLongValue, so the record id and the file size are one value.
        return fileSize;
    }

    public void setRecordId(Long fileSize) {
        // fileSize is a primitive long, so null is replaced by 0; unboxing null would throw
        // NullPointerException.
        this.fileSize = fileSize == null ? 0L : fileSize;
    }

    public Integer getPaperType2() {
        return shotCount;
    }

    public void setPaperType2(Integer endType) {
        // Writes shotCount, not the public endType or endtype fields.
        this.shotCount = endType;
    }

    public String getExamVideoUrl() {
        return startTime;
    }

    public void setExamVideoUrl(String videoStartTime) {
        // Writes startTime; the public videoStartTime field stays as it is.
        this.startTime = videoStartTime;
    }

    public String getPaperLabel() {
        return videoSaveTime;
    }

    public void setPaperLabel(String videoSaveTime) {
        this.videoSaveTime = videoSaveTime;
    }

    /**
     * setPaperLabel, setPaperNo and setPaperLabelAndNo overwrite the same videoSaveTime, so
     * whichever runs last wins.
     */
    public void setPaperNo(String videoSaveTime) {
        this.videoSaveTime = videoSaveTime;
    }

    public void setPaperLabelAndNo(String videoSaveTime) {
        this.videoSaveTime = videoSaveTime;
    }

    public String getPhotoUrls() {
        return recordPhoto;
    }

    /**
     * Replaces the whole list that appendPhotoUrl has built up.
     */
    public void setPhotoUrls(String recordPhoto) {
        this.recordPhoto = recordPhoto;
    }

    public String getAttestUrlId() {
        return attestUrlId;
    }

    public void setAttestUrlId(String attestUrlId) {
        this.attestUrlId = attestUrlId;
    }

    /** The remote (oss) url when there is one, else the ";"-joined local list. */
    public String getVideoUrl() {
        // Only null falls back: an empty ossUrl is returned as it is and hides localVideoUrl.
        return ossUrl == null ? localVideoUrl : ossUrl;
    }

    public void setVideoUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    /**
     * The same write as setVideoUrl.
     */
    public void setRemoteVideoUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getLocalVideoUrl() {
        // Mirror of getVideoUrl: the local list first, the oss url only when localVideoUrl is
        // null. An empty string is returned with no fallback.
        return localVideoUrl == null ? ossUrl : localVideoUrl;
    }

    public String getLocalVideoPath() {
        return tmpTxFileName;
    }

    public void setLocalVideoPath(String tmpTxFileName) {
        this.tmpTxFileName = tmpTxFileName;
    }

    public String getRecordMd5() {
        return faceCheckStr;
    }

    public void setRecordMd5(String bodyCheckStr) {
        this.faceCheckStr = bodyCheckStr;
    }

    public String getPageId() {
        return videoCode;
    }

    public void setPageId(String videoCode) {
        this.videoCode = videoCode;
    }

    public String getPaperCode() {
        return contentKey;
    }

    /**
     * Pairs with getPaperCode; both use contentKey, the fileMD5Str column.
     */
    public void setPaperId(String fileMD5Str) {
        this.contentKey = fileMD5Str;
    }

    /**
     * totalDuration, fileLength, freeStorageMb, batteryLevel and headset have no setters here;
     * their values come from the public fields the save path fills.
     */
    public Long getEndTime() {
        return totalDuration;
    }

    public Long getEndDuration() {
        return fileLength;
    }

    public Long getPaperDuration() {
        return freeStorageMb;
    }

    public Integer getPaperStatusFlag() {
        return batteryLevel;
    }

    public Integer getVideoFlag() {
        return headset;
    }

    /** fenreZoFlag column; unset reads as 1. */
    public Integer getPlayState() {
        return fenreZoFlag == null ? 1 : fenreZoFlag;
    }

    public void setPlayState(Integer fenreZoFlag) {
        this.fenreZoFlag = fenreZoFlag;
    }

    public String getVideoCodeResult() {
        return examPaperUrl;
    }

    public void setVideoCodeResult(String examPaperUrl) {
        this.examPaperUrl = examPaperUrl;
    }

    public Integer getExamCount() {
        return examPaperState;
    }

    public void setExamCount(Integer examPaperState) {
        this.examPaperState = examPaperState;
    }

    /** album column. */
    public Integer getPaperName() {
        return album;
    }

    /**
     * Same album field as getPaperName.
     */
    public Integer getUploadState() {
        return album;
    }

    public void setUploadState(Integer album) {
        this.album = album;
    }

    /**
     * Backed by the boxed uploadFailTimes; returns null when unset.
     */
    public Integer getStuPaperState() {
        return uploadFailTimes;
    }

    public void setStuPaperState(Integer uploadFailTimes) {
        this.uploadFailTimes = uploadFailTimes;
    }

    public String getPaperPhotoUrl() {
        return uploadError;
    }

    public void setPaperPhotoUrl(String uploadError) {
        this.uploadError = uploadError;
    }

    public String getSubjectName() {
        return videoStateStr;
    }

    public void setSubjectName(String videoStateStr) {
        this.videoStateStr = videoStateStr;
    }

    public Integer getVideoState() {
        return isDeleted;
    }

    public void setVideoState(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setStartTime(Long subjectRecordId) {
        // Stores subjectRecordId, not startTime, so the value does not come back through
        // getExamVideoUrl.
        this.subjectRecordId = subjectRecordId;
    }

    public void setPlayUrl(String questionId) {
        // Writes questionId, which has no getter here.
        this.questionId = questionId;
    }

    public void setReadyState(Integer master) {
        // Writes the public master field.
        this.master = master;
    }

    public String getVideoName() {
        return ticketNum;
    }

    public void setVideoName(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getPaperVideoLength() {
        return showPaperFaceImageUrl;
    }

    public void setPaperVideoLength(String showPaperFaceImageUrl) {
        this.showPaperFaceImageUrl = showPaperFaceImageUrl;
    }

    public Double getVideoDuration() {
        // Returns the boxed showPaperSimilarity, null when unset.
        return showPaperSimilarity;
    }

    public void setVideoDuration(Double showPaperSimilarity) {
        this.showPaperSimilarity = showPaperSimilarity;
    }

    public void setPaperUrl(String showPaperBarCordImageUrl) {
        this.showPaperBarCordImageUrl = showPaperBarCordImageUrl;
    }

    public String getPaperImage() {
        return showPaperBarCode;
    }

    public void setPaperImage(String showPaperBarCode) {
        this.showPaperBarCode = showPaperBarCode;
    }

    /**
     * These four getters read the same fields as getPaperVideoLength, getVideoDuration,
     * setPaperUrl and getPaperImage.
     */
    public String getShowPaperFaceImageUrl() {
        return showPaperFaceImageUrl;
    }

    public Double getShowPaperSimilarity() {
        return showPaperSimilarity;
    }

    public String getShowPaperBarCordImageUrl() {
        return showPaperBarCordImageUrl;
    }

    public String getShowPaperBarCode() {
        return showPaperBarCode;
    }

    // Saved stage durations: waitExamDuration, readyDuration, reviewDuration, showPaperDuration.
    public Integer getVideoDisplayStatus() {
        // Boxes a primitive int, so the four stage getters never return null.
        return waitExamDuration;
    }

    public void setVideoDisplayStatus(Integer waitExamDuration) {
        // Null becomes 0 because the field is a primitive int; the three setters below follow the
        // same rule.
        this.waitExamDuration = waitExamDuration == null ? 0 : waitExamDuration;
    }

    public Integer getOwnerFlag() {
        return readyDuration;
    }

    public void setOwnerFlag(Integer readyDuration) {
        this.readyDuration = readyDuration == null ? 0 : readyDuration;
    }

    public Integer getUploadFlag() {
        return reviewDuration;
    }

    public void setUploadFlag(Integer reviewDuration) {
        this.reviewDuration = reviewDuration == null ? 0 : reviewDuration;
    }

    public Integer getRecordCount() {
        return showPaperDuration;
    }

    public void setRecordCount(Integer showPaperDuration) {
        this.showPaperDuration = showPaperDuration == null ? 0 : showPaperDuration;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public Long getStuVideoLength() {
        // Null reads as 0, which also covers a null assigned straight to the public field.
        return stuVideoLength == null ? 0L : stuVideoLength;
    }

    public void setStuVideoLength(Long duration) {
        this.stuVideoLength = duration == null ? 0L : duration;
    }

    public void addVideo(VideoItem item) {
        // Created on first use. Duplicates are kept, unlike in the url lists.
        if (videoList == null) videoList = new ArrayList<>();
        videoList.add(item);
    }

    public void appendLocalPlayStatus(int i) {
        // Joins with "," and keeps repeats, e.g. appending 1, 0, 1 gives "1,0,1".
        localPlayStatus = localPlayStatus == null || localPlayStatus.length() == 0 ? "" + i : localPlayStatus + "," + i;
    }

    public void appendRemotePlayStatus(int i) {
        remotePlayStatus = remotePlayStatus == null || remotePlayStatus.length() == 0 ? "" + i : remotePlayStatus + "," + i;
    }

    public void appendVideoUrl(String url) {
        // Empty urls and duplicates are skipped, e.g. appending "a", "b", "a" gives "a;b".
        localVideoUrl = appendUnique(localVideoUrl, url);
    }

    public void appendPaperExhibitUrl(String url) {
        paperExhibitUrl = appendUnique(paperExhibitUrl, url);
    }

    public void appendReadyVideoUrl(String url) {
        readyVideoUrl = appendUnique(readyVideoUrl, url);
    }

    public void appendPhotoUrl(String url) {
        // Appends to recordPhoto, the field getPhotoUrls and setPhotoUrls share.
        recordPhoto = appendUnique(recordPhoto, url);
    }

    /** True when the ready, exhibit and video urls are all empty. */
    public boolean hasNoVideoSource() {
        // Goes through getVideoUrl, so a row with only localVideoUrl still counts as having a
        // source when ossUrl is null.
        return TextUtils.isEmpty(readyVideoUrl) && TextUtils.isEmpty(getVideoUrl()) && TextUtils.isEmpty(paperExhibitUrl);
    }

    /** Adds url to the ";"-joined list unless it is empty or already listed. */
    private static String appendUnique(String list, String url) {
        // An empty url leaves the list unchanged, even when the list is null.
        if (url == null || url.length() == 0) return list;
        // The first url becomes the whole list, with no separator.
        if (list == null || list.length() == 0) return url;
        // Exact, case-sensitive match against each entry. A url that itself contains ";" is split
        // too, so it never matches and is appended again.
        for (String u : list.split(";")) {
            if (u.equals(url)) return list;
        }
        return list + ";" + url;
    }
}
