// Stand-in for the colour lookup of Material Components (not on the class path): the colour a
// theme attribute holds in a view's theme.
package theming;

import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class MaterialColors {
    private MaterialColors() {
    }

    /** Throws IllegalArgumentException when the view's theme does not set the attribute. */
    public static int getColor(View view, int colorAttributeResId) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(colorAttributeResId, value, true)) {
            throw new IllegalArgumentException("Theme attribute not set: "
                    + view.getResources().getResourceName(colorAttributeResId));
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(view.getContext(), value.resourceId);
        }
        return value.data;
    }
}
