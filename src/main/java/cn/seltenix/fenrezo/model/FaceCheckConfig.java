/*
 * Face check settings layered on the recording parameters inherited from VideoRecordConfig. Fields
 * start with usable defaults: attest on, similarity 0.85, offline check on, screen recording on,
 * and both "must succeed" codes at 2. Two boolean views turn the Integer codes into decisions, and
 * getMinSimilarity repairs values that are too small.
 */
package cn.seltenix.fenrezo.model;

import config.RetryConfig;
import java.io.Serializable;

public class FaceCheckConfig extends VideoRecordConfig implements Serializable {

    private String zp;
    /**
     * When false, getMustRecognitionSuccessBool returns false whatever mustRecognitionSuccess
     * holds.
     */
    private boolean attest = true;
    //最大尝试次数
    private int maxTryNum = RetryConfig.MAX_TRY_NUM;
    //需要的最小相似度
    private double minSimilarity = 0.85;
    //是否离线人脸检测
    private boolean offlineFaceCheck = true;

    //1：人脸识别必须要成功
    private Integer mustRecognitionSuccess = 2;
    //1：人脸活体验证必须要成功
    private Integer mustLiveSuccess =  2;

    /**
     * 是否在在线人脸验证时同时录屏
     */
    private boolean screenRecord = true;

    // 小于0.1的值视为未设置，恢复默认值
    public double getMinSimilarity() {
        // A value below 0.1 counts as unset. For example, 0.05 is replaced by 0.85 and that
        // replacement is written back, so this getter changes state. 0.1 itself is kept.
        if (minSimilarity < 0.1) {
            minSimilarity = 0.85;
        }
        return minSimilarity;
    }

    public boolean getMustRecognitionSuccessBool() {
        // Trace: attest true and code 1 gives true; attest true and the default 2 gives false;
        // attest true and null gives false; attest false gives false for any code.
        return  attest ? (mustRecognitionSuccess != null && mustRecognitionSuccess == 1) : false;
    }

    public int getMaxTryNum() {
        return maxTryNum;
    }

    public Integer getMustLiveSuccess() {
        return mustLiveSuccess;
    }

    public boolean getMustLiveSuccessBool() {
        // Unlike recognition, this is not gated by attest: a code of 1 gives true even when attest
        // is false.
        return mustLiveSuccess != null && mustLiveSuccess == 1;
    }

    public Integer getMustRecognitionSuccess() {
        return mustRecognitionSuccess;
    }

    public String getZp() {
        return zp;
    }

    public boolean isAttest() {
        return attest;
    }

    public boolean isOfflineFaceCheck() {
        return offlineFaceCheck;
    }

    public boolean isScreenRecord() {
        return screenRecord;
    }

    public void setAttest(boolean attest) {
        this.attest = attest;
    }

    public void setMaxTryNum(int maxTryNum) {
        this.maxTryNum = maxTryNum;
    }

    /**
     * Takes a float that is widened to double, so 0.9f is stored as about 0.8999999761581421, not
     * exactly 0.9.
     */
    public void setMinSimilarity(float minSimilarity) {
        this.minSimilarity = minSimilarity;
    }

    public void setMustLiveSuccess(Integer mustLiveSuccess) {
        this.mustLiveSuccess = mustLiveSuccess;
    }

    public void setMustRecognitionSuccess(Integer mustRecognitionSuccess) {
        this.mustRecognitionSuccess = mustRecognitionSuccess;
    }

    public void setOfflineFaceCheck(boolean offlineFaceCheck) {
        this.offlineFaceCheck = offlineFaceCheck;
    }

    public void setScreenRecord(boolean screenRecord) {
        this.screenRecord = screenRecord;
    }

    public void setZp(String zp) {
        this.zp = zp;
    }
}
