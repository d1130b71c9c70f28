/*
 * Wraps a call to finishExam(true) on the held page as a Runnable to be run later.
 */
package app.exam.question;

public final class EnableFlagRunnable implements Runnable {
    public final ExamQuestionPage page;

    @Override
    public final void run() {
        this.page.finishExam(true);
    }

    public EnableFlagRunnable(ExamQuestionPage examQuestionPage) {
        this.page = examQuestionPage;
    }
}
