/*
 * Computes the horizontal bounds of a tab indicator drawable from tab views. getViewRect maps a
 * view to a rectangle; outside RTL layouts a TabView is narrowed to its content, centred in the
 * tab and at least MIN_WIDTH_DP wide. interpolateBounds and applyStartBounds change only the
 * drawable's left and right edges and keep its current top and bottom.
 */
package transition;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.annotation.FloatRange;

import com.google.android.material.animation.AnimationUtils;

import app.util.DensityUtils;

public class BoundsHelper {
    @Dimension(unit = 0)
    public static final int MIN_WIDTH_DP = 24;

    public static RectF getViewRect(TabLayout tabLayout, @Nullable View view) {
        if (view == null) {
            // A null view yields an empty rectangle at the origin.
            return new RectF();
        }
        if (!tabLayout.isRtl() && (view instanceof TabLayout.TabView)) {
            return getMinWidthRect((TabLayout.TabView) view, MIN_WIDTH_DP);
        }
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Width is the larger of the content width and minWidthDp converted to pixels, centred on the
     * tab. For a tab from 100 to 300 with content 40 and a minimum of 60 px, the result runs from
     * 170 to 230. Halving uses integers, so an odd width loses one pixel.
     */
    public static RectF getMinWidthRect(@NonNull TabLayout.TabView tabView, @Dimension(unit = 0) int minWidthDp) {
        int minWidthPx;
        int contentWidth = tabView.getContentWidth();
        int contentHeight = tabView.getContentHeight();
        int minWidthPx2 = (int) DensityUtils.dpToPx(tabView.getContext(), minWidthDp);
        if (contentWidth < minWidthPx2) {
            minWidthPx = minWidthPx2;
        } else {
            minWidthPx = contentWidth;
        }
        int tabCenterX = (tabView.getLeft() + tabView.getRight()) / 2;
        int tabCenterY = (tabView.getTop() + tabView.getBottom()) / 2;
        int contentLeft = tabCenterX - (minWidthPx / 2);
        int contentTop = tabCenterY - (contentHeight / 2);
        return new RectF(contentLeft, contentTop, tabCenterX + (minWidthPx / 2), tabCenterY + (contentHeight / 2));
    }

    /**
     * Both edges move linearly: fraction 0 gives the old tab's edges and 1 the new tab's.
     */
    public void interpolateBounds(TabLayout tabLayout, View view, View view2, @FloatRange(from = 0.0d, to = 1.0d) float fraction, @NonNull Drawable drawable) {
        RectF oldContent = getViewRect(tabLayout, view);
        RectF newContent = getViewRect(tabLayout, view2);
        drawable.setBounds(AnimationUtils.lerp((int) oldContent.left, (int) newContent.left, fraction), drawable.getBounds().top, AnimationUtils.lerp((int) oldContent.right, (int) newContent.right, fraction), drawable.getBounds().bottom);
    }

    public void applyStartBounds(TabLayout tabLayout, View view, @NonNull Drawable drawable) {
        RectF startContent = getViewRect(tabLayout, view);
        drawable.setBounds((int) startContent.left, drawable.getBounds().top, (int) startContent.right, drawable.getBounds().bottom);
    }
}
