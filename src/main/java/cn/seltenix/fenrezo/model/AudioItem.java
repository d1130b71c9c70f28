/*
 * Adds timing to the url it inherits. Both fields are boxed and stay null when the config omits
 * them, so callers must treat them as optional.
 */
package cn.seltenix.fenrezo.model;

/**
 * One voice prompt of an exam stage (parsed from the exam config): its url, the pause after it
 * (interval) and, for timed prompts, the countdown second at which it plays.
 */
public class AudioItem extends DownloadResource {
    private Integer interval;
    private Long playCountDownTime;

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Long getPlayCountDownTime() {
        return playCountDownTime;
    }

    public void setPlayCountDownTime(Long playCountDownTime) {
        this.playCountDownTime = playCountDownTime;
    }
}
