/*
 * Adds a non-clickable, rotated, translucent TextView with the candidate's name and ticket number
 * on top of the activity's content frame, and removes it again. show adds the view at most once
 * until release is called, and setScale only affects a later show.
 */
package app.exam.support;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * The exam's picture watermark: the candidate's name and ticket number laid semi-transparently
 * over the recording screen. The text size is scale times the screen width.
 */
public class WatermarkController {
    private final Activity activity;
    private final FenreZoConfig config;
    private double scale = 0.1;
    private TextView markView;

    public WatermarkController(Activity activity, FenreZoConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void show() {
        // show does nothing while a mark is already present, so repeated calls do not stack
        // watermarks.
        if (activity == null || config == null || markView != null) return;
        // Views added to the content frame are drawn after the layout, so the mark lies on top.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        markView = new TextView(activity);
        // A missing name or ticket leaves that line empty.
        String name = config.getUserName() == null ? "" : config.getUserName();
        String ticket = config.getTicketNum() == null ? "" : config.getTicketNum();
        markView.setText(name + "\n" + ticket);
        // The text is white with alpha 60 out of 255.
        markView.setTextColor(Color.argb(60, 255, 255, 255));
        markView.setGravity(Gravity.CENTER);
        markView.setRotation(-30f);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The size is in pixels. For example, a screen 1080 pixels wide with scale 0.1 gives 108
        // px text.
        markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (width * scale));
        // A non-clickable view does not consume touches, so taps reach the screen beneath the
        // full-size mark.
        markView.setClickable(false);
        content.addView(markView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void release() {
        // The view is removed from whatever parent holds it. Clearing markView lets show add a new
        // one.
        if (markView != null && markView.getParent() instanceof ViewGroup) {
            ((ViewGroup) markView.getParent()).removeView(markView);
        }
        markView = null;
    }
}
