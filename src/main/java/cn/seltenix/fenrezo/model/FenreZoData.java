/*
 * Carries one exam video recording as public fields with getters and setters, and turns it into
 * request parameter maps. URL lists are kept as ';'-joined strings and play statuses as ','-joined
 * strings; the append methods build them, skipping URLs already present, and getPlayableFlag
 * summarises remotePlayStatus. fillRecordParams copies the filled fields into a caller's map.
 * Along the way it calls putPaperExhibitList, which looks up stored exhibit records through
 * FenreZoDao4, and fillPaperPics, which looks up blank-paper photos through PaperPictureStore.
 * stuVideoLength is shared state: putPaperExhibitList lowers it by each exhibit duration, and
 * fillRecordParams sends the lowered value and then restores the original. toRecordMap builds a
 * smaller, fresh map.
 */
package cn.seltenix.fenrezo.model;

import android.text.TextUtils;

import app.fenrezo.db.PaperPictureStore;
import app.fenrezo.db.FenreZoDao4;

import app.exam.support.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ValueSource methods further down expose recordId, playType, duration and videoPath.
 */
public class FenreZoData implements ValueSource {

    public int sourceType;
    public Double videoDuration;
    public String examVideoUrl;
    public String paperPhotoUrl;
    public String paperVideoUrl;
    public String paperImage;
    public String teamId;
    public String videoPath;
    public String photoPath;
    public String recordName;
    /**
     * Paired with localVideoUrl. getVideoUrl and toRecordMap prefer this field whenever it is
     * non-null, while getLocalVideoUrl and fillRecordParams prefer localVideoUrl.
     */
    public String remoteVideoUrl;
    public long duration;
    public Integer examCount;
    public Integer playType;
    public String attachUrl;
    public Integer uploadPaperVideo;
    public String examName;
    public String photoUrls;        // 以 ; 分隔的照片地址
    public String attestUrlId;
    public Integer paperType;
    public String recordState;
    public Long recordId;
    public Integer stuPaperState;
    public Integer videoRecordState;
    public Integer uploadState4;
    public Integer totalVideoCount;
    public Integer recordFinishCount;
    public Integer uploadStuVideoCount;
    public Long startTime;
    /**
     * Key for the blank-paper photo lookup in fillPaperPics, and the first entry that toRecordMap
     * puts.
     */
    public Long subjectRecordId;
    public Long endDuration;
    public String pageId;
    public Integer videoState;
    public Long paperDuration;
    public String videoCode;
    public String pic1Url;
    public String paperLabel;
    public String pic2Url;
    public String paperNo;
    public String videoName;
    public Long paperVideoId;
    public String paperName;
    public Integer videoDisplayStatus;
    public Integer uploadState;
    public Integer recordCount;
    public Integer videoFlag;
    public Integer ownerFlag;
    public int orderNumber;
    public Integer stuCount;
    public int paperIndex;
    public Integer playState;
    public String paperCode;
    public String fileName;
    public String paperTitle;
    public Integer videoGroupState;
    public String subjectName;
    public String tmpTxFileName;
    public Integer recordFlag;
    public String recordMd5;
    public String examStatus;
    public String videoFileName;
    public String uploadUrl;
    public String md5;
    public String pageTitle;
    public Integer examStatusFlag;
    public String localVideoUrl;    // 以 ; 分隔的视频地址
    public String readyVideoUrl;    // 以 ; 分隔的视频地址
    public String localVideoPath;
    public String paperExhibitUrl;  // 以 ; 分隔的试卷展台视频地址
    public String paperUrl;
    public String fileValidCode;
    public String playUrl;
    public String localPlayStatus;  // 以 , 分隔的播放状态
    public Integer type;
    public String remotePlayStatus; // 以 , 分隔的播放状态
    public Integer examRecordState;
    public String paperVideoLength;
    public Integer photoCount = 0;
    public Integer readyState = 1;
    /**
     * Total student video length. putPaperExhibitList lowers it by each exhibit duration, and
     * fillRecordParams restores the saved value once it has read the lowered one.
     */
    public Long stuVideoLength = 0L;
    /**
     * Stays null until addVideo creates the list. fillRecordParams sends it only when it has
     * entries.
     */
    public List<VideoItem> videoList = null;


