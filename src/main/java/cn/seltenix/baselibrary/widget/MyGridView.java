/*
 * A GridView that, by measuring its height with a very large AT_MOST limit, reports the full
 * height of all its rows instead of scrolling inside a fixed height. When a listener is set,
 * touches that land on no cell are passed to it as a masked action code. Both the measure path and
 * the super touch call are wrapped so that exceptions are swallowed.
 */
package cn.seltenix.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 自定义的GridView，给方法加了try...catch...异常捕获，防止报错
 */

public class MyGridView extends GridView {

    public InvalidPositionListener invalidPositionListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
        }
        // Integer.MAX_VALUE >> 2 still fits the 30-bit size field of a MeasureSpec, and AT_MOST
        // lets GridView add up every row's height up to that bound.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        try {
            super.onMeasure(widthMeasureSpec, expandSpec);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, touch handling is exactly GridView's.
        if(invalidPositionListener == null) return super.onTouchEvent(event);

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // pointToPosition returns INVALID_POSITION for gaps between cells or space below the last
        // row.
        int position2 = pointToPosition((int)event.getX(), (int)event.getY());
        if(position2 == INVALID_POSITION){
            // Super still sees the event, but its return value is dropped; the listener's answer
            // decides whether this view keeps receiving the gesture.
            super.onTouchEvent(event);//捕获无效位置的事件
            return invalidPositionListener.onInvalidPosition(event.getActionMasked());
        }else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置触摸到无效位置的监听
     */
    public void setOnTouchInvalidPositionListener(InvalidPositionListener paramOnItemClickListener){
        invalidPositionListener = paramOnItemClickListener;
    }

    /**
     * 触摸到无效位置的监听器
     */
    public interface InvalidPositionListener {
        /**
         * Receives event.getActionMasked(), such as MotionEvent.ACTION_UP, rather than the event
         * itself.
         */
        boolean onInvalidPosition(int motionEvent);
    }
}
