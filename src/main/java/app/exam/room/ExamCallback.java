/*
 * Every method defaults to empty, so implementers override only some; BaseRoomManager's adapter
 * forwards only the first three.
 */
package app.exam.room;

import exam.ExamDetail;

/**
 * Exam commands that arrive through the room: a question to show, an API request, a give-up
 * request, and the start and stop of the exam.
 */
public interface ExamCallback {
    default void onExamDetail(ExamDetail examDetail) {
    }

    default void onRequestApi() {
    }

    default void onRequestGiveUp() {
    }

    default void onStarted() {
    }

    default void onStopped() {
    }
}
