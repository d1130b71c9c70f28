/*
 * Plain holder for one paper-exhibit video entry, with public fields mirrored by getters and
 * setters. FenreZoData puts a list of these into request maps under "stuVideoPaperExhibitList".
 */
package cn.seltenix.fenrezo.model;

/**
 * FenreZoData.putPaperExhibitList builds one of these for each matching "_showPaper" URL, and
 * paperId holds that URL.
 */
public class PaperExhibit {
    public String paperId;
    public String paperName;
    public String paperPicUrl;
    public String paperVideoUrl;
    public Double paperLength;
    /**
     * Read through getDuration and written through putDuration. putPaperExhibitList stores a value
     * clamped to 0 or more.
     */
    public Long durationMillis;
    public int playStatus; // 播放状态

    /**
     * putPaperExhibitList sets 1 when the record's video name equals its paper image, and 2
     * otherwise. An instance built elsewhere starts at 0.
     */
    public int getPlayStatus() {
        return playStatus;
    }

    public String getPaperPicUrl() {
        return paperPicUrl;
    }

    public String getPaperName() {
        return paperName;
    }

    public Double getPaperLength() {
        return paperLength;
    }

    public Long getDuration() {
        return durationMillis;
    }

    public String getPaperId(){
        return paperId;
    }
    public String getPaperVideoUrl() {
        return paperVideoUrl;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public void setPaperPicUrl(String paperPicUrl) {
        this.paperPicUrl = paperPicUrl;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setPaperLength(Double paperLength) {
        this.paperLength = paperLength;
    }

    public void putDuration(Long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperVideoUrl(String paperVideoUrl) {
        this.paperVideoUrl = paperVideoUrl;
    }
}
