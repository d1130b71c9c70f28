/*
 * Appends the number straight to the message with no separator, so "count" and 3 log as "count3"
 * under the tag.
 */
package app.util;

import logging.DebugLog;

/**
 * Logs a message with a number appended under the given tag, through DebugLog.
 */
public class LogUtil {

    public static void log(String msg, int value, String tag) {
        DebugLog.tag(tag).log(msg + value);
    }
}
