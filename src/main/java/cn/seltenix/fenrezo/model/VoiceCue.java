/*
 * One voice prompt: text, voice, a local file path, a trigger time and an order among prompts that
 * share the same time. It also carries a played flag. time starts at TIME_NO_SET (-1) and played
 * starts false; nothing in this class resets played.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class VoiceCue implements Serializable {
    /**
     * A boxed Long, so compare getTime() against it with equals rather than ==, since both sides
     * are objects.
     */
    public final static Long TIME_NO_SET = -1L;

    /**
     * setTime accepts null, so callers may see null as well as TIME_NO_SET for an unset time.
     */
    private Long time = TIME_NO_SET;
    private String text;
    private String voice;
    private String voiceLocalPath;

    /**
     * 相同时机时的语音播放的时序
     */
    private int timeOrder;
    private boolean played = false;

    public String getText() {
        return text;
    }

    public Long getTime() {
        return time;
    }

    public int getTimeOrder() {
        return timeOrder;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoiceLocalPath() {
        return voiceLocalPath;
    }

    public boolean isPlayed() {
        return played;
    }

    /**
     * Once set to true, the flag stays true until a caller sets it to false again.
     */
    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTimeOrder(int timeOrder) {
        this.timeOrder = timeOrder;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoiceLocalPath(String voiceLocalPath) {
        this.voiceLocalPath = voiceLocalPath;
    }
}
