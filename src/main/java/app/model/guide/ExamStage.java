/*
 * Serializable record of one exam stage: a total countdown time and a status code, with the four
 * constants giving the status values.
 */
package app.model.guide;

import java.io.Serializable;

/**
 * 考试流程阶段的对象
 */
public class ExamStage implements Serializable {

    /**
     * Values for curStatus, which stays null until set. The boxed constants are small enough to be
     * cached Integers.
     */
    public static final Integer IN_FORMAL_STAGE = 1;
    public static final Integer NOT_IN_FORMAL_STAGE = 2;
    public static final Integer IN_REVIEW_STAGE = 3;
    public static final Integer NOT_IN_REVIEW_STAGE = 4;

    /**考试节点对倒计时总时长的记录*/
    private Long countdownTime;
    /**进入的阶段状态*/
    private Integer curStatus;

    public Long getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(Long countdownTime) {
        this.countdownTime = countdownTime;
    }

    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }
}
