/*
 * Tells whether a view's on-screen position leaves more than a fixed margin to the far screen
 * edges, with the screen treated as landscape.
 */
package app.screen;

import android.view.View;

import app.util.AppContextHelper;
import app.util.DensityUtils;

/**
 * 检测视图在屏幕上的位置
 */
public class ViewPositionChecker {

    /**
     * 65 dp in pixels, computed once when the class loads, so an activity context must exist on
     * first use.
     */
    public static final int edgeThreshold = DensityUtils.instance.dpToPx(AppContextHelper.instance.getActivityContext(), 65.0F);

    /**
     * Views at or past the top or left edge give false. Width and height are swapped so the width
     * is larger, and x and y so x is larger; a 1080×2340 screen becomes 2340×1080, and a view at
     * (100, 1500) gives 2340−1500=840 against the threshold.
     */
    public static boolean isPartiallyOffScreen(View view) {
        if (view == null) return false;

        int[] screenSize = AppContextHelper.instance.getScreenSize();
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int x1 = locations[0];
        int y1 = locations[1];

        if (x1 <= 0) return false;
        if (y1 <= 0) return false;

        int width = screenSize[0];
        int height = screenSize[1];

        // 统一为横屏方向：宽取较大值
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        if (x1 < y1) {
            int tmp = y1;
            y1 = x1;
            x1 = tmp;
        }


        return (((width - x1) > edgeThreshold || (height - y1) > edgeThreshold));

    }

}
