/*
 * Three-method listener that BaseRoomManager wraps into an ExamCallback; a screen must implement
 * all three.
 */
package app.exam.room;

import exam.ExamDetail;

/**
 * The record screens' view of the room's exam commands (see BaseRoomManager.setEventCallback):
 * a question (onEvent), a give-up request (onRoomChanged) and an API request (onCheckNetwork).
 */
public interface RoomEventCallback {
    void onEvent(ExamDetail event);

    void onRoomChanged();

    void onCheckNetwork();
}
