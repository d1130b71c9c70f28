/*
 * Video recording parameters with defaults: duration 60000, size 360 by 480, bit rate 514048. The
 * width, height and bit-rate setters ignore values below a floor and keep the previous value, so
 * these fields never go below the floor through setters. Duration has no such floor.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class VideoRecordConfig implements Serializable {

    //录制时长
    private int duration = 60000;
    private int videoWidth = 360;
    private int videoHeight = 480;
    private int videoBitRate = 514048;

    public int getDuration() {
        return duration;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * No lower bound, so 0 or a negative duration is stored as given.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoBitRate(int videoBitRate) {
        // Values under 1024 are ignored without error. For example, setVideoBitRate(512) leaves
        // 514048 in place, while 1024 is accepted.
        if (videoBitRate < 1024) {
            return;
        }
        this.videoBitRate = videoBitRate;
    }

    public void setVideoHeight(int videoHeight) {
        // Values under 240 are ignored. For example, 200 keeps the current height, while 240 is
        // stored.
        if (videoHeight < 240) {
            return;
        }
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        // The same floor of 240 applies to width, so a call with 120 leaves the default 360.
        if (videoWidth < 240) {
            return;
        }
        this.videoWidth = videoWidth;
    }
}
