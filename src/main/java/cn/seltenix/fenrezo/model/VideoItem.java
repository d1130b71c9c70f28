/*
 * Holds a video's name and boxed length as public fields with matching accessors.
 * FenreZoData.addVideo appends instances to a list it creates on first use.
 */
package cn.seltenix.fenrezo.model;

/**
 * One entry of FenreZoData.videoList, which fillRecordParams sends under "videoList".
 */
public class VideoItem {
    public Long videoLength;
    public String videoName;

    public Long getVideoLength() {
        return videoLength;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoLength(Long videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
