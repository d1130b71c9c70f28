/*
 * Every logging method ends in write, which passes the priority, tag and text to each planted Tree
 * in the order the trees were planted. The shorthand methods use the fixed default tag, while
 * TaggedLogger and e carry the caller's tag. Nothing is buffered, so a tree sees only messages
 * logged after it was planted.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * App log: messages go to the planted trees (none in release, so nothing is written).
 */
public final class DebugLog {
    private static final String DEFAULT_TAG = "caagrade";
    private static final List<Tree> TREES = new ArrayList<>();

    private DebugLog() {
    }

    /** Writes to the platform log. */
    public static class Tree {
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    }

    /** Logs under one tag. */
    public static final class TaggedLogger {
        private final String tag;

        TaggedLogger(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            write(Log.DEBUG, tag, message);
        }
    }

    public static void plant(Tree tree) {
        // Both planting and writing lock the list, so a tree added from another thread never joins
        // during an iteration, and trees receive messages one at a time.
        synchronized (TREES) {
            TREES.add(tree);
        }
    }

    public static TaggedLogger tag(String tag) {
        return new TaggedLogger(tag);
    }

    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, DEFAULT_TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, format(format, args));
    }

    public static void warn(String message) {
        write(Log.WARN, DEFAULT_TAG, message);
    }

    public static void wtf(String message) {
        write(Log.ASSERT, DEFAULT_TAG, message);
    }

    public static void exception(Throwable throwable) {
        if (throwable != null) {
            write(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(throwable));
        }
    }

    /**
     * A null format gives the text null. Without args the format is returned as is, so a stray %
     * prints unchanged. With args, ("%d done", 3) gives 3 done.
     */
    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    private static void write(int priority, String tag, String message) {
        synchronized (TREES) {
            for (Tree tree : TREES) {
                tree.log(priority, tag, String.valueOf(message));
            }
        }
    }
}
