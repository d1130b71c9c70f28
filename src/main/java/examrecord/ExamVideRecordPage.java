/*
 * Since setStopByH5 marks the coming stop, a caller sets it before calling stopRecord.
 */
package examrecord;

/**
 * A recording screen as the web page's stopVideo action sees it.
 */
public interface ExamVideRecordPage {
    /** Marks the coming stop as requested by the web page. */
    void setStopByH5(boolean stopByH5);

    void stopRecord(String reason);
}