    public Double getVideoDuration() {
        return videoDuration;
    }

    public Integer getVideoDisplayStatus() {
        // A null status is reported as 0.
        return videoDisplayStatus == null ? 0 : videoDisplayStatus;
    }

    /**
     * True only when the ready, main and exhibit URL strings are all null or empty. The main URL
     * comes from getVideoUrl, which returns remoteVideoUrl whenever it is non-null, so an empty
     * remoteVideoUrl counts as no main video even when localVideoUrl is set.
     */
    public boolean hasNoVideoSource() {
        String readyVideoUrl = getReadyVideoUrl();
        String localVideoUrl = getVideoUrl();
        String paperExhibitUrl = getPaperExhibitUrl();
        return TextUtils.isEmpty(readyVideoUrl) &&
                TextUtils.isEmpty(localVideoUrl) &&
                TextUtils.isEmpty(paperExhibitUrl);
    }

    /**
     * 设置备考视频播放总时长，为 null 转成 0
     *
     * @param duration
     */
    public void setStuVideoLength(Long duration) {
        this.stuVideoLength = duration == null ? 0L : duration;
    }

    public String getPaperExhibitUrl() {
        return paperExhibitUrl;
    }

    public String getLocalVideoUrl() {
        // Prefers localVideoUrl and falls back to remoteVideoUrl only when localVideoUrl is null.
        // An empty localVideoUrl is returned as it is.
        return localVideoUrl == null ? remoteVideoUrl : localVideoUrl;
    }

    /**
     * 将逗号拼接的 remotePlayStatus 拆开统计
     *
     * @return -1：没有状态  0：有状态为 0  1：全部为 1  2：没有为 1 的  3：部分为 1
     */
    public Integer getPlayableFlag() {
        // A null or empty string yields -1 before any splitting.
        if (remotePlayStatus == null || remotePlayStatus.length() == 0) return -1;

        String[] status = remotePlayStatus.split(",");
        int total = 0, validCount = 0;
        for (String s : status) {
            // Empty parts are skipped and not counted, so "1,,1" has two valid parts, both 1, and
            // returns 1.
            if (s == null || s.length() == 0) continue;
            validCount++;
            // The first "0" ends the scan, so "1,0,2" returns 0 whatever follows.
            if (s.equals("0")) return 0;
            if (s.equals("1")) total++;
        }
        // Parts other than "0" and "1" count as valid but not toward total: "1,1" gives 1, "2,2"
        // gives 2 and "1,2" gives 3. For "," the split yields no parts, both counts stay 0 and the
        // result is 1.
        if (total == validCount) return 1;
        return total == 0 ? 2 : 3;
    }

    public String getPhotoUrls() {
        return photoUrls;
    }

    public Integer getPlayState() {
        // A null state is reported as 1.
        return playState == null ? 1 : playState;
    }

    public String getVideoUrl() {
        // The opposite preference to getLocalVideoUrl: remoteVideoUrl is returned whenever it is
        // non-null, even when empty, and localVideoUrl only when remoteVideoUrl is null.
        return remoteVideoUrl == null ? localVideoUrl : remoteVideoUrl;
    }

    /**
     * 把白卷正反面照片地址放入参数
     *
     * @param map
     */
    public void fillPaperPics(Map<String, Object> map) {
        // The Long is turned into text by concatenation, so a null subjectRecordId is looked up as
        // "null". When no photo info is found, the map is left unchanged.
        ExamPhotoInfo info = PaperPictureStore.findLatestPending("" + subjectRecordId);
        if (info != null) {
            map.put("frontBlankPaperPic", info.getPic1OssUrl());
            map.put("reverseBlankPaperPic", info.getPic2OssUrl());
        }
    }

