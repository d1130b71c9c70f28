/*
 * Single-method interface, so Java and Kotlin callers can pass it as a lambda.
 */
package com.tencent;

/**
 * The app's recorder error callback. isSevere marks an error that interrupts recording.
 */
public interface YksTXRecordErrorListener {
    void onRecordError(boolean isSevere, String errorCode, String errorMsg);
}
