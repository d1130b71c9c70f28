/*
 * Serializable progress record for the guide: a countdown time, the current guide number and a
 * status code.
 */
package app.model.guide;

import java.io.Serializable;

/**
 * 对引导项目状态记录的对象
 */
public class GuideStatus implements Serializable {
    /**
     * countdownTime and curStatus stay null until set, while curGuideNo starts at 1.
     */
    private Long countdownTime;
    /**
     * 当前引导项的顺序
     */
    private Integer curGuideNo = 1;
    private Integer curStatus;

    public Long getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(Long countdownTime) {
        this.countdownTime = countdownTime;
    }

    public Integer getCurGuideNo() {
        return curGuideNo;
    }

    public void setCurGuideNo(Integer curGuideNo) {
        this.curGuideNo = curGuideNo;
    }

    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }
}
