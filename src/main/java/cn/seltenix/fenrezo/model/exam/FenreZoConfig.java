/*
 * Holds one exam's settings for recording, the staged countdowns before and after recording, paper
 * display, face and barcode checks, device monitoring and trtc live sessions, on top of what it
 * inherits from ExamInfo. Most members are plain accessors. The logic sits in getters that replace
 * null or out-of-range values with defaults, some of which also write the normalized value back
 * into the field. Countdown getters divide the stored value by 1000 and may cap it with the
 * matching stage time. Predicates combine these values with getShowType and fenreZoStage to decide
 * which stages run, which audio lists are downloaded, and whether recording or publishing is on.
 */
package cn.seltenix.fenrezo.model.exam;

import cn.seltenix.fenrezo.model.MediaMessage;
import cn.seltenix.baselibrary.model.UserSession;
import app.model.guide.GuideItem;
import app.util.ListUtils;
import app.util.StringUtils;
import cn.seltenix.fenrezo.model.AudioItem;
import cn.seltenix.fenrezo.model.DownloadResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds its own settings to the exam identifiers inherited from ExamInfo. toPhotoSubmitParamMap
 * combines both sets, reading subjectRecordId and idCardNo as inherited fields and the other
 * identifiers through inherited getters.
 */
public class FenreZoConfig extends ExamInfo implements Serializable {

    private String id;
    private String applyId;
    private Long orgStuUserId;
    private Integer masterVideoType;
    private String fileName;
    private String file;
    private String quality;
    private String preQuality;
    private Long maxLength;
    /**
     * The default is 60, but getMinLength reports null or any value below 1 as 0, so a caller
     * never sees a negative or null minimum.
     */
    private Integer minLength = 60;
    private Integer checkNetworkRate;
    private Integer blankPaperShoot;
    private String queueId;
    /**
     * Outside the slave role, getStuExamTime overwrites a null or negative value here with -1. A
     * plain read can therefore change this field.
     */
    private Long stuExamTime;
    private Integer syncExamStatus;
    private Integer fenreZoFlag;
    private List<Long> simulationQuesIdList;
    private List<Long> userAnswerIdList;
    // 录制中的提示语
    private List<AudioItem> recordAudios;
    /**
     * When this list is non-empty, getRecordAudios returns it instead of recordAudios, so it also
     * replaces recordAudios in getDownloadResList.
     */
    private List<AudioItem> examAudios;
    /**
     * Collected by getDownloadReadyResList and tested by hasReadyVoice, together with the wait,
     * watch and ready lists. getDownloadResList does not include it.
     */
    private List<AudioItem> examinationAudios;
    private boolean autoRecord;
    private boolean recordWhenUpload;
    private boolean timeWatermark;
    /**
     * 考试模拟标志
     */
    private Integer simulationType = 0;
    private Integer simulationExamFlag = 0;
    private boolean checkRecord;
    private Integer checkRecordRate;
    /**
     * Null reads back as 0 through getRecordBreakStatus. Only a negative value makes
     * isOpenCheckRecord return false on this field's account.
     */
    private Integer recordBreakStatus = 0;
    /**
     * 允许录制发生异常次数
     */
    private Integer recordRetry;
    // 录制音频类型
    private Integer recordAudioType;

    // 等待阶段
    private String waitStageRemark;
    private List<AudioItem> waitStageAudios;
    /**
     * Used in two places. It caps getWaitStageCountDownTime when it is positive and smaller, and
     * getReadyStageAllTime adds it when it is positive.
     */
    private Integer waitStageTime;

    // 准备阶段
    private String readyStageRemark;
    private List<AudioItem> readyStageAudios;
    private Integer readyStageTime;

    private Long subjectExamEndCountDownTime;

    // 试卷展示语音
    private List<AudioItem> showStageAudios;

    // 试卷展示倒计时时间
    private Integer showStageTime;
    /**
     * Raw value. getShowStageCountDownTime divides it by 1000 and may cap it with showStageTime,
     * and hasShowPaperStage needs that result to be above 0.
     */
    private Integer showStageCountDownTime;

    // 人脸识别阶段
    private List<AudioItem> faceRecognizeAudios;
    private Integer faceRecognizeTime;
    private Integer faceRecognizeCountDownTime;
    /**
     * hasFaceCompareStage needs this to be exactly 1, together with show type 2 and a positive
     * face countdown. Null reads back as 0.
     */
    private Integer faceRecognizeFlag = 0;

    // 条码验证阶段
    private List<AudioItem> barcodeVerifyAudios;
    private Integer barcodeVerifyTime;
    private Integer barcodeVerifyCountDownTime;
    /**
     * hasBarCodeStage needs this to be exactly 1, together with show type 2 and a positive barcode
     * countdown. Null reads back as 0.
     */
    private Integer barcodeVerifyFlag = 0;

    // 考试内容
    private String detail;
    private String examPaperUrl;
    private List<MediaMessage> examPic;
    private String examVideoUrl;

    //观看阶段
    private String watchDetail;
    private String watchExamVideoUrl;
    private List<MediaMessage> watchExamPic;
    private Integer watchStageTime;
    private List<AudioItem> watchStageAudios;

    private boolean voiceErrorFinish;
    private boolean recordErrorMustFinish;
    /**
     * 是否在录像界面显示身份认证未通过的对话框
     */
    private boolean showIDValidDialog;
    private boolean leftOneMinuteTip = true;
    /**
     * The default text contains a line break. getStopBtnTitle swaps in its own fixed label only
     * when this value is blank.
     */
    private String stopBtnTitle = "结束\n考试";
    private Integer stopBtnShowTime;
    private boolean showStopConfirmDialog = true;
    private String showPageStageTip = "考试时间尚未结束，是否提前展示试卷？";
    // 是否显示倒计时
    private boolean showCountDown = true;
    private boolean showLocationVoiceTip = true;

    private String faceCheckStr;
    private String faceCheckImageName;
    private String showPaperBarCordImageUrl;
    private String showPaperFaceImageUrl;
    private String showPaperBarCode;
    private String videoCode;
    private Double showPaperSimilarity;
    private boolean videoEncoderMirror;
    private Integer videoRenderMirrorType = 0;
    //图片角标
    private Integer pictureMask = 0;
    private Integer shootDirection;
    private Integer shootLimitNum;
    /**
     * The values 3 and 4 make cameraSwitchable return false. The default 1 leaves switching
     * allowed.
     */
    private Integer cameraDirection = 1;
    private Integer rpAuthResult = 0;
    private Integer rpFailTimes = 0;
    private boolean playProcessChangeable;
    // 考试后台语音提示
    private boolean enterBackgroundVoiceTip;

    private String webExamUrl;
    private Integer timerMode = 1;
    // 主观题是否压缩图片
    private boolean compressQuestImg;
    // 试题列表文字提示
    private String questionsRemindTip;
    // 是否需要提交学生试题状态
    private boolean questionStatusSubmit;
    private boolean showExamQuestion = true;
    // 进入录制阶段时是否需要展示题目列表界面
    private boolean enterShowQuestion;
    /**
     * 检查人脸照片的频率
     */
    private Long faceCheckRate = 0L;
    private boolean enableAEC; // 是否开启回音消除
    private boolean enableANS; // 是否开启噪音抑制
    private boolean enableAGC; // 是否开启自动调节
    private boolean filemd5;
    private boolean enterRecordFlag;
    /**
     * 是否压缩视频
     */
    private boolean compressVideo;
    private Integer tipWhenMasterBreak = 0;
    private Long segmentTime = 0L;
    /**
     * 是否截图,默认为否
     */
    private boolean snapshot;
    /**
     * 截图频率
     */
    private Integer snapshotUploadTime = 0;