    /**
     * 把本条录像的各项数据放入参数
     *
     * @param map
     * @return 传入的 map，map 为 null 时返回 null
     */
    public Map<String, Object> fillRecordParams(Map<String, Object> map, Integer fromSugar) {
        // A null map returns at once, so no lookups run and stuVideoLength is untouched.
        if (map == null) return null;
        // A null fromSugar counts as not result analysis. The null check comes first, so the
        // comparison with 1 never unboxes null.
        boolean isResultAnalysis = fromSugar != null && fromSugar == 1;
        int eaxamPaperEachBoxCount = 3;

        // Chooses the first non-empty value of localVideoUrl and then remoteVideoUrl, the reverse
        // of getVideoUrl's order. "videoUrl" is skipped when both are null or empty.
        String compositeVideo = null;
        if (localVideoUrl != null && localVideoUrl.length() > 0) {
            compositeVideo = localVideoUrl;
        } else if (remoteVideoUrl != null && remoteVideoUrl.length() > 0) {
            compositeVideo = remoteVideoUrl;
        }
        if (compositeVideo != null) map.put("videoUrl", StringUtils.joinWithoutShowPaper(compositeVideo));
        // Saved because putPaperExhibitList, reached below, subtracts each exhibit duration from
        // the field. Restoring it after "stuVideoLength" is put keeps the field unchanged, so
        // repeated calls start from the same total.
        Long storedStuVideoLength = this.stuVideoLength;
        if (!TextUtils.isEmpty(paperExhibitUrl)) {
            // Result analysis sends the joined exhibit string and a total from
            // FenreZoDao4.sumShowPaperDuration, which is given paperVideoUrl rather than
            // paperExhibitUrl. The other path sends a per-video list and lowers stuVideoLength.
            if (isResultAnalysis) {
                map.put("paperExhibitVideoUrl", paperExhibitUrl);
                map.put("paperExhibitVideoLength", FenreZoDao4.sumShowPaperDuration(paperVideoUrl));
            } else {
                putPaperExhibitList(map, paperExhibitUrl);
            }
        }
        if (videoList != null && videoList.size() > 0)
            map.put("videoList", videoList);
        // Adds front and reverse blank-paper photo URLs when a pending photo record exists for
        // subjectRecordId.
        fillPaperPics(map);

        // 照片多于 3 张时只取前 3 张
        if (!TextUtils.isEmpty(photoUrls)) {
            String photoRealPth = "";
            // This local array shadows the photoUrls field, so this.photoUrls is used for the
            // untrimmed string.
            String[] photoUrls = this.photoUrls.split(";");
            // Only more than three photos are trimmed: "a;b;c;d" builds ";a;b;c", which becomes
            // "a;b;c".
            if (photoUrls.length > eaxamPaperEachBoxCount) {
                for (int i = 0; i < eaxamPaperEachBoxCount; i++) {
                    photoRealPth += ";" + photoUrls[i];
                }
                // Each piece is prefixed with ';', so the built string always starts with one.
                if (photoRealPth.startsWith(";"))
                    photoRealPth = photoRealPth.substring(1);
                // A trailing ';' appears only when the third part is empty, as in "a;b;;d".
                if (photoRealPth.endsWith(";"))
                    photoRealPth = photoRealPth.substring(0, photoRealPth.length() - 1);
            }
            // With three or fewer photos, photoRealPth stays empty and the full joined string is
            // sent unchanged.
            map.put("recordPhoto", TextUtils.isEmpty(photoRealPth) ? this.photoUrls : photoRealPth);
        }
        // This is the possibly lowered value. A total of 60000 with one exhibit of 20000 sends
        // 40000, and when exhibits use up the whole total the key is left out.
        if (this.stuVideoLength != null &&
                this.stuVideoLength > 0) map.put("stuVideoLength", stuVideoLength);
        this.stuVideoLength = storedStuVideoLength;

        // Only null is excluded, so an empty id is still sent. The key is spelled "attestUrlID".
        if (attestUrlId != null)
            map.put("attestUrlID", attestUrlId);
        if (fileValidCode != null && fileValidCode.length() > 0)
            map.put("fileValidCode", fileValidCode);
        if (readyVideoUrl != null && readyVideoUrl.length() > 0)
            map.put("readyVideoUrl", readyVideoUrl);
        if (localPlayStatus != null && localPlayStatus.length() > 0)
            map.put("localPlayStatus", localPlayStatus);
        // playableFlag is sent only alongside a non-empty remotePlayStatus.
        if (remotePlayStatus != null && remotePlayStatus.length() > 0) {
            map.put("remotePlayStatus", remotePlayStatus);
            int playableFlag = getPlayableFlag();
            if (playableFlag > -1)
                map.put("playableFlag", playableFlag);
        }

        return map;
    }

