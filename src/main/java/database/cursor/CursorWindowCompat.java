/*
 * Builds a CursorWindow. From API 28 it honours the requested size; before that it falls back to
 * the platform's default-size constructor. Each path sits in its own nested class so that
 * API-specific calls stay in code run only on matching versions.
 */
package database.cursor;

import android.database.CursorWindow;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class CursorWindowCompat {
    @NonNull
    public static CursorWindow createCursorWindow(@Nullable String name, long windowSizeBytes) {
        // Below API 28, windowSizeBytes is ignored, so callers get the default window size there.
        if (Build.VERSION.SDK_INT >= 28) {
            return Api28CursorWindowFactory.createSizedWindow(name, windowSizeBytes);
        }
        return LegacyCursorWindowFactory.createWindowLegacy(name);
    }

    @RequiresApi(15)
    public static class LegacyCursorWindowFactory {
        @DoNotInline
        public static CursorWindow createWindowLegacy(String name) {
            return new CursorWindow(name);
        }
    }

    @RequiresApi(28)
    public static class Api28CursorWindowFactory {
        @DoNotInline
        public static CursorWindow createSizedWindow(String name, long windowSizeBytes) {
            CursorWindowSdkInit.ensureInitialized();
            return CursorWindowSizedFactory.createSizedWindowDirect(name, windowSizeBytes);
        }
    }
}