    private Integer snapshotUploadEndTime = 0;
    private boolean photoUpload;
    private boolean loginQrCode;
    //二维码地址
    private String loginQrCodeStr;
    //二维码参数
    private String loginQrCodeStrParams;
    //线上考试视频上传试题类别 2-app渲染
    private Integer onlineExamQuestionTypes = 1;
    /**
     * 提示考试网络请求失败
     */
    private String tipWebExamReqError = "网络请求失败，请检查网络后再试.";
    /**
     * 是否考试前校验设备
     */
    private boolean deviceCheck = true;
    /**
     * 是否专注度监测
     */
    private boolean focusMonitor;
    private boolean displayMonitor;
    /**
     * 手机设备可用空间检测频率
     */
    private Long deviceAvailableSpaceCheckRate = 20L;
    /**
     * 最小设备空间
     */
    private Long minDeviceSpace = 400L;
    /**
     * 电池剩余电量的检测频率
     */
    private Long batteryCheckRate = 90L;
    /**
     * 最小设备剩余电量
     */
    private Integer minRemainingBattery = 10;
    private boolean jumpPreVideo;
    private Integer waitVoicePlayMode = 1; // 等待阶段播放模式
    private Integer waitStageCountDownTime = 0; //等待阶段倒计时
    private Integer watchVoicePlayMode = 1; // 观看阶段播放模式
    private Integer watchStageCountDownTime = 0; // 观看阶段倒计时时间
    private Integer readyVoicePlayMode = 1; // 准备阶段播放模式
    /**
     * 试题展示方式
     */
    private Integer showQuestionFlag = 0;
    private boolean showReadyDone;
    private Integer readyStageCountDownTime = 0; // 准备阶段倒计时

    private String videoUploadEndTimeStr = "";
    private String slaveStopTip = "考试时间尚未结束，确定停止录制吗？";
    private String tipSaveVideoStr = "视频录制完成，正在处理中，请不要关闭.";
    private String tipSaveVideoLowMemoryStr = "正在处理中(大约需要30秒)，请不要关闭.";

    private String tipReqApiNetworkError = "您的网络连接异常，请更换稳定的WiFi或4G网络！";
    private String tipTrtcConnLost = "网络连接中断，请更换WiFi或4G网络后重新进入直播考场！";

    /**
     * The default 2 makes trtcRound() return false. Any other non-null value makes it return true.
     */
    private Integer trtcRound = 2;
    /**
     * When this is false, openLocalRecord returns true without looking at trtcLocalRecord or
     * trtcPublishing.
     */
    private boolean isTrtc;// 是否开启trtc
    private boolean isOneByOne;

    public boolean isOffScreen() {
        return offScreen;
    }

    public void setOffScreen(boolean offScreen) {
        this.offScreen = offScreen;
    }

    private boolean offScreen;
    private String trtcSdkAppId;
    private String trtcUserId;
    private String trtcRoomIdStr;
    private String trtcUserSig;
    private String trtcStreamId;
    private String trtcExamRoomId;
    private String trtcTeacherUid;// trtc老师用户id
    private Integer trtcVideoBitrate = 600;
    private String roomArrangeId;
    private String trtcRecordId;
    /**
     * Only the value 2 makes needPublishing return false. Null and the default 1 both count as
     * publishing.
     */
    private Integer trtcPublishing = 1;
    private Integer screenCapturePublish;
    /**
     * When isTrtc is set, local recording is on only if this equals 1 and needPublishing holds.
     * The default 2 keeps it off.
     */
    private Integer trtcLocalRecord = 2;
    //视频和音频混合：默认开启混流
    private boolean mixAudio = true;
    // 是否显示举手功能
    private boolean showHandUp;

    private String tipCollectPaperStr1 = "试卷封装完毕，请点击下一步。";
    private String tipCollectPaperStr2 = "试卷包装展示完毕，请点击下一步。";
    private String tipCollectPaperStr3 = "请在规定时间内提交主机视频，请点击知道了。";
    //是否展示考试指南子界面
    private Integer openExamGuide = 0;
    private List<GuideItem> examGuideContentBOList;
    private Long fileSize = 0L;
    private boolean headset;
    /**
     * Stage marker read by isPreStage (1), isRecordStage (2) and isDisplayStage (3). Because it
     * starts at 1, getOriginalFileName strips a _pre suffix until the stage is changed.
     */
    private int fenreZoStage = 1;

    /**
     * Null is turned into 0 here so that hasShowPaperStage can unbox the result into an int.
     */
    public Integer getShowStageFlag() {
        return showStageFlag == null ? 0 : showStageFlag;
    }

    public void setShowStageFlag(Integer showStageFlag) {
        this.showStageFlag = showStageFlag;
    }

    /**
     * The result depends on the role reported by UserSession. The two branches also differ in
     * whether null can come back.
     */
    public Long getStuExamTime() {
        // In the slave role, a positive summed subject countdown takes priority. Otherwise the raw
        // field is returned unchanged and may still be null or negative. Example: an own countdown
        // of 0 with one subject record reporting 0 returns stuExamTime as stored.
        if (UserSession.getInstance().isSlaveRole()) {
            Long slaveSubjectCountdownTime = getAllSlaveSubjectCountdownTime();
            if (slaveSubjectCountdownTime != null && slaveSubjectCountdownTime > 0) {
                return slaveSubjectCountdownTime;
            }
            return this.stuExamTime;
        } else {
            // The normalized -1 is stored, not just returned. After one read in this branch, the
            // field stays at -1 until setStuExamTime replaces it.
            if (this.stuExamTime == null || this.stuExamTime < 0) {
                // 未设置或小于0时统一记为-1
                this.stuExamTime = (long) -1;
            }

            return stuExamTime;
        }
    }

    private Integer showStageFlag = 0;

    public String getShowPageStageTip() {
        return showPageStageTip;
    }

    public void setShowPageStageTip(String showPageStageTip) {
        this.showPageStageTip = showPageStageTip;
    }

    public boolean isShowStopConfirmDialog() {
        return showStopConfirmDialog;
    }

    public void setShowStopConfirmDialog(boolean showStopConfirmDialog) {
        this.showStopConfirmDialog = showStopConfirmDialog;
    }

    /**
     * Null or any value that StringUtils.isBlank rejects falls back to the fixed label. Every
     * other title, including the default with its line break, is returned as set.
     */
    public String getStopBtnTitle() {
        if (StringUtils.isBlank(stopBtnTitle)) {
            return "交卷";
        }

        return stopBtnTitle;
    }

    public void setStopBtnTitle(String stopBtnTitle) {
        this.stopBtnTitle = stopBtnTitle;
    }

    public Integer getStopBtnShowTime() {
        return stopBtnShowTime;
    }

    public void setStopBtnShowTime(Integer stopBtnShowTime) {
        this.stopBtnShowTime = stopBtnShowTime;
    }

    public boolean isVoiceErrorFinish() {
        return voiceErrorFinish;
    }

    public void setVoiceErrorFinish(boolean voiceErrorFinish) {
        this.voiceErrorFinish = voiceErrorFinish;
    }

    public boolean isRecordErrorMustFinish() {
        return recordErrorMustFinish;
    }

    public void setRecordErrorMustFinish(boolean recordErrorMustFinish) {
        this.recordErrorMustFinish = recordErrorMustFinish;
    }

    public String getWatchDetail() {
        return watchDetail;
    }

    public void setWatchDetail(String watchDetail) {
        this.watchDetail = watchDetail;
    }

    public String getWatchExamVideoUrl() {
        return watchExamVideoUrl;
    }

    public void setWatchExamVideoUrl(String watchExamVideoUrl) {
        this.watchExamVideoUrl = watchExamVideoUrl;
    }

    public List<MediaMessage> getWatchExamPic() {
        return watchExamPic;
    }

    public void setWatchExamPic(List<MediaMessage> watchExamPic) {
        this.watchExamPic = watchExamPic;
    }

    public String getWebExamUrl() {
        return webExamUrl;
    }

    public void setWebExamUrl(String webExamUrl) {
        this.webExamUrl = webExamUrl;
    }