    /**
     * Builds a fresh map rather than filling one. The URL comes from getVideoUrl, so
     * remoteVideoUrl wins when non-null. Unlike in fillRecordParams, the two status strings are
     * sent whenever they are non-null, even if empty.
     */
    public Map<String, Object> toRecordMap() {
        Map<String, Object> map = new HashMap<>();
        if (subjectRecordId != null) map.put("subjectRecordId", subjectRecordId);
        String videoUrl = getVideoUrl();
        if (videoUrl != null) map.put("videoUrl", videoUrl);
        if (localPlayStatus != null) map.put("localPlayStatus", localPlayStatus);
        if (remotePlayStatus != null) map.put("remotePlayStatus", remotePlayStatus);
        int playableFlag = getPlayableFlag();
        if (playableFlag > -1) map.put("playableFlag", playableFlag);
        return map;
    }

    /**
     * @param map
     * @param paperExhibitUrlStr 试卷展台视频地址
     */
    public void putPaperExhibitList(Map<String, Object> map, String paperExhibitUrlStr) {
        List<PaperExhibit> videoList = new ArrayList<>();
        // A null result from StringUtils.splitPaths returns without putting the key. Otherwise the
        // key is put, even when every entry is skipped and the list is empty.
        List<String> videos = StringUtils.splitPaths(paperExhibitUrlStr);
        if (videos == null) return;

        for (String v : videos) {
            // Only URLs containing "_showPaper" are listed; the others are ignored without
            // touching stuVideoLength.
            if (!v.contains("_showPaper")) continue;
            // URLs with no stored record are skipped.
            ExamVideoRecord2 fenreZoData = FenreZoDao4.findByOssUrl(v);
            if (fenreZoData == null) continue;
            PaperExhibit data = new PaperExhibit();

            data.paperId = v;
            long durationMillis = fenreZoData.getLongValue();
            // Negative durations are clamped to 0, so they can never raise stuVideoLength.
            if (durationMillis < 0) durationMillis = 0;
            // 展台视频时长从备考视频总时长中扣除
            this.stuVideoLength -= durationMillis;
            data.putDuration(durationMillis);
            data.paperName = fenreZoData.getPaperVideoLength();
            data.paperLength = fenreZoData.getVideoDuration();
            data.paperPicUrl = fenreZoData.getPaperPhotoUrl();
            String paperImage = fenreZoData.getPaperImage();
            // Play status is 1 when the record's video name is non-empty and equals its paper
            // image, and 2 otherwise.
            data.playStatus = !TextUtils.isEmpty(fenreZoData.getVideoName()) &&
                    fenreZoData.getVideoName().equals(paperImage) ? 1 : 2;
            data.paperVideoUrl = paperImage;
            videoList.add(data);
        }
        map.put("stuVideoPaperExhibitList", videoList);
    }

    public Integer getRecordCount() {
        return recordCount == null ? 0 : recordCount;
    }

    public Integer getOwnerFlag() {
        return ownerFlag == null ? 0 : ownerFlag;
    }

    public Integer getStuCount() {
        return stuCount == null ? 0 : stuCount;
    }

    public Long getStuVideoLength() {
        return stuVideoLength == null ? 0L : stuVideoLength;
    }

    @Override
    public Long getBoxedLongValue() {
        // A null recordId is reported as 0.
        return recordId == null ? 0L : recordId;
    }

