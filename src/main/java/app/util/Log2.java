/*
 * Static forwarders to DebugLog by level, plus forTag, which returns a tagged logger.
 */
package app.util;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import logging.DebugLog;

public class Log2 {

    public static void logError(String msg){
        DebugLog.error(msg);
    }
    /**
     * This goes to DebugLog.info, while logDebugFormat(String) goes to DebugLog.debug, so pick by
     * the target level rather than by the name.
     */
    public static void logDebug(String msg){
        DebugLog.info(msg);
    }

    public static void logDebugFormat(String msg){
        DebugLog.debug(msg);
    }

    public static void logWarn(String msg){
        DebugLog.warn(msg);
    }
    public static void logWtf(String msg){
        DebugLog.wtf(msg);
    }

    public static void logErrorFormat(@Nullable String format,@NonNull Object... args){
        DebugLog.error(format,args);
    }

    public static void logInfoFormat(@Nullable String format,@NonNull Object... args){
        DebugLog.info(format,args);
    }
    public static void logDebugFormatArgs(@Nullable String format,@NonNull Object... args){
        DebugLog.debug(format,args);
    }

    public static void logException(@Nullable Throwable throwable){
        DebugLog.exception(throwable);
    }

    public static DebugLog.TaggedLogger forTag(String tag){
        return DebugLog.tag(tag);
    }


}
