// Stand-in for the theme-overlay wrapper of Material Components (not on the class path). The app
// defines no theme-overlay attribute, so a view's context is used as it is.
package overlay;

import android.content.Context;
import android.util.AttributeSet;

public final class ThemeWrappers {
    private ThemeWrappers() {
    }

    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        return context;
    }
}
