package app.exam.support;

/** 带两个布尔状态的考试流程回调 */
public interface ExamCallback {
    /**
     * The two flags are independent, so each of the four combinations can arrive.
     */
    void onDone(boolean ok, boolean stopped);

    /** Whether a recording may start now; true unless the screen says otherwise. */
    default boolean isRecordAllowed() {
        return true;
    }
}
