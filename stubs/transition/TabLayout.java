// Stand-in for the tab strip of Material Components (com.google.android.material.tabs.TabLayout). The
// library is on the class path, but its TabView is a final inner class whose getContentWidth() and
// getContentHeight() are package-private, so transition.BoundsHelper cannot reach them: these are the
// members it reads, the layout direction of the strip and the size of a tab's content.
package transition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabLayout extends HorizontalScrollView {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the strip is laid out right to left. */
    public boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** One tab: its content (icon, text or custom view) is the visible children it holds. */
    public static class TabView extends LinearLayout {

        public TabView(Context context) {
            super(context);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** Width from the left edge of the leftmost visible child to the right edge of the rightmost. */
        public int getContentWidth() {
            int left = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            // Every visible child is counted, whereas Material's TabView counts only its text,
            // icon and custom views.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    left = Math.min(left, child.getLeft());
                    right = Math.max(right, child.getRight());
                }
            }
            return right > left ? right - left : 0;
        }

        /** Height from the top edge of the highest visible child to the bottom edge of the lowest. */
        public int getContentHeight() {
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    top = Math.min(top, child.getTop());
                    bottom = Math.max(bottom, child.getBottom());
                }
            }
            return bottom > top ? bottom - top : 0;
        }
    }
}
