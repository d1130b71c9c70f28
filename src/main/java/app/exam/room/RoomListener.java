/*
 * Listener contract between the room manager and the exam screens. It covers calls, the
 * connection, room entry, local recording, the teacher and remote users, rounds, and removal from
 * the room.
 */
package app.exam.room;

import android.os.Bundle;

/**
 * Room events for the exam screens. Every method has an empty default, so a screen overrides
 * only what it handles.
 */
public interface RoomListener {
    /** A call or broadcast from an examiner started; broadcast is true for a call to all. */
    default void onCallStart(boolean broadcast) {
    }

    default void onCallEnd(boolean broadcast) {
    }

    default void onReconnecting() {
    }

    /** The connection to the room was lost; also reported as onConnectionLost. */
    default void onNetworkLost() {
        // A screen that overrides onNetworkLost replaces this forwarding, and then
        // onConnectionLost is no longer reached this way.
        onConnectionLost();
    }

    default void onConnectionLost() {
    }

    /**
     * In BaseRoomManager's handling of the same cloud event, a positive result means success and
     * zero or less means failure.
     */
    default void onEnterRoom(long result) {
    }

    default void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    /** 0 = left, 1 = kicked, 2 = room dismissed. */
    default void onExitRoom(int reason) {
    }

    default void onLocalRecordBegin(int errCode, String storagePath) {
    }

    default void onLocalRecording(long duration, String storagePath) {
    }

    default void onLocalRecordComplete(int errCode, String storagePath) {
    }

    /**
     * BaseRoomManager decides who the teacher is by comparing the user id with the config's
     * teacher uid.
     */
    default void onTeacherEnter() {
    }

    default void onTeacherLeave() {
    }

    default void onRemoteUserEnterRoom(String userId) {
    }

    default void onRemoteAudioChanged(boolean available) {
    }

    default void onRemoteVideoChanged(boolean available) {
    }

    /** Result of BaseRoomManager.checkRound: the room connection is up. */
    default void onRoundConnected() {
    }

    /** Result of BaseRoomManager.checkRound: the room connection is down. */
    default void onRoundFailed() {
    }

    default void onRoundStarted() {
    }

    default void onRoundStopped() {
    }

    default void onRoomClosed() {
    }

    default void onKicked() {
    }
}
