/*
 * Calls the two-argument CursorWindow constructor, which exists only from API 28, so callers must
 * check the version first.
 */
package database.cursor;

import android.database.CursorWindow;

public final class CursorWindowSizedFactory {
    public static CursorWindow createSizedWindowDirect(String name, long windowSizeBytes) {
        return new CursorWindow(name, windowSizeBytes);
    }
}