    public void setStuExamTime(Long stuExamTime) {
        this.stuExamTime = stuExamTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExamPaperUrl() {
        return examPaperUrl;
    }

    public void setExamPaperUrl(String examPaperUrl) {
        this.examPaperUrl = examPaperUrl;
    }

    public List<MediaMessage> getExamPic() {
        return examPic;
    }

    public void setExamPic(List<MediaMessage> examPic) {
        this.examPic = examPic;
    }

    public String getExamVideoUrl() {
        return examVideoUrl;
    }

    public void setExamVideoUrl(String examVideoUrl) {
        this.examVideoUrl = examVideoUrl;
    }

    /**
     * Only null or a zero-length string counts as having no web exam URL. Any non-empty string,
     * even one that is not a usable address, makes this return false.
     */
    public boolean isNotWebExam() {
        return webExamUrl == null || webExamUrl.length() == 0;
    }

    /**
     * Returns true as soon as any one of detail, examPic or examVideoUrl is non-empty. Only length
     * is checked, so a detail made of spaces counts as content.
     */
    public boolean examContentIsNotEmpty() {
        if ((detail == null || detail.length() == 0)
                && (examPic == null || examPic.size() == 0)
                && (examVideoUrl == null || examVideoUrl.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same emptiness test as examContentIsNotEmpty to watchDetail, watchExamPic and
     * watchExamVideoUrl. It is true if any one of them is non-empty.
     */
    public boolean preExamContentIsNotEmpty() {
        if ((watchDetail == null || watchDetail.length() == 0)
                && (watchExamPic == null || watchExamPic.size() == 0)
                && (watchExamVideoUrl == null || watchExamVideoUrl.length() == 0)) {
            return false;
        }
        return true;
    }

    public String getFaceCheckStr() {
        return faceCheckStr;
    }

    public void setFaceCheckStr(String faceCheckStr) {
        this.faceCheckStr = faceCheckStr;
    }

    public String getFaceCheckImageName() {
        return faceCheckImageName;
    }

    public void setFaceCheckImageName(String faceCheckImageName) {
        this.faceCheckImageName = faceCheckImageName;
    }

    public Integer getMasterVideoType() {
        return masterVideoType;
    }

    public void setMasterVideoType(Integer masterVideoType) {
        this.masterVideoType = masterVideoType;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public Long getOrgStuUserId() {
        return orgStuUserId;
    }

    public void setOrgStuUserId(Long orgStuUserId) {
        this.orgStuUserId = orgStuUserId;
    }

    /**
     * A missing status is reported as 2, so callers always get a non-null value.
     */
    public Integer getSyncExamStatus() {
        return syncExamStatus == null ? 2 : syncExamStatus;
    }

    public void setSyncExamStatus(Integer syncExamStatus) {
        this.syncExamStatus = syncExamStatus;
    }

    public Integer getFenreZoFlag() {
        return fenreZoFlag;
    }

    public void setFenreZoFlag(Integer fenreZoFlag) {
        this.fenreZoFlag = fenreZoFlag;
    }

    public List<Long> getSimulationQuesIdList() {
        return simulationQuesIdList;
    }

    public void setSimulationQuesIdList(List<Long> simulationQuesIdList) {
        this.simulationQuesIdList = simulationQuesIdList;
    }

    public List<Long> getUserAnswerIdList() {
        return userAnswerIdList;
    }

    public void setUserAnswerIdList(List<Long> userAnswerIdList) {
        this.userAnswerIdList = userAnswerIdList;
    }

    /**
     * Null gives the fixed temporary name. In stage 1, everything from the last "_pre" onward is
     * cut and ".mp4" is appended. Example: "a_b_pre.mp4" becomes "a_b.mp4", and "x_pre_1.mp4"
     * becomes "x.mp4". In stages 2 and 3 the name is returned unchanged.
     */
    public String getOriginalFileName() {
        if (fileName == null) {
            return ".yks_tmp_video.mp4";
        }
        if (isPreStage()) {
            int lastIndexOf = fileName.lastIndexOf("_pre");
            // The index must be above 0, so a name that starts with "_pre", or that lacks it,
            // falls through to the unchanged name.
            if (lastIndexOf > 0) {
                return fileName.substring(0, lastIndexOf) + ".mp4";
            }
        }
        return fileName;
    }

    /**
     * Uses the same fallback name as getOriginalFileName but never strips the _pre suffix, so in
     * stage 1 the two can differ.
     */
    public String getFileName() {
        return fileName == null ? ".yks_tmp_video.mp4" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Trims the stored value in place, so surrounding whitespace is gone from the field after the
     * first read. Null stays null.
     */
    public String getQuality() {
        if (this.quality != null) {
            this.quality = this.quality.trim();
        }
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * A blank or null preset reads as "small". Other values are returned without trimming, unlike
     * getQuality.
     */
    public String getPreQuality() {
        if (StringUtils.isBlank(preQuality)) {
            return "small";
        }
        return preQuality;
    }

    public void setPreQuality(String preQuality) {
        this.preQuality = preQuality;
    }

    /**
     * Null, 0 and negative values all read as 0L. Only a value of 1 or more comes through
     * unchanged.
     */
    public Long getMaxLength() {
        if (maxLength == null || maxLength < 1) {
            return 0L;
        }
        return maxLength;
    }

    public void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isCheckRecord() {

        return checkRecord;
    }

    public void setCheckRecord(boolean checkRecord) {
        this.checkRecord = checkRecord;
    }

    /**
     * Writes 0 into the field when it is null, so later direct reads of checkRecordRate also see
     * 0.
     */
    public Integer getCheckRecordRate() {
        if (this.checkRecordRate == null) {
            this.checkRecordRate = 0;
        }
        return checkRecordRate;
    }

    public void setCheckRecordRate(Integer checkRecordRate) {
        this.checkRecordRate = checkRecordRate;
    }

    /**
     * Three conditions must all hold: checkRecord is set, the rate is above 0, and the break
     * status is not negative. Example: checkRecord true, rate 30, status 0 gives true. The same
     * with rate 0 gives false.
     */
    public boolean isOpenCheckRecord() {
        if (!checkRecord) {
            return false;
        }
        // getCheckRecordRate has already replaced null with 0, so in practice only a zero or
        // negative rate disables checking here.
        Integer checkRecordRate = getCheckRecordRate();
        if (checkRecordRate == null || checkRecordRate <= 0) {
            return false;
        }

        Integer recordBreakStatus = getRecordBreakStatus();
        if (recordBreakStatus == null || recordBreakStatus < 0) {
            return false;
        }

        return true;
    }

    public Integer getRecordBreakStatus() {
        return recordBreakStatus == null ? 0 : recordBreakStatus;
    }

    public void setRecordBreakStatus(Integer recordBreakStatus) {
        this.recordBreakStatus = recordBreakStatus;
    }

    /**
     * True only when the QR-code login flag is on and a QR code string is present. A flag with a
     * blank string still returns false.
     */
    public boolean masterAndSlaveMode() {
        if (!isLoginQrCode()) {
            return false;
        }
        String loginQrCodeStr = getLoginQrCodeStr();
        return !StringUtils.isBlank(loginQrCodeStr);
    }

    public boolean isCompressVideo() {
        return compressVideo;
    }

    public void setCompressVideo(boolean compressVideo) {
        this.compressVideo = compressVideo;
    }

    public Integer getTipWhenMasterBreak() {
        return tipWhenMasterBreak == null ? 0 : tipWhenMasterBreak;
    }

    public void setTipWhenMasterBreak(Integer tipWhenMasterBreak) {
        this.tipWhenMasterBreak = tipWhenMasterBreak;
    }

    public Integer getRecordRetry() {
        return this.recordRetry;
    }

    public void setRecordRetry(Integer recordRetry) {
        this.recordRetry = recordRetry;
    }

    public Integer getCheckNetworkRate() {
        return checkNetworkRate;
    }

    public void setCheckNetworkRate(Integer checkNetworkRate) {
        this.checkNetworkRate = checkNetworkRate;
    }

    public Integer getBlankPaperShoot() {
        return blankPaperShoot;
    }

    public void setBlankPaperShoot(Integer blankPaperShoot) {
        this.blankPaperShoot = blankPaperShoot;
    }

    public Long getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(Long recordLength) {
        this.recordLength = recordLength;
    }

    // 当前录制长度
    private Long recordLength;

    // 有考试语音时优先使用考试语音
    public List<AudioItem> getRecordAudios() {
        // The exam list replaces the record list instead of being merged with it.
        // getDownloadResList therefore fetches one of the two lists, never both.
        List<AudioItem> examAudios = getExamAudios();
        if (!ListUtils.isListEmpty(examAudios)) {
            return examAudios;
        }
        return recordAudios;
    }

    public void setRecordAudios(List<AudioItem> recordAudios) {
        this.recordAudios = recordAudios;
    }

    public List<AudioItem> getExamAudios() {
        return examAudios;
    }

    public void setExamAudios(List<AudioItem> examAudios) {
        this.examAudios = examAudios;
    }

    public Integer getRecordAudioType() {
        return recordAudioType;
    }

    public void setRecordAudioType(Integer recordAudioType) {
        this.recordAudioType = recordAudioType;
    }

    public String getWaitStageRemark() {
        return waitStageRemark;
    }

    public void setWaitStageRemark(String waitStageRemark) {
        this.waitStageRemark = waitStageRemark;
    }

    public List<AudioItem> getWaitStageAudios() {
        return waitStageAudios;
    }

    public void setWaitStageAudios(List<AudioItem> waitStageAudios) {
        this.waitStageAudios = waitStageAudios;
    }

    public Integer getWaitStageTime() {
        return waitStageTime == null ? 0 : waitStageTime;
    }

    public void setWaitStageTime(Integer waitStageTime) {
        this.waitStageTime = waitStageTime;
    }

    /**
     * Null gives 0. Otherwise the stored value is divided by 1000, truncating, and then capped by
     * the inline rule. Example: 45900 gives 45. With waitStageTime 30 the result is 30; with
     * waitStageTime 0 or 60 it stays 45.
     */
    public Integer getWaitStageCountDownTime() {
        if (waitStageCountDownTime == null) {
            return 0;
        }

        // Despite its name, countDownMillSecond holds the quotient. Any stored value below 1000
        // becomes 0, which hasReadyStage treats as no wait stage.
        Integer countDownMillSecond = waitStageCountDownTime / 1000;

        Integer waitStageTime = getWaitStageTime();
        if (waitStageTime > 0 && waitStageTime < countDownMillSecond) { //如果waitStageTime大于0，且有waitStageTime设置的值小于countDownMillSecond，则使用waitStageTime的值.
            return waitStageTime;
        }

        return countDownMillSecond;
    }

    public void setWaitStageCountDownTime(Integer waitStageCountDownTime) {
        this.waitStageCountDownTime = waitStageCountDownTime;
    }

    /**
     * A null play mode reads as 1. The wait and ready play-mode getters use the same fallback.
     */
    public Integer getWatchVoicePlayMode() {
        return watchVoicePlayMode == null ? 1 : watchVoicePlayMode;
    }

    public void setWatchVoicePlayMode(Integer watchVoicePlayMode) {
        this.watchVoicePlayMode = watchVoicePlayMode;
    }

    /**
     * Same derivation as the wait countdown, but capped by watchStageTime. Example: 20000 with
     * watchStageTime 15 gives 15, and 999 gives 0 whatever the stage time is.
     */
    public Integer getWatchStageCountDownTime() {
        if (watchStageCountDownTime == null) {
            return 0;
        }

        Integer countDownMillSecond = watchStageCountDownTime / 1000;

        Integer watchStageTime = getWatchStageTime();
        if (watchStageTime > 0 && watchStageTime < countDownMillSecond) { //如果watchStageTime大于0，且有watchStageTime设置的值小于countDownMillSecond，则使用watchStageTime的值.
            return watchStageTime;
        }

        return countDownMillSecond;
    }

    public void setWatchStageCountDownTime(Integer watchStageCountDownTime) {
        this.watchStageCountDownTime = watchStageCountDownTime;
    }

    public Integer getReadyVoicePlayMode() {
        return readyVoicePlayMode == null ? 1 : readyVoicePlayMode;
    }

    public void setReadyVoicePlayMode(Integer readyVoicePlayMode) {
        this.readyVoicePlayMode = readyVoicePlayMode;
    }

    /**
     * Same derivation, capped by showStageTime. hasShowPaperStage compares this result with 0.
     * Example: 120000 with showStageTime 90 gives 90, and 120000 with showStageTime 0 gives 120.
     */
    public Integer getShowStageCountDownTime() {
        if (showStageCountDownTime == null) {
            return 0;
        }

        Integer countDownMillSecond = showStageCountDownTime / 1000;

        Integer showStageTime = getShowStageTime();

        if (showStageTime > 0 && showStageTime < countDownMillSecond) { //如果showStageTime大于0，且有showStageTime设置的值小于countDownMillSecond，则使用showStageTime的值.
            return showStageTime;
        }

        return countDownMillSecond;
    }

    public void setShowStageCountDownTime(Integer showStageCountDownTime) {
        this.showStageCountDownTime = showStageCountDownTime;
    }

    public List<AudioItem> getShowStageAudios() {
        return showStageAudios;
    }

    public void setShowStageAudios(List<AudioItem> showStageAudios) {
        this.showStageAudios = showStageAudios;
    }

    /**
     * Tests the same four lists, with the same emptiness check, that getDownloadReadyResList
     * gathers. If any list passes the check, this returns true.
     */
    public boolean hasReadyVoice() {
        List<AudioItem> waitStageAudios = getWaitStageAudios();
        List<AudioItem> watchStageAudios = getWatchStageAudios();
        List<AudioItem> readyStageAudios = getReadyStageAudios();
        List<AudioItem> examinationAudios = getExaminationAudios();
        if (!ListUtils.isListEmpty(waitStageAudios)
                || !ListUtils.isListEmpty(watchStageAudios)
                || !ListUtils.isListEmpty(readyStageAudios)
                || !ListUtils.isListEmpty(examinationAudios)
                ) {
            return true;
        }

        return false;
    }

    /**
     * Uses the derived countdowns, not the raw stage times. A stage whose stored countdown is
     * below 1000 does not count, even when its stage time is positive.
     */
    public boolean hasReadyStage() {
        Integer waitStageCountDownTime = getWaitStageCountDownTime();
        Integer watchStageCountDownTime = getWatchStageCountDownTime();
        Integer readyStageCountDownTime = getReadyStageCountDownTime();
        return waitStageCountDownTime > 0 || watchStageCountDownTime > 0
                || readyStageCountDownTime > 0;
    }

    /**
     * Builds a new list in a fixed order: wait, watch, ready, then examination audios. Lists
     * judged empty are skipped. The AudioItem entries go in as DownloadResource, and the caller
     * gets a fresh list each call.
     */
    public List<DownloadResource> getDownloadReadyResList() {
        List<AudioItem> waitStageAudios = getWaitStageAudios();
        List<AudioItem> watchStageAudios = getWatchStageAudios();
        List<AudioItem> readyStageAudios = getReadyStageAudios();
        List<DownloadResource> downloadResList = new ArrayList<>();
        if (!ListUtils.isListEmpty(waitStageAudios)) {
            downloadResList.addAll(waitStageAudios);
        }

        if (!ListUtils.isListEmpty(watchStageAudios)) {
            downloadResList.addAll(watchStageAudios);
        }
        if (!ListUtils.isListEmpty(readyStageAudios)) {
            downloadResList.addAll(readyStageAudios);
        }

        // Reads the field directly, where the other three lists go through getters. The getter
        // returns the same field, so the result is the same.
        if (!ListUtils.isListEmpty(examinationAudios)) {
            downloadResList.addAll(examinationAudios);
        }

        return downloadResList;
    }

    public List<AudioItem> getWatchStageAudios() {
        return watchStageAudios;
    }

    public void setWatchStageAudios(List<AudioItem> watchStageAudios) {
        this.watchStageAudios = watchStageAudios;
    }

    public String getReadyStageRemark() {
        return readyStageRemark;
    }

    public void setReadyStageRemark(String readyStageRemark) {
        this.readyStageRemark = readyStageRemark;
    }

    public List<AudioItem> getReadyStageAudios() {
        return readyStageAudios;
    }

    public void setReadyStageAudios(List<AudioItem> readyStageAudios) {
        this.readyStageAudios = readyStageAudios;
    }

    public Integer getReadyStageTime() {
        return readyStageTime == null ? 0 : readyStageTime;
    }

    public void setReadyStageTime(Integer readyStageTime) {
        this.readyStageTime = readyStageTime;
    }

    /**
     * Adds only the positive wait, ready and watch stage times. Negative values are left out.
     * Example: wait 30, ready -5 and watch 45 give 75. Summing into a long keeps the three int
     * values from overflowing.
     */
    public long getReadyStageAllTime() {
        Integer waitStageTime = getWaitStageTime();
        Integer watchStageTime = getWatchStageTime();
        Integer readyStageTime = getReadyStageTime();
        long allTime = 0;
        // The getters replace null with 0, so these null tests never fire and only the positive
        // check matters.
        if (waitStageTime != null && waitStageTime > 0) {
            allTime += waitStageTime;
        }
        if (readyStageTime != null && readyStageTime > 0) {
            allTime += readyStageTime;
        }
        if (watchStageTime != null && watchStageTime > 0) {
            allTime += watchStageTime;
        }
        return allTime;
    }

    /**
     * Same derivation, capped by readyStageTime. Example: 61000 with readyStageTime 60 gives 60,
     * and 61000 with readyStageTime 0 gives 61.
     */
    public Integer getReadyStageCountDownTime() {
        if (readyStageCountDownTime == null) {
            return 0;
        }

        Integer countDownMillSecond = readyStageCountDownTime / 1000;

        Integer readyStageTime = getReadyStageTime();
        if (readyStageTime > 0 && readyStageTime < countDownMillSecond) { //如果readyStageTime大于0，且有readyStageTime设置的值小于countDownMillSecond，则使用readyStageTime的值.
            return readyStageTime;
        }

        return countDownMillSecond;
    }

    public void setReadyStageCountDownTime(Integer readyStageCountDownTime) {
        this.readyStageCountDownTime = readyStageCountDownTime;
    }

    public Integer getWatchStageTime() {
        return watchStageTime == null ? 0 : watchStageTime;
    }

    public void setWatchStageTime(Integer watchStageTime) {
        this.watchStageTime = watchStageTime;
    }

    public Long getSubjectExamEndCountDownTime() {
        return subjectExamEndCountDownTime;
    }

    public void setSubjectExamEndCountDownTime(Long subjectExamEndCountDownTime) {
        this.subjectExamEndCountDownTime = subjectExamEndCountDownTime;
    }

    public List<ExamSubjectInfo> getStuSubjectRecordBaseVOS() {
        return stuSubjectRecordBaseVOS;
    }

    public void setStuSubjectRecordBaseVOS(List<ExamSubjectInfo> stuSubjectRecordBaseVOS) {
        this.stuSubjectRecordBaseVOS = stuSubjectRecordBaseVOS;
    }


    /**
     * Collects the recording-side audio in this order: record (or exam) prompts, show stage, face
     * recognition, then barcode verification. The ready-stage lists are left to
     * getDownloadReadyResList.
     */
    public List<DownloadResource> getDownloadResList() {
        List<AudioItem> recordAudios = getRecordAudios();
        List<AudioItem> showStageAudios = getShowStageAudios();
        List<AudioItem> faceRecognizeAudios = getFaceRecognizeAudios();
        List<AudioItem> barcodeVerifyAudios = getBarcodeVerifyAudios();

        List<DownloadResource> downloadResList = new ArrayList<>();
        if (!ListUtils.isListEmpty(recordAudios)) {
            downloadResList.addAll(recordAudios);
        }

        if (!ListUtils.isListEmpty(showStageAudios)) {
            downloadResList.addAll(showStageAudios);
        }
        if (!ListUtils.isListEmpty(faceRecognizeAudios)) {
            downloadResList.addAll(faceRecognizeAudios);
        }
        if (!ListUtils.isListEmpty(barcodeVerifyAudios)) {
            downloadResList.addAll(barcodeVerifyAudios);
        }
        return downloadResList;
    }


    private Long slaveSubjectCountdownTime;

    public Integer getShowStageTime() {
        return this.showStageTime == null ? 0 : this.showStageTime;
    }

    public void setShowStageTime(Integer showStageTime) {
        this.showStageTime = showStageTime;
    }

    /**
     * Example: 125000 gives 125 + 5 = 130. Null or 0 gives 0 without the extra 5. Other values,
     * including negative ones, pass through the same formula.
     */
    public Long getSlaveSubjectCountdownTime() {
        if (slaveSubjectCountdownTime == null || slaveSubjectCountdownTime == 0) {
            return 0L;
        }
        // 毫秒转为秒，并额外加5秒
        return (slaveSubjectCountdownTime / 1000) + 5;
    }

    public void setSlaveSubjectCountdownTime(Long slaveSubjectCountdownTime) {
        this.slaveSubjectCountdownTime = slaveSubjectCountdownTime;
    }

    private List<ExamSubjectInfo> stuSubjectRecordBaseVOS;

    /**
     * Starts from this object's own converted countdown and adds what each ExamSubjectInfo
     * reports. Example: own 130 with two subjects reporting 65 and 0 gives 195. getStuExamTime
     * uses this sum in the slave role.
     */
    public Long getAllSlaveSubjectCountdownTime() {
        long allSlaveSubjectTime = getSlaveSubjectCountdownTime();

        List<ExamSubjectInfo> stuSubjectRecordBaseVOS = getStuSubjectRecordBaseVOS();
        if (!ListUtils.isListEmpty(stuSubjectRecordBaseVOS)) {
            for (ExamSubjectInfo subjectInfo : stuSubjectRecordBaseVOS) {
                allSlaveSubjectTime += subjectInfo.getSlaveSubjectCountdownTime();
            }
        }

        return allSlaveSubjectTime;
    }

    /**
     * Counts this exam as one stage plus one per subject record. Example: three subject records
     * give 4, and a null or empty list gives 1.
     */
    public Integer getAllSubjectStage() {
        List<ExamSubjectInfo> stuSubjectRecordBaseVOS = getStuSubjectRecordBaseVOS();
        if (!ListUtils.isListEmpty(stuSubjectRecordBaseVOS)) {
            return 1 + stuSubjectRecordBaseVOS.size();
        }
        return 1;
    }

    /**
     * Needs show type 2, barcode flag 1 and a positive derived countdown. The getter never returns
     * null, so the null test never decides the result.
     */
    public boolean hasBarCodeStage() {
        int stage = getShowType();
        int barCodeFlag = getBarcodeVerifyFlag();
        Integer barcodeVerifyCountDownTime = getBarcodeVerifyCountDownTime();
        if (2 == stage
                && 1 == barCodeFlag
                && barcodeVerifyCountDownTime != null
                && barcodeVerifyCountDownTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only show type 1 or 3, while the face and barcode stages need type 2. The paper
     * display stage therefore never coincides with those two stages.
     */
    public boolean hasShowPaperStage() {
        int stage = getShowType();
        int showPaperFlag = getShowStageFlag();
        int timeout = getShowStageCountDownTime();

        if ((1 == stage || 3 == stage) && 1 == showPaperFlag && timeout > 0) {
            return true;
        }

        return false;
    }

    /**
     * Needs show type 2, face flag 1 and a positive derived face countdown. Like hasBarCodeStage,
     * it can be true only when hasShowPaperStage is false.
     */
    public boolean hasFaceCompareStage() {
        int stage = getShowType();
        int faceCompareFlag = getFaceRecognizeFlag();
        Integer faceRecognizeCountDownTime = getFaceRecognizeCountDownTime();
        if (2 == stage
                && 1 == faceCompareFlag
                && faceRecognizeCountDownTime != null
                && faceRecognizeCountDownTime > 0) {
            return true;
        }

        return false;
    }

    public boolean isLeftOneMinuteTip() {
        return leftOneMinuteTip;
    }

    public boolean isShowIDValidDialog() {
        return showIDValidDialog;
    }

    public void setShowIDValidDialog(boolean showIDValidDialog) {
        this.showIDValidDialog = showIDValidDialog;
    }

    public boolean isRecordWhenUpload() {
        return this.recordWhenUpload;
    }

    public void setRecordWhenUpload(boolean recordWhenUpload) {
        this.recordWhenUpload = recordWhenUpload;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isEnableAEC() {
        return enableAEC;
    }

    public void setEnableAEC(boolean enableAEC) {
        this.enableAEC = enableAEC;
    }

    public boolean isEnableANS() {
        return enableANS;
    }

    public void setEnableANS(boolean enableANS) {
        this.enableANS = enableANS;
    }

    public boolean isEnableAGC() {
        return enableAGC;
    }

    public void setEnableAGC(boolean enableAGC) {
        this.enableAGC = enableAGC;
    }

    public boolean isVideoEncoderMirror() {
        return videoEncoderMirror;
    }

    /**
     * Unboxes cameraDirection. Direction values 3 and 4 disable switching, and every other value
     * allows it.
     */
    public boolean cameraSwitchable() {
        return cameraDirection != 3 && cameraDirection != 4;
    }

    public void setVideoEncoderMirror(boolean videoEncoderMirror) {
        this.videoEncoderMirror = videoEncoderMirror;
    }

    public Integer getVideoRenderMirrorType() {
        return videoRenderMirrorType;
    }

    public void setVideoRenderMirrorType(Integer videoRenderMirrorType) {
        this.videoRenderMirrorType = videoRenderMirrorType;
    }

    /**
     * Compares the boxed value with 1 through unboxing. The value 1 gives true; any other number
     * gives false.
     */
    public boolean getPictureMask() {
        return pictureMask == 1;
    }

    public void setPictureMask(Integer pictureMask) {
        this.pictureMask = pictureMask;
    }

    public Integer getShootDirection() {
        return shootDirection;
    }

    public void setShootDirection(Integer shootDirection) {
        this.shootDirection = shootDirection;
    }

    public Integer getCameraDirection() {
        return cameraDirection;
    }

    public void setCameraDirection(Integer cameraDirection) {
        this.cameraDirection = cameraDirection;
    }

    /**
     * Checks for null first, so an unset direction counts as not landscape. Only the value 2
     * counts as landscape.
     */
    public boolean isLandscape() {
        return shootDirection != null && shootDirection == 2;
    }

    public boolean isRecordStage() {
        return fenreZoStage == 2;
    }

    public boolean isDisplayStage() {
        return fenreZoStage == 3;
    }

    /**
     * True while fenreZoStage is 1, the initial value. getOriginalFileName uses it to decide
     * whether to strip the _pre suffix.
     */
    public boolean isPreStage() {
        return fenreZoStage == 1;
    }

    public boolean isTimeWatermark() {
        return timeWatermark;
    }

    public void setTimeWatermark(boolean timeWatermark) {
        this.timeWatermark = timeWatermark;
    }

    public Integer getSimulationType() {
        return simulationType;
    }

    public void setSimulationType(Integer simulationType) {
        this.simulationType = simulationType;
    }

    public Integer getSimulationExamFlag() {
        return simulationExamFlag;
    }

    public void setSimulationExamFlag(Integer simulationExamFlag) {
        this.simulationExamFlag = simulationExamFlag;
    }

    public void setLeftOneMinuteTip(boolean leftOneMinuteTip) {
        this.leftOneMinuteTip = leftOneMinuteTip;
    }

    public String getShowPaperBarCordImageUrl() {
        return showPaperBarCordImageUrl;
    }

    public void setShowPaperBarCordImageUrl(String showPaperBarCordImageUrl) {
        this.showPaperBarCordImageUrl = showPaperBarCordImageUrl;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public String getShowPaperFaceImageUrl() {
        return showPaperFaceImageUrl;
    }

    public void setShowPaperFaceImageUrl(String showPaperFaceImageUrl) {
        this.showPaperFaceImageUrl = showPaperFaceImageUrl;
    }

    public String getShowPaperBarCode() {
        return showPaperBarCode;
    }

    public void setShowPaperBarCode(String showPaperBarCode) {
        this.showPaperBarCode = showPaperBarCode;
    }

    public Double getShowPaperSimilarity() {
        return showPaperSimilarity;
    }

    public void setShowPaperSimilarity(Double showPaperSimilarity) {
        this.showPaperSimilarity = showPaperSimilarity;
    }

    public Integer getRpAuthResult() {
        return rpAuthResult;
    }

    public void setRpAuthResult(Integer rpAuthResult) {
        this.rpAuthResult = rpAuthResult;
    }

    public Integer getRpFailTimes() {
        return rpFailTimes;
    }

    public void setRpFailTimes(Integer rpFailTimes) {
        this.rpFailTimes = rpFailTimes;
    }

    public boolean isShowLocationVoiceTip() {
        return showLocationVoiceTip;
    }

    public void setShowLocationVoiceTip(boolean showLocationVoiceTip) {
        this.showLocationVoiceTip = showLocationVoiceTip;
    }

    public boolean isShowCountDown() {
        return showCountDown;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    public boolean isShowExamQuestion() {
        return showExamQuestion;
    }

    public void setShowExamQuestion(boolean showExamQuestion) {
        this.showExamQuestion = showExamQuestion;
    }

    public Integer getTimerMode() {
        return timerMode == null ? 1 : timerMode;
    }

    public void setTimerMode(Integer timerMode) {
        this.timerMode = timerMode;
    }

    public boolean isEnterShowQuestion() {
        return enterShowQuestion;
    }

    public void setEnterShowQuestion(boolean enterShowQuestion) {
        this.enterShowQuestion = enterShowQuestion;
    }

    public boolean isCompressQuestImg() {
        return compressQuestImg;
    }

    public void setCompressQuestImg(boolean compressQuestImg) {
        this.compressQuestImg = compressQuestImg;
    }

    public boolean isPlayProcessChangeable() {
        return playProcessChangeable;
    }

    public void setPlayProcessChangeable(boolean playProcessChangeable) {
        this.playProcessChangeable = playProcessChangeable;
    }

    public boolean isEnterBackgroundVoiceTip() {
        return enterBackgroundVoiceTip;
    }

    public void setEnterBackgroundVoiceTip(boolean enterBackgroundVoiceTip) {
        this.enterBackgroundVoiceTip = enterBackgroundVoiceTip;
    }

    public String getQuestionsRemindTip() {
        return questionsRemindTip;
    }

    public void setQuestionsRemindTip(String questionsRemindTip) {
        this.questionsRemindTip = questionsRemindTip;
    }

    public boolean isQuestionStatusSubmit() {
        return questionStatusSubmit;
    }

    public void setQuestionStatusSubmit(boolean questionStatusSubmit) {
        this.questionStatusSubmit = questionStatusSubmit;
    }

    /**
     * Only the value 2 gives true. Null and the default 1 give false, matching the fallback in
     * getOnlineExamQuestionTypes.
     */
    public boolean isAppQuestExam() {

        return onlineExamQuestionTypes != null && onlineExamQuestionTypes == 2;
    }

    /**
     * Clamps values below 1 to 0 and writes the clamp back. Example: -5 becomes 0 in the field
     * itself, while 30 is returned unchanged.
     */
    public Long getFaceCheckRate() {
        if (faceCheckRate < 1L) {
            faceCheckRate = 0L;
        }
        return faceCheckRate;
    }

    public void setFaceCheckRate(Long faceCheckRate) {
        this.faceCheckRate = faceCheckRate;
    }

    /**
     * Null, 0 and negative values all read as 0, so the default 60 survives only if no smaller
     * value is set.
     */
    public Integer getMinLength() {
        if (minLength == null || minLength < 1) {
            return 0;
        }

        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    /**
     * Null, 0 and negative values read as 3 without changing the field.
     */
    public Integer getShootLimitNum() {
        if (this.shootLimitNum == null || this.shootLimitNum < 1) {
            return 3;
        }
        return this.shootLimitNum;
    }

    public void setShootLimitNum(Integer shootLimitNum) {
        this.shootLimitNum = shootLimitNum;
    }

    public boolean isFilemd5() {
        return filemd5;
    }

    public void setFilemd5(boolean filemd5) {
        this.filemd5 = filemd5;
    }

    public boolean isEnterRecordFlag() {
        return enterRecordFlag;
    }

    public void setEnterRecordFlag(boolean enterRecordFlag) {
        this.enterRecordFlag = enterRecordFlag;
    }

    public Long getSegmentTime() {
        return segmentTime;
    }

    public void setSegmentTime(Long segmentTime) {
        this.segmentTime = segmentTime;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public Integer getSnapshotUploadTime() {
        return snapshotUploadTime;
    }

    public void setSnapshotUploadTime(Integer snapshotUploadTime) {
        this.snapshotUploadTime = snapshotUploadTime;
    }

    public Integer getSnapshotUploadEndTime() {
        return snapshotUploadEndTime;
    }

    public void setSnapshotUploadEndTime(Integer snapshotUploadEndTime) {
        this.snapshotUploadEndTime = snapshotUploadEndTime;
    }

    public boolean isPhotoUpload() {
        return photoUpload;
    }

    public void setPhotoUpload(boolean photoUpload) {
        this.photoUpload = photoUpload;
    }

    // 获取试卷照片验证需要提交的参数
    public Map<String, Object> toPhotoSubmitParamMap() {

        // Puts in only the keys whose values are present, so the map can be empty. Every call
        // builds a new mutable map.
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        String schoolId = getSchoolId();
        if (schoolId != null) {
            stringObjectMap.put("schoolId", schoolId);
        }

        // Reads subjectRecordId straight from the inherited field, unlike schoolId and esId, which
        // come through getters.
        String subjectRecordId = this.subjectRecordId;
        if (subjectRecordId != null) {
            stringObjectMap.put("subjectRecordId", subjectRecordId);
        }
        String esId = getEsId();
        if (esId != null) {
            stringObjectMap.put("esId", esId);
        }
        String applyId = this.applyId;
        if (applyId != null) {
            stringObjectMap.put("applyId", applyId);
        }

        // getScheduleId is called twice, once for the test and once for the value. Both calls must
        // return the same non-null value for the entry to be consistent.
        if (getScheduleId() != null) {
            stringObjectMap.put("scheduleId", getScheduleId());
        }

        String profId = getProfId();
        if (profId != null) {
            stringObjectMap.put("profId", profId);
        }
        String profName = getProfName();
        if (profName != null) {
            stringObjectMap.put("profName", profName);
        }
        String esName = getEsName();
        if (esName != null) {
            stringObjectMap.put("esName", esName);
        }

        String idCardNo = this.idCardNo;
        if (idCardNo != null) {
            stringObjectMap.put("idCardNo", idCardNo);
        }

        String questionId = getQuestionId();
        if (questionId != null) {
            stringObjectMap.put("questionId", questionId);
        }

        // videoCode is the one entry filtered with StringUtils.isBlank. An empty or blank code is
        // left out, while the other string entries are added even when empty.
        if (!StringUtils.isBlank(videoCode)) {
            stringObjectMap.put("videoCode", videoCode);
        }
        Integer master = getMaster();
        if (master != null) {
            stringObjectMap.put("master", master);
        }

        return stringObjectMap;
    }

    public boolean isLoginQrCode() {
        return loginQrCode;
    }

    public void setLoginQrCode(boolean loginQrCode) {
        this.loginQrCode = loginQrCode;
    }

    public String getLoginQrCodeStr() {
        return loginQrCodeStr;
    }

    public void setLoginQrCodeStr(String loginQrCodeStr) {
        this.loginQrCodeStr = loginQrCodeStr;
    }

    public String getLoginQrCodeStrParams() {
        return loginQrCodeStrParams;
    }

    public void setLoginQrCodeStrParams(String loginQrCodeStrParams) {
        this.loginQrCodeStrParams = loginQrCodeStrParams;
    }

    public Integer getOnlineExamQuestionTypes() {
        return onlineExamQuestionTypes == null ? 1 : onlineExamQuestionTypes;
    }

    public void setOnlineExamQuestionTypes(Integer onlineExamQuestionTypes) {
        this.onlineExamQuestionTypes = onlineExamQuestionTypes;
    }

    public String getTipWebExamReqError() {
        return tipWebExamReqError;
    }

    public void setTipWebExamReqError(String tipWebExamReqError) {
        this.tipWebExamReqError = tipWebExamReqError;
    }

    public boolean isDeviceCheck() {
        return deviceCheck;
    }

    public void setDeviceCheck(boolean deviceCheck) {
        this.deviceCheck = deviceCheck;
    }

    public boolean isFocusMonitor() {
        return focusMonitor;
    }

    public void setFocusMonitor(boolean focusMonitor) {
        this.focusMonitor = focusMonitor;
    }

    public boolean isDisplayMonitor() {
        return displayMonitor;
    }

    public void setDisplayMonitor(boolean displayMonitor) {
        this.displayMonitor = displayMonitor;
    }

    public Long getDeviceAvailableSpaceCheckRate() {
        return deviceAvailableSpaceCheckRate;
    }

    public void setDeviceAvailableSpaceCheckRate(Long deviceAvailableSpaceCheckRate) {
        this.deviceAvailableSpaceCheckRate = deviceAvailableSpaceCheckRate;
    }

    public Long getMinDeviceSpace() {
        return minDeviceSpace;
    }

    public void setMinDeviceSpace(Long minDeviceSpace) {
        this.minDeviceSpace = minDeviceSpace;
    }

    public Long getBatteryCheckRate() {
        return batteryCheckRate;
    }

    public void setBatteryCheckRate(Long batteryCheckRate) {
        this.batteryCheckRate = batteryCheckRate;
    }

    public Integer getMinRemainingBattery() {
        return minRemainingBattery;
    }

    public void setMinRemainingBattery(Integer minRemainingBattery) {
        this.minRemainingBattery = minRemainingBattery;
    }

    public boolean isJumpPreVideo() {
        return jumpPreVideo;
    }

    public void setJumpPreVideo(boolean jumpPreVideo) {
        this.jumpPreVideo = jumpPreVideo;
    }

    public Integer getWaitVoicePlayMode() {
        return waitVoicePlayMode == null ? 1 : waitVoicePlayMode;
    }

    public void setWaitVoicePlayMode(Integer waitVoicePlayMode) {
        this.waitVoicePlayMode = waitVoicePlayMode;
    }

    public boolean isShowReadyDone() {
        return showReadyDone;
    }

    public void setShowReadyDone(boolean showReadyDone) {
        this.showReadyDone = showReadyDone;
    }

    public Integer getShowQuestionFlag() {
        return showQuestionFlag == null ? 0 : showQuestionFlag;
    }

    public void setShowQuestionFlag(Integer showQuestionFlag) {
        this.showQuestionFlag = showQuestionFlag;
    }

    public String getVideoUploadEndTimeStr() {
        return videoUploadEndTimeStr;
    }

    public void setVideoUploadEndTimeStr(String videoUploadEndTimeStr) {
        this.videoUploadEndTimeStr = videoUploadEndTimeStr;
    }

    public String getSlaveStopTip() {
        return slaveStopTip;
    }

    public void setSlaveStopTip(String slaveStopTip) {
        this.slaveStopTip = slaveStopTip;
    }

    public String getTipSaveVideoStr() {
        return tipSaveVideoStr;
    }

    public String getTipSaveVideoLowMemoryStr() {
        return tipSaveVideoLowMemoryStr;
    }

    public void setTipSaveVideoStr(String tipSaveVideoStr) {
        this.tipSaveVideoStr = tipSaveVideoStr;
    }

    public void setTipSaveVideoLowMemoryStr(String tipSaveVideoLowMemoryStr) {
        this.tipSaveVideoLowMemoryStr = tipSaveVideoLowMemoryStr;
    }

    public String getTipReqApiNetworkError() {
        return tipReqApiNetworkError;
    }

    public void setTipReqApiNetworkError(String tipReqApiNetworkError) {
        this.tipReqApiNetworkError = tipReqApiNetworkError;
    }

    public String getTipTrtcConnLost() {
        return tipTrtcConnLost;
    }

    public void setTipTrtcConnLost(String tipTrtcConnLost) {
        this.tipTrtcConnLost = tipTrtcConnLost;
    }

    /**
     * Null gives false. Otherwise the result is true for every value except 2, including the value
     * 1.
     */
    public boolean trtcRound() {
        return trtcRound == null ? false : trtcRound != 2;
    }

    public Integer getTrtcRound() {
        return trtcRound;
    }

    public void setTrtcRound(Integer trtcRound) {
        this.trtcRound = trtcRound;
    }

    public boolean isTrtc() {
        return isTrtc;
    }

    public void setTrtc(boolean trtc) {
        isTrtc = trtc;
    }

    public boolean isOneByOne() {
        return isOneByOne;
    }

    public void setOneByOne(boolean oneByOne) {
        isOneByOne = oneByOne;
    }

    public String getTrtcSdkAppId() {
        return trtcSdkAppId;
    }

    public void setTrtcSdkAppId(String trtcSdkAppId) {
        this.trtcSdkAppId = trtcSdkAppId;
    }

    public String getTrtcRoomIdStr() {
        return trtcRoomIdStr;
    }

    public void setTrtcRoomIdStr(String trtcRoomIdStr) {
        this.trtcRoomIdStr = trtcRoomIdStr;
    }

    public String getTrtcUserId() {
        return trtcUserId;
    }

    public void setTrtcUserId(String trtcUserId) {
        this.trtcUserId = trtcUserId;
    }

    public String getTrtcUserSig() {
        return trtcUserSig;
    }

    public void setTrtcUserSig(String trtcUserSig) {
        this.trtcUserSig = trtcUserSig;
    }

    public String getTrtcStreamId() {
        return trtcStreamId;
    }

    public void setTrtcStreamId(String trtcStreamId) {
        this.trtcStreamId = trtcStreamId;
    }

    public String getTrtcExamRoomId() {
        return trtcExamRoomId;
    }

    public void setTrtcExamRoomId(String trtcExamRoomId) {
        this.trtcExamRoomId = trtcExamRoomId;
    }

    public String getTrtcTeacherUid() {
        return trtcTeacherUid;
    }

    public void setTrtcTeacherUid(String trtcTeacherUid) {
        this.trtcTeacherUid = trtcTeacherUid;
    }

    public Integer getTrtcVideoBitrate() {
        return trtcVideoBitrate;
    }

    public void setTrtcVideoBitrate(Integer trtcVideoBitrate) {
        this.trtcVideoBitrate = trtcVideoBitrate;
    }

    public String getRoomArrangeId() {
        return roomArrangeId;
    }

    public void setRoomArrangeId(String roomArrangeId) {
        this.roomArrangeId = roomArrangeId;
    }

    public String getTrtcRecordId() {
        return trtcRecordId;
    }

    public void setTrtcRecordId(String trtcRecordId) {
        this.trtcRecordId = trtcRecordId;
    }

    /**
     * Only an explicit 2 turns publishing off. Null is treated the same as publishing.
     */
    public boolean needPublishing() {
        return trtcPublishing == null || trtcPublishing != 2;
    }

    public Integer getTrtcPublishing() {
        return trtcPublishing;
    }

    public void setTrtcPublishing(Integer trtcPublishing) {
        this.trtcPublishing = trtcPublishing;
    }

    public Integer getScreenCapturePublish() {
        return screenCapturePublish;
    }

    public void setScreenCapturePublish(Integer screenCapturePublish) {
        this.screenCapturePublish = screenCapturePublish;
    }

    public Integer getTrtcLocalRecord() {
        return trtcLocalRecord;
    }

    public void setTrtcLocalRecord(Integer trtcLocalRecord) {
        this.trtcLocalRecord = trtcLocalRecord;
    }

    /**
     * Without trtc, local recording is always on. With trtc, it needs trtcLocalRecord equal to 1
     * and publishing not turned off. Example: trtc with local record 1 and publishing 2 gives
     * false.
     */
    public boolean openLocalRecord() {
        if (!isTrtc) {
            return true;
        }

        return trtcLocalRecord != null && trtcLocalRecord == 1 && needPublishing();
    }

    public boolean isMixAudio() {
        return mixAudio;
    }

    public void setMixAudio(boolean mixAudio) {
        this.mixAudio = mixAudio;
    }

    public List<AudioItem> getExaminationAudios() {
        return examinationAudios;
    }

    public void setExaminationAudios(List<AudioItem> examinationAudios) {
        this.examinationAudios = examinationAudios;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isHeadset() {
        return headset;
    }

    public void setHeadset(boolean headset) {
        this.headset = headset;
    }

    public int getFenreZoStage() {
        return fenreZoStage;
    }

    public void setFenreZoStage(int fenreZoStage) {
        this.fenreZoStage = fenreZoStage;
    }

    public String getTipCollectPaperStr1() {
        return tipCollectPaperStr1;
    }

    public void setTipCollectPaperStr1(String tipCollectPaperStr1) {
        this.tipCollectPaperStr1 = tipCollectPaperStr1;
    }

    public String getTipCollectPaperStr2() {
        return tipCollectPaperStr2;
    }

    public void setTipCollectPaperStr2(String tipCollectPaperStr2) {
        this.tipCollectPaperStr2 = tipCollectPaperStr2;
    }

    public String getTipCollectPaperStr3() {
        return tipCollectPaperStr3;
    }

    public void setTipCollectPaperStr3(String tipCollectPaperStr3) {
        this.tipCollectPaperStr3 = tipCollectPaperStr3;
    }

    public boolean isShowHandUp() {
        return showHandUp;
    }

    public void setShowHandUp(boolean showHandUp) {
        this.showHandUp = showHandUp;
    }

    public Integer getOpenExamGuide() {
        return openExamGuide;
    }

    public void setOpenExamGuide(Integer openExamGuide) {
        this.openExamGuide = openExamGuide;
    }

    /**
     * Null or any value other than 1 means the guide screen is off. The default 0 gives false.
     */
    public boolean isOpenExamGuide() {
        return openExamGuide != null && openExamGuide == 1;
    }

    public List<GuideItem> getExamGuideContentBOList() {
        return examGuideContentBOList;
    }

    public void setExamGuideContentBOList(List<GuideItem> examGuideContentBOList) {
        this.examGuideContentBOList = examGuideContentBOList;
    }

    // 按指南序号索引考试指南内容，跳过没有序号的项
    public Map<Integer, GuideItem> getExamGuideMap() {
        // Returns null, not an empty map, when there is no list. A list whose items all lack a
        // number gives an empty map instead.
        if (ListUtils.isListEmpty(examGuideContentBOList)) {
            return null;
        }
        Map<Integer, GuideItem> guideMap = new HashMap<>();
        for (GuideItem guideItem : examGuideContentBOList) {
            Integer guideNo = guideItem.getGuideNo();
            if (guideNo == null) {
                continue;
            }
            // If two items share a guideNo, the later one in list order replaces the earlier one.
            guideMap.put(guideNo, guideItem);
        }
        return guideMap;
    }

    public Integer getFaceRecognizeFlag() {
        return faceRecognizeFlag == null ? 0 : faceRecognizeFlag;
    }

    public void setFaceRecognizeFlag(Integer faceRecognizeFlag) {
        this.faceRecognizeFlag = faceRecognizeFlag;
    }

    public Integer getBarcodeVerifyFlag() {
        return barcodeVerifyFlag == null ? 0 : barcodeVerifyFlag;
    }

    public void setBarcodeVerifyFlag(Integer barcodeVerifyFlag) {
        this.barcodeVerifyFlag = barcodeVerifyFlag;
    }

    /**
     * Same derivation, capped by barcodeVerifyTime. Example: 30000 with barcodeVerifyTime 20 gives
     * 20, and 30000 with barcodeVerifyTime 40 gives 30.
     */
    public Integer getBarcodeVerifyCountDownTime() {
        if (barcodeVerifyCountDownTime == null) {
            return 0;
        }

        Integer countDownMillSecond = barcodeVerifyCountDownTime / 1000;

        Integer barcodeVerifyTime = getBarcodeVerifyTime();
        if (barcodeVerifyTime > 0 && barcodeVerifyTime < countDownMillSecond) { //如果barcodeVerifyTime大于0，且有barcodeVerifyTime设置的值小于countDownMillSecond，则使用barcodeVerifyTime的值.
            return barcodeVerifyTime;
        }

        return countDownMillSecond;
    }

    public void setBarcodeVerifyCountDownTime(Integer barcodeVerifyCountDownTime) {
        this.barcodeVerifyCountDownTime = barcodeVerifyCountDownTime;
    }

    /**
     * All three predicates are evaluated before the result is combined. Show type 1 or 3 can only
     * enable the display stage, and type 2 can only enable face or barcode checks.
     */
    public boolean hasPaperStages() {
        boolean hasShowPaperStage = hasShowPaperStage();
        boolean hasFaceCompareStage = hasFaceCompareStage();
        boolean hasBarCodeStage = hasBarCodeStage();
        if (hasShowPaperStage || hasFaceCompareStage || hasBarCodeStage) {
            return true;
        }
        return false;
    }

    public Integer getBarcodeVerifyTime() {
        return barcodeVerifyTime == null ? 0 : barcodeVerifyTime;
    }

    public void setBarcodeVerifyTime(Integer barcodeVerifyTime) {
        this.barcodeVerifyTime = barcodeVerifyTime;
    }

    public Integer getFaceRecognizeTime() {
        return this.faceRecognizeTime == null ? 0 : faceRecognizeTime;
    }

    public void setFaceRecognizeTime(Integer faceRecognizeTime) {
        this.faceRecognizeTime = faceRecognizeTime;
    }

    public List<AudioItem> getFaceRecognizeAudios() {
        return faceRecognizeAudios;
    }

    public void setFaceRecognizeAudios(List<AudioItem> faceRecognizeAudios) {
        this.faceRecognizeAudios = faceRecognizeAudios;
    }

    public List<AudioItem> getBarcodeVerifyAudios() {
        return barcodeVerifyAudios;
    }

    public void setBarcodeVerifyAudios(List<AudioItem> barcodeVerifyAudios) {
        this.barcodeVerifyAudios = barcodeVerifyAudios;
    }

    /**
     * Same derivation, capped by faceRecognizeTime. Example: 15500 with faceRecognizeTime 10 gives
     * 10, and 800 gives 0, which makes hasFaceCompareStage false.
     */
    public Integer getFaceRecognizeCountDownTime() {
        if (faceRecognizeCountDownTime == null) {
            return 0;
        }

        Integer countDownMillSecond = faceRecognizeCountDownTime / 1000;

        Integer faceRecognizeTime = getFaceRecognizeTime();
        if (faceRecognizeTime > 0 && faceRecognizeTime < countDownMillSecond) { //如果faceRecognizeTime大于0，且有faceRecognizeTime设置的值小于countDownMillSecond，则使用faceRecognizeTime的值.
            return faceRecognizeTime;
        }

        return countDownMillSecond;
    }

    public void setFaceRecognizeCountDownTime(Integer faceRecognizeCountDownTime) {
        this.faceRecognizeCountDownTime = faceRecognizeCountDownTime;
    }

}
