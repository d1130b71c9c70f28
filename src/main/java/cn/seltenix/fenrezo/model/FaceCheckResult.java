/*
 * Result of one online face verification, attached to exam data through ExamInfo. It holds the
 * similarity score and result code, the captured image (file name, local path, URL), the reference
 * photo, related video and screen recording files, and upload state with a fail counter. It has no
 * constructor defaults, so every field reads null until set, unlike AppLogRecord.
 */
package cn.seltenix.fenrezo.model;

import cn.seltenix.fenrezo.model.exam.ExamInfo;
import java.io.Serializable;

/**
 * 在线人脸验证结果
 */
public class FaceCheckResult extends ExamInfo implements Serializable {
    private String logIdStr;
    /**
     * Boxed Double. Comparing it with the double from FaceCheckConfig.getMinSimilarity unboxes it,
     * so a null similarity throws NullPointerException.
     */
    private Double similarity;
    /**
     * Integer code with no values defined in this class; null until set.
     */
    private Integer checkResult;
    /**
     * Text time, stored without parsing.
     */
    private String checkTime;
    private String videoFileName;
    /**
     * The file name, local path and URL of the image are three independent fields; none is derived
     * from another.
     */
    private String imageFileName;
    private String imagePath;
    private String imageUrl;
    private String kaoShengZP;// --考生照片
    /**
     * Null until set, so a caller incrementing the retry count must handle null first.
     */
    private Integer rpFailTimes;
    // 上传状态
    private Integer uploadFlag;
    /**
     * Screen recording URL, path and video file name are filled independently, and may stay null
     * when no recording was made.
     */
    private String screenRecordUrl;
    //录屏文件路径
    private String screenRecordPath;
    private String screenRecordVideoFile;

    public Integer getCheckResult() {
        return checkResult;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKaoShengZP() {
        return kaoShengZP;
    }

    public String getLogIdStr() {
        return logIdStr;
    }

    public Integer getRpFailTimes() {
        return rpFailTimes;
    }

    public String getScreenRecordPath() {
        return screenRecordPath;
    }

    public String getScreenRecordUrl() {
        return screenRecordUrl;
    }

    public String getScreenRecordVideoFile() {
        return screenRecordVideoFile;
    }

    public Double getSimilarity() {
        return similarity;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setCheckResult(Integer checkResult) {
        this.checkResult = checkResult;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKaoShengZP(String kaoShengZP) {
        this.kaoShengZP = kaoShengZP;
    }

    public void setLogIdStr(String logIdStr) {
        this.logIdStr = logIdStr;
    }

    public void setRpFailTimes(Integer rpFailTimes) {
        this.rpFailTimes = rpFailTimes;
    }

    public void setScreenRecordPath(String screenRecordPath) {
        this.screenRecordPath = screenRecordPath;
    }

    public void setScreenRecordUrl(String screenRecordUrl) {
        this.screenRecordUrl = screenRecordUrl;
    }

    public void setScreenRecordVideoFile(String screenRecordVideoFile) {
        this.screenRecordVideoFile = screenRecordVideoFile;
    }

    public void setSimilarity(Double similarity) {
        this.similarity = similarity;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }
}
