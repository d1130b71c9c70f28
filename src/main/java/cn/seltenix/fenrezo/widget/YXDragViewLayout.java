/*
 * Lets a LinearLayout be dragged by touch inside its parent and, on release, slide to the nearer
 * left or right edge. onTouchEvent keeps the gesture state: ACTION_DOWN caches the parent size and
 * start point, ACTION_MOVE shifts the view by the raw finger delta clamped to the parent, and
 * ACTION_UP either snaps or, for an unmoved gesture on a docked view, runs the callback from
 * setOnClickCallback.
 */
package cn.seltenix.fenrezo.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class YXDragViewLayout extends LinearLayout  {

    private static final String TAG = "DragFloatActionButton";
    private int parentHeight;
    private int parentWidth;
    private int lastRawX;
    private int lastRawY;
    private boolean dragging;


    public YXDragViewLayout(Context context) {
        super(context);

    }

    public void onClick(View v) {

    }

    public YXDragViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public YXDragViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True only when this gesture never moved and the view sits exactly at x 0 or at parentWidth
     * minus its width.
     */
    private boolean isAtEdge() {
        return !dragging && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view moves under the finger, which would
        // shift view-local coordinates.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                dragging = false;
                // Keeps the parent from intercepting the following moves, so a scrolling container
                // can't take the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                if (getParent() != null) {
                    ViewGroup group = (ViewGroup) getParent();
                    parentHeight = group.getHeight();
                    parentWidth = group.getWidth();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Without a measured parent there is nothing to clamp against, so the move is
                // ignored.
                if (parentHeight <= 0 || parentWidth == 0) {
                    dragging = false;
                    break;
                }
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // A move without a change leaves the gesture as it was, dragged or not.
                if (distance != 0) {
                    dragging = true;
                    float x = getX() + dx;
                    float y = getY() + dy;
                    // Clamps into the parent: with parentWidth 1080, width 200 and x 900, a dx of
                    // 50 gives 950, which becomes 880.
                    x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth() : x;
                    y = y < 0 ? 0 : y + getHeight() > parentHeight ? parentHeight - getHeight() : y;
                    setX(x);
                    setY(y);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    Log.i(TAG, "isDrag=" + dragging + "getX=" + getX() + ";getY=" + getY() + ";parentWidth=" + parentWidth + ";getWidth=" + getWidth() + ";getHeight=" + getHeight());
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 判断是否自动吸附在边框上
                if (!isAtEdge()) {
                    // Any gesture that moved, or a tap away from an edge, snaps; the side is
                    // chosen by the finger's screen x against half the parent width.
                    setPressed(false);
                    //吸附到较近的左右边缘
                    if (rawX >= parentWidth / 2) {
                        // xBy moves by the remaining distance, ending at parentWidth minus the
                        // view width.
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
                    } else {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                    }

                } else {
                    if (clickCallback!=null){
                        clickCallback.run();
                    }
                }
            }

        }
        // Every event is consumed, including ACTION_DOWN, which keeps the rest of the gesture
        // coming here.
        return true;
    }
    private Runnable clickCallback;
    public void setOnClickCallback(Runnable callback){
        clickCallback=callback;
    }

}