    @Override
    public Integer getIntegerValue() {
        return playType;
    }

    @Override
    public long getLongValue() {
        return duration;
    }

    @Override
    public String getStringValue() {
        return videoPath;
    }

    public void addVideo(VideoItem item) {
        // Creates the list on first use, so videoList stays null until a video is added.
        if (videoList == null) videoList = new ArrayList<>();
        videoList.add(item);
    }

    /**
     * No duplicate check. Starting from null, appending 1 then 0 gives "1,0", and appending 1
     * again gives "1,0,1".
     */
    public void appendLocalPlayStatus(int i) {
        if (this.localPlayStatus == null || this.localPlayStatus.length() == 0)
            this.localPlayStatus = "" + i;
        else this.localPlayStatus = this.localPlayStatus + "," + i;
    }

    /**
     * Null or empty input is ignored, and a URL already present as a whole ';' part is not added
     * again. With "a;b", appending "b" changes nothing and appending "c" gives "a;b;c".
     */
    public void appendVideoUrl(String videoUrl) {
        if (videoUrl == null || videoUrl.length() == 0) return;
        if (localVideoUrl == null || localVideoUrl.length() == 0) {
            localVideoUrl = videoUrl;
            return;
        }

        String[] tmp = localVideoUrl.split(";");
        for (String url : tmp) {
            if (url.equals(videoUrl)) return;
        }
        localVideoUrl = localVideoUrl + ";" + videoUrl;
    }

    /**
     * Writes the same value to both paperLabel and paperNo.
     */
    public void setPaperLabelAndNo(String lnl) {
        this.paperLabel = lnl;
        this.paperNo = lnl;
    }

    /**
     * Same rules as appendVideoUrl, applied to paperExhibitUrl, which putPaperExhibitList later
     * splits.
     */
    public void appendPaperExhibitUrl(String oneUrl) {
        if (oneUrl == null || oneUrl.length() == 0) return;
        if (paperExhibitUrl == null || paperExhibitUrl.length() == 0) {
            paperExhibitUrl = oneUrl;
            return;
        }

        String[] tmp = paperExhibitUrl.split(";");
        for (String url : tmp) {
            if (url.equals(oneUrl)) return;
        }
        paperExhibitUrl = paperExhibitUrl + ";" + oneUrl;
    }

    /**
     * Same rules as appendVideoUrl, applied to readyVideoUrl.
     */
    public void appendReadyVideoUrl(String oneUrl) {
        if (oneUrl == null || oneUrl.length() == 0) return;
        if (readyVideoUrl == null || readyVideoUrl.length() == 0) {
            readyVideoUrl = oneUrl;
            return;
        }

        String[] tmp = readyVideoUrl.split(";");
        for (String url : tmp) {
            if (url.equals(oneUrl)) return;
        }
        readyVideoUrl = readyVideoUrl + ";" + oneUrl;
    }

    public void appendPhotoUrl(String oneUrl) {
        if (oneUrl == null || oneUrl.length() == 0) return;
        if (photoUrls == null || photoUrls.length() == 0) {
            photoUrls = oneUrl;
            return;
        }
        // This substring test runs on the whole joined string, so with photoUrls "x/a.jpg",
        // appending "a.jpg" leaves it unchanged.
        if (photoUrls.contains(oneUrl)) return;

        String[] tmp = photoUrls.split(";");
        for (String url : tmp) {
            if (url.equals(oneUrl)) return;
        }
        photoUrls = photoUrls + ";" + oneUrl;
    }

