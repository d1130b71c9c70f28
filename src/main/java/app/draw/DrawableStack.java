/*
 * Holds trim-path contents and applies each one to a Path using Lottie's trim utility, from the
 * last added to the first.
 */
package app.draw;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.animation.content.TrimPathContent;
import com.airbnb.lottie.utils.Utils;

public class DrawableStack {

    /**
     * Public and mutable, so callers can also add to or reorder it directly; drawAll reads it at
     * call time.
     */
    public final List<TrimPathContent> items = new ArrayList<>();

    public void drawAll(Path canvas) {
        // 从后往前依次加入路径
        for (int i = items.size() - 1; i >= 0; i--) {
            Utils.applyTrimPathIfNeeded(canvas, items.get(i));
        }
    }

    public void add(TrimPathContent s) {
        items.add(s);
    }
}
