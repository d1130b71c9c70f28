/*
 * Tells taps and long presses on a ViewPager apart from swipes. On a down event (masked action 0)
 * it records the time and position, clears longPressed, and posts a runnable on a main-looper
 * handler that after 500 ms sets longPressed and calls onItemLongClick. A move beyond TOUCH_SLOP,
 * or any up event, clears every pending callback on that handler. On up (1), a touch that stays
 * within the slop and ends before TAP_TIMEOUT_MS calls onItemClick, unless the long press has
 * already fired. onInterceptTouchEvent and onTouchEvent run the same steps on the same shared
 * fields, then defer to ViewPager for paging.
 */
package cn.seltenix.baselibrary.widget.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.widget.PhotoView;

/**
 * A ViewPager that reports taps and delayed long presses on the current page through
 * ItemTouchListener; its handler runs the long press on the main looper, whatever the context.
 */
public class GalleryViewPager extends ViewPager {
    /**
     * A tap must end within 1000 ms of the down event; the long-press runnable uses its own
     * separate 500 ms delay.
     */
    public static final int TAP_TIMEOUT_MS = 1000;
    /**
     * Pixels allowed on each axis, compared separately for x and y.
     */
    public static final int TOUCH_SLOP = 5;

    public Handler handler = null;
    public PointF downPoint;
    public long downTime;
    public float downX, downY, moveX, moveY;
    public PhotoView itemView;
    public boolean longPressed;
    public ItemTouchListener itemClickListener;

    public GalleryViewPager(Context context) {
        super(context);
        initHandler(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    /**
     * Masked action 0 stores the first pointer's position; actions 1 and 2 return {dx, dy} from
     * that stored point. For example, down at (10,20) and a move to (40,25) give {30,5}. Any other
     * action returns null.
     */
    @TargetApi(5)
    public final float[] getTouchDelta(MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction() & 0xFF) {
            case 0:
                downPoint = new PointF(paramMotionEvent.getX(0), paramMotionEvent.getY(0));
                break;
            case 1:
            case 2:
                PointF skuPoint = new PointF(paramMotionEvent.getX(0), paramMotionEvent.getY(0));
                return new float[]{skuPoint.x - downPoint.x, skuPoint.y - downPoint.y};
        }
        return null;
    }

    public final void initHandler(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Both axis distances must be at most 5 px, and the time since downTime must be under 1000 ms.
     * For example, a 3 px by 4 px drift after 300 ms is a tap, but the same drift after 1200 ms is
     * not.
     */
    public final boolean isTap(float event1X, float event2X, float event1Y, float event2Y) {
        boolean flag = false;
        if ((Math.abs(event1X - event2X) <= TOUCH_SLOP) && (Math.abs(event1Y - event2Y) <= TOUCH_SLOP)) {
            flag = true;
        }
        if (flag) {
            flag = System.currentTimeMillis() - downTime < TAP_TIMEOUT_MS;
        }
        return flag;
    }

    public final boolean isLongPress(float event1X, float event2X, float event1Y, float event2Y) {
        boolean flag = false;
        if (isTap(event1X, event2X, event1Y, event2Y)) {
            flag = System.currentTimeMillis() - downTime >= TAP_TIMEOUT_MS;
        }
        return flag;
    }

    /**
     * The exact complement of isTap's distance test, so a movement of exactly 5 px still counts as
     * not moved.
     */
    public final boolean isMoved(float event1X, float event2X, float event1Y, float event2Y) {
        return (Math.abs(event1X - event2X) > TOUCH_SLOP) || (Math.abs(event1Y - event2Y) > TOUCH_SLOP);
    }

    public void setOnItemClickListener(ItemTouchListener paramItemClickListener) {
        itemClickListener = paramItemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Once the finger leaves the slop, the pending long press is dropped so that it cannot
            // fire during a swipe; removeCallbacksAndMessages(null) clears everything queued on
            // this handler.
            if ((event.getAction() & 0xFF) == 2) {
                moveX = event.getX();
                moveY = event.getY();
                if (isMoved(downX, moveX, downY, moveY)) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
            if ((event.getAction() & 0xFF) == 1) {
                float x = event.getX();
                float y = event.getY();
                // Any up event cancels a long press that has not yet fired. A click is reported
                // only when the touch stayed within the tap limits and no long press was
                // delivered.
                handler.removeCallbacksAndMessages(null);
                if (isTap(downX, x, downY, y)) {
                    if ((itemClickListener != null) && (!longPressed)) {
                        itemClickListener.onItemClick(itemView, getCurrentItem());
                    }
                } else {
                    super.onInterceptTouchEvent(event);
                }
            }
            // longPressed is reset on each down event so that a long press from the previous
            // gesture does not block this gesture's click.
            if ((event.getAction() & 0xFF) == 0) {
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                // 按下500ms后仍未抬起或移动，视为长按
                handler.postDelayed(new Runnable() {
                    public void run() {
                        GalleryViewPager.this.longPressed = true;
                        if (GalleryViewPager.this.itemClickListener != null) {
                            GalleryViewPager.this.itemClickListener.onItemLongClick(GalleryViewPager.this.itemView, GalleryViewPager.this.getCurrentItem());
                        }
                    }
                }, 500L);
            }
            // ViewPager's own answer decides whether it takes over the gesture for paging.
            return super.onInterceptTouchEvent(event);
        } catch (Exception localException) {
        }
        // Reached only when an exception was thrown above; the gesture is then not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the interception steps, so taps are detected when events reach this view
        // directly as well as when they are only intercepted.
        try {
            if ((event.getAction() & 0xFF) == 2) {
                moveX = event.getX();
                moveY = event.getY();
                if (isMoved(downX, moveX, downY, moveY)) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
            if ((event.getAction() & 0xFF) == 1) {
                moveX = event.getX();
                moveY = event.getY();
                // The long press is cancelled before the tap check, for the same reason as in
                // onInterceptTouchEvent.
                handler.removeCallbacksAndMessages(null);
                if (isTap(downX, moveX, downY, moveY)) {
                    if ((itemClickListener != null) && (!longPressed)) {
                        itemClickListener.onItemClick(itemView, getCurrentItem());
                    }
                } else {
                    // Touches that are not taps go to ViewPager here so that it can settle the
                    // page after a drag.
                    super.onTouchEvent(event);
                }
            }
            if ((event.getAction() & 0xFF) == 0) {
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                // 按下500ms后仍未抬起或移动，视为长按
                handler.postDelayed(new Runnable() {
                    public void run() {
                        GalleryViewPager.this.longPressed = true;
                        if (GalleryViewPager.this.itemClickListener != null) {
                            GalleryViewPager.this.itemClickListener.onItemLongClick(GalleryViewPager.this.itemView, GalleryViewPager.this.getCurrentItem());
                        }
                    }
                }, 500L);
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
        }
        // Reached only after an exception; false reports the event as not consumed.
        return false;
    }

    /**
     * Both callbacks receive the itemView field as it currently stands and the index of the
     * current page.
     */
    public interface ItemTouchListener {
        void onItemLongClick(View paramView, int paramInt);

        void onItemClick(View paramView, int paramInt);
    }
}
