// Stand-in for the colour helper of Material Components (not on the class path): lays an overlay
// colour, at the given opacity, over a background colour (used by widget.MaterialCheckBox).
package colors;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** overlayAlpha 1 keeps the overlay's own alpha; 0.54 keeps 54% of it, and so on. */
    public static int compositeColor(int backgroundColor, int overlayColor, float overlayAlpha) {
        int alpha = Math.round(android.graphics.Color.alpha(overlayColor) * overlayAlpha);
        int overlay = androidx.core.graphics.ColorUtils.setAlphaComponent(overlayColor, alpha);
        return androidx.core.graphics.ColorUtils.compositeColors(overlay, backgroundColor);
    }
}
