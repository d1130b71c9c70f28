/*
 * Moves the tab indicator's two edges on different eased curves, so during a switch the indicator
 * stretches toward the new tab and then shrinks onto it.
 */
package transition;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.FloatRange;

import com.google.android.material.animation.AnimationUtils;

public class DirectionalBoundsHelper extends BoundsHelper {
    public DirectionalBoundsHelper() {
    }

    /**
     * Starts slowly and ends fast over 0 to 1; for example 0.5 gives about 0.293.
     */
    public static float easeIn(@FloatRange(from = 0.0d, to = 1.0d) float fraction) {
        return (float) (1.0d - Math.cos(((fraction * 3.141592653589793d) / 2.0d)));
    }

    /**
     * Starts fast and ends slowly; for example 0.5 gives about 0.707.
     */
    public static float easeOut(@FloatRange(from = 0.0d, to = 1.0d) float fraction) {
        return (float) Math.sin(((fraction * 3.141592653589793d) / 2.0d));
    }

    @Override // transition.BoundsHelper
    public void interpolateBounds(TabLayout tabs, View oldChild, View newChild, float fraction, @NonNull Drawable background) {
        RectF oldContent = getViewRect(tabs, oldChild);
        RectF newContent = getViewRect(tabs, newChild);
        float oldStartFraction;
        float newStartFraction;
        // Moving right, the left edge eases in while the right edge eases out, so the right edge
        // leads; moving left, the curves swap. At 0.5 moving right, the left edge is about 29% of
        // the way and the right edge about 71%.
        if (oldContent.left < newContent.left) {
            oldStartFraction = easeIn(fraction);
            newStartFraction = easeOut(fraction);
        } else {
            oldStartFraction = easeOut(fraction);
            newStartFraction = easeIn(fraction);
        }
        background.setBounds(AnimationUtils.lerp((int) oldContent.left, (int) newContent.left, oldStartFraction), background.getBounds().top, AnimationUtils.lerp((int) oldContent.right, (int) newContent.right, newStartFraction), background.getBounds().bottom);
    }
}
