/*
 * Serializable bean with one accessor pair per field and no logic. Fields start null except
 * isPlay, a primitive int that starts at 0. timeMillis is kept as a String, so callers parse it
 * before comparing times.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * A voice or text message from the invigilator (monitor), as received during an exam and kept in
 * yks_video_exam_invigilatorVoice.
 */
public class MonitorAudioData implements Serializable {
    private String id;
    private String userId;
    private String name;
    private String url;
    private String text;
    private String timeMillis;
    /**
     * Boxed, unlike isPlay, so a type that was never set stays null.
     */
    private Integer monitorAudioType;
    private int isPlay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }

    public Integer getMonitorAudioType() {
        return monitorAudioType;
    }

    public void setMonitorAudioType(Integer monitorAudioType) {
        this.monitorAudioType = monitorAudioType;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }
}
