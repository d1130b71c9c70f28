/*
 * Serializable pair of Boolean flags with plain getters and setters. Both start false, so a fresh
 * instance's getters return false rather than null.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class RecordingState implements Serializable {
    private Boolean open = false;    // 标记是否打开
    private Boolean recording = false;    // 标记是否正在录像

    public Boolean getOpen() {
        return open;
    }

    public Boolean getRecording() {
        return recording;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public void setRecording(Boolean recording) {
        this.recording = recording;
    }
}