    /**
     * Joins the same way as appendLocalPlayStatus. This string feeds getPlayableFlag, so appending
     * 1 twice yields "1,1" and a flag of 1.
     */
    public void appendRemotePlayStatus(int i) {
        if (this.remotePlayStatus == null || this.remotePlayStatus.length() == 0)
            this.remotePlayStatus = "" + i;
        else this.remotePlayStatus = this.remotePlayStatus + "," + i;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setExamStatusFlag(Integer examStatusFlag) {
        this.examStatusFlag = examStatusFlag;
    }

    public String getFileValidCode() {
        return fileValidCode;
    }

    public Integer getType() {
        return type;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setPaperCode(String paperCode) {
        this.paperCode = paperCode;
    }

    public Integer getUploadStuVideoCount() {
        return uploadStuVideoCount;
    }

    /**
     * Returns the field itself, so entries added through it are sent by fillRecordParams.
     */
    public List<VideoItem> getVideoList() {
        return videoList;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public String getPic1Url() {
        return pic1Url;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    public String getPaperVideoUrl() {
        return paperVideoUrl;
    }

    public Long getPaperVideoId() {
        return paperVideoId;
    }

    public void setPaperImage(String paperImage) {
        this.paperImage = paperImage;
    }

    public Integer getStuPaperState() {
        return stuPaperState;
    }

    public String getPaperLabel() {
        return paperLabel;
    }

    public void setPaperPhotoUrl(String paperPhotoUrl) {
        this.paperPhotoUrl = paperPhotoUrl;
    }

    public Integer getTotalVideoCount() {
        return totalVideoCount;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setStuCount(Integer stuCount) {
        this.stuCount = stuCount;
    }

    public String getPic2Url() {
        return pic2Url;
    }

    public Integer getUploadPaperVideo() {
        return uploadPaperVideo;
    }

    public void setPaperVideoLength(String paperVideoLength) {
        this.paperVideoLength = paperVideoLength;
    }

    public String getLocalPlayStatus() {
        return localPlayStatus;
    }

    public String getExamName() {
        return examName;
    }

    public void setTmpTxFileName(String tmpTxFileName) {
        this.tmpTxFileName = tmpTxFileName;
    }

    public Integer getReadyState() {
        return readyState;
    }

    public void setVideoDuration(Double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public Integer getVideoFlag() {
        return videoFlag;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndDuration() {
        return endDuration;
    }

    public void setVideoRecordState(Integer videoRecordState) {
        this.videoRecordState = videoRecordState;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Long getPaperDuration() {
        return paperDuration;
    }

    public void setAttestUrlId(String id) {
        this.attestUrlId = id;
    }

    public void setRecordFinishCount(Integer recordFinishCount) {
        this.recordFinishCount = recordFinishCount;
    }

    /**
     * Also the lookup key that fillPaperPics uses.
     */
    public void setSubjectRecordId(Long subjectRecordId) {
        this.subjectRecordId = subjectRecordId;
    }

    public void setPaperNo(String paperNo) {
        this.paperNo = paperNo;
    }

    public Integer getExamCount() {
        return examCount;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getReadyVideoUrl() {
        return readyVideoUrl;
    }

    public void setVideoState(Integer videoState) {
        this.videoState = videoState;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setRecordState(String recordState) {
        this.recordState = recordState;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUploadState4(Integer uploadState) {
        this.uploadState4 = uploadState;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setRecordFlag(Integer recordFlag) {
        this.recordFlag = recordFlag;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setExamRecordState(Integer examRecordState) {
        this.examRecordState = examRecordState;
    }

    /**
     * Replaces the whole joined list, bypassing appendPhotoUrl's duplicate checks.
     */
    public void setPhotoUrls(String s) {
        this.photoUrls = s;
    }

    public void setVideoGroupState(Integer videoGroupState) {
        this.videoGroupState = videoGroupState;
    }

    public void setPaperUrl(String paperUrl) {
        this.paperUrl = paperUrl;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getRemotePlayStatus() {
        return remotePlayStatus;
    }

    public void setExamVideoUrl(String examVideoUrl) {
        this.examVideoUrl = examVideoUrl;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public void setRecordMd5(String recordMd5) {
        this.recordMd5 = recordMd5;
    }

    /**
     * The primitive duration that getLongValue returns.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Integer getExamStatusFlag() {
        return examStatusFlag;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    /**
     * A null value is allowed; getPlayState then reports 1.
     */
    public void setPlayState(Integer playState) {
        this.playState = playState;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPaperCode() {
        return paperCode;
    }

    /**
     * Exposed through getBoxedLongValue.
     */
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setFileValidCode(String fileValidCode) {
        this.fileValidCode = fileValidCode;
    }

    /**
     * Takes priority in getVideoUrl and toRecordMap whenever non-null.
     */
    public void setRemoteVideoUrl(String remoteVideoUrl) {
        this.remoteVideoUrl = remoteVideoUrl;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPaperVideoId(Long paperVideoId) {
        this.paperVideoId = paperVideoId;
    }

    public String getPaperImage() {
        return paperImage;
    }

    public void setUploadStuVideoCount(Integer uploadStuVideoCount) {
        this.uploadStuVideoCount = uploadStuVideoCount;
    }

    public String getPaperPhotoUrl() {
        return paperPhotoUrl;
    }

    public void setPic1Url(String url) {
        this.pic1Url = url;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    /**
     * Passed to FenreZoDao4.sumShowPaperDuration on the result-analysis path of fillRecordParams.
     */
    public void setPaperVideoUrl(String paperVideoUrl) {
        this.paperVideoUrl = paperVideoUrl;
    }

    public void setUploadPaperVideo(Integer uploadPaperVideo) {
        this.uploadPaperVideo = uploadPaperVideo;
    }

    public String getPaperVideoLength() {
        return paperVideoLength;
    }

    public void setStuPaperState(Integer stuPaperState) {
        this.stuPaperState = stuPaperState;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getTmpTxFileName() {
        return tmpTxFileName;
    }

    public void setTotalVideoCount(Integer totalVideoCount) {
        this.totalVideoCount = totalVideoCount;
    }

    public void setVideoDisplayStatus(Integer videoDisplayStatus) {
        this.videoDisplayStatus = videoDisplayStatus;
    }

    public Integer getVideoRecordState() {
        return videoRecordState;
    }

    public void setPic2Url(String url) {
        this.pic2Url = url;
    }

    public String getAttestUrlId() {
        return attestUrlId;
    }

    public Long getStartTime() {
        return startTime;
    }

    /**
     * Exposed through getIntegerValue.
     */
    public void setPlayType(Integer playType) {
        this.playType = playType;
    }

    public Integer getRecordFinishCount() {
        return recordFinishCount;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setReadyState(Integer readyState) {
        this.readyState = readyState;
    }

    public String getPaperNo() {
        return paperNo;
    }

    public void setVideoFlag(Integer videoFlag) {
        this.videoFlag = videoFlag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public Long getSubjectRecordId() {
        return subjectRecordId;
    }

    public void setEndDuration(Long endDuration) {
        this.endDuration = endDuration;
    }

    public int getPaperIndex() {
        return paperIndex;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setPaperDuration(Long paperDuration) {
        this.paperDuration = paperDuration;
    }

    public Integer getVideoState() {
        return videoState;
    }

    public String getRecordName() {
        return recordName;
    }

    /**
     * Replaces the whole joined list, bypassing appendVideoUrl's duplicate check. fillRecordParams
     * prefers this value when it is non-empty.
     */
    public void setLocalVideoUrl(String localVideoUrl) {
        this.localVideoUrl = localVideoUrl;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setExamCount(Integer examCount) {
        this.examCount = examCount;
    }

    public String getMd5() {
        return md5;
    }

    public String getRecordState() {
        return recordState;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public Integer getRecordFlag() {
        return recordFlag;
    }

    public Integer getUploadState4() {
        return uploadState4;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public Integer getVideoGroupState() {
        return videoGroupState;
    }

    public Integer getExamRecordState() {
        return examRecordState;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPaperUrl() {
        return paperUrl;
    }

    public String getExamVideoUrl() {
        return examVideoUrl;
    }

    public String getPageId() {
        return pageId;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public String getRecordMd5() {
        return recordMd5;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    /**
     * A null value is allowed; getOwnerFlag then reports 0.
     */
    public void setOwnerFlag(Integer ownerFlag) {
        this.ownerFlag = ownerFlag;
    }
}
