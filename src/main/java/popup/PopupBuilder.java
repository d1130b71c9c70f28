/*
 * Lazily creates one process-wide builder that owns a single TrackedPopupWindow, exposing fluent
 * setters that configure the window and show methods that place it. Every caller of getInstance
 * shares that window, so configuring or dismissing it from one screen affects all others.
 * configure resets content, size, touch, focus, elevation and background in one call, so custom
 * settings must be applied after it.
 */
package popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBuilder {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed builder
     * to other threads.
     */
    public static volatile PopupBuilder instance;

    public static PopupBuilder getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two builders.
        if (instance == null) {
            synchronized (PopupBuilder.class) {
                if (instance == null) {
                    instance = new PopupBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Sizes start as WRAP_CONTENT and afterwards hold the values from the last configure call,
     * which attach reuses.
     */
    public int width, height;
    public final TrackedPopupWindow popup;

    public PopupBuilder() {
        width = WindowManager.LayoutParams.WRAP_CONTENT;
        height = WindowManager.LayoutParams.WRAP_CONTENT;
        popup = new TrackedPopupWindow();
    }


    public void dismiss() {
        // Dismissing only a showing window makes repeated dismiss calls harmless.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public PopupBuilder configure(View view, int width, int height) {
        this.width = width;
        this.height = height;
        popup.setContentView(view);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setElevation(0);
        popup.setTouchable(true);
        // The transparent background replaces any drawable set earlier through setBackgroundColor,
        // so color changes must come after configure.
        applyTransparentBackground();
        popup.setWidth(this.width);
        popup.setHeight(this.height);
        return this;
    }

    public PopupBuilder setBackgroundColor(int color) {
        ColorDrawable drawable = new ColorDrawable(color);
        popup.setBackgroundDrawable(drawable);
        return this;
    }

    public final void applyTransparentBackground() {
        ColorDrawable backgroundDrawable =
                new ColorDrawable(Color.parseColor("#00000000"));
        popup.setBackgroundDrawable(backgroundDrawable);
    }

    public PopupWindow getPopupWindow() {
        return popup;
    }


    public PopupBuilder attach(View view) {
        // Swaps in a new content view but keeps the last width and height, and also reapplies all
        // of configure's touch, focus, elevation and background defaults.
        return configure(view, width, height);
    }

    public PopupBuilder setAnimationStyle(int animationStyle) {
        popup.setAnimationStyle(animationStyle);
        return this;
    }

    public PopupBuilder setElevation(float elevation) {
        popup.setElevation(elevation);
        return this;
    }

    public PopupBuilder setFocusable(boolean focusable) {
        popup.setFocusable(focusable);
        return this;
    }

    public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        popup.setOutsideTouchable(outsideTouchable);
        return this;
    }

    public PopupBuilder setTouchInterceptor(View.OnTouchListener listener) {
        popup.setTouchInterceptor(listener);
        return this;
    }

    public PopupBuilder setTouchable(boolean touchable) {
        popup.setTouchable(touchable);
        return this;
    }

    public void showAsDropDown(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void showAsDropDownOffset(View anchor, int xoff, int yoff) {
        popup.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAsDropDownGravity(View anchor, int xoff, int yoff, int gravity) {
        popup.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }
}
