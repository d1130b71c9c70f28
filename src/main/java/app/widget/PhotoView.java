/*
 * Shows an image that can be pinch-zoomed, dragged and double-tap zoomed, all by editing one
 * Matrix that is applied through setImageMatrix. The first global layout with a drawable present
 * fits and centres the image and fixes minScale, with midScale and maxScale at two and four times
 * it. After that, onTouch sends each event first to the GestureDetector for taps, then to the
 * ScaleGestureDetector for pinches, then moves the image itself. Every matrix change ends with
 * centerImage or clampTranslation, which pull the image back into the view. Double taps run
 * ZoomAnimator in steps posted every 16 ms, and animating blocks a second double tap until it
 * ends.
 */
package app.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener,
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Platform touch slop in pixels. The finger focus must move farther than this before a drag
     * starts moving the image.
     */
    public final int touchSlop;    // 最小识别滑动的距离
    public final GestureDetector gestureDetector;  //定义手势监听(不能选错包)
    public final ScaleGestureDetector scaleDetector;   //定义缩放监听器
    public View.OnClickListener singleTapListener;
    /**
     * Zoom bounds, set once in onGlobalLayout. A pinch keeps the scale between minScale and
     * maxScale, and a double tap toggles between minScale and midScale.
     */
    public float minScale;
    public float midScale;
    public float maxScale;
    /**
     * Average position of all pointers at the previous event. Drag distance is measured from here.
     */
    public float lastFocusX;   // 上次移动到x坐标
    public float lastFocusY;   // 上次移动到y坐标
    public boolean layoutDone = false; // 是否初始化完成
    public boolean allowHorizontalScroll;  // 支持横向滚动
    public boolean allowVerticalScroll;    // 支持竖向滚动
    public boolean animating;  //动画正在进行，默认false；动画为true后则无法再使用双击功能
    public boolean dragging;   //正在拖动，默认false
    public final Matrix drawMatrix;    // 绘图矩阵
    /**
     * Compared with each event's pointer count. When the count changes, the drag baseline is reset
     * so the image does not jump as fingers are added or lifted.
     */
    public int lastPointerCount;   //上次触摸的手指数量

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All touches reach onTouch through this listener, and onTouch always returns true, so the
        // view consumes every event it gets.
        setOnTouchListener(this);
        drawMatrix = new Matrix();
        // The MATRIX scale type is needed for drawMatrix, passed through setImageMatrix, to place
        // the drawable.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps during a running zoom animation, or before the first fit has
                // happened, are consumed and do nothing.
                if (PhotoView.this.animating || !layoutDone) {
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                // Below midScale the image zooms in to midScale, otherwise it zooms back out to
                // minScale. The tap point is the zoom focus.
                if (getScale() < midScale) {
                    postDelayed(new ZoomAnimator(x, y, midScale), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimator(x, y, minScale), 16);
                    animating = true;
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("图片点击手势","单击手势:" + e.getAction());
                // Runs only after the GestureDetector has ruled out a double tap, so a double tap
                // never fires this listener.
                if (PhotoView.this.singleTapListener != null) {
                    PhotoView.this.singleTapListener.onClick(PhotoView.this);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTapClickListener(View.OnClickListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here lets onGlobalLayout fit the image once the view has a size. The
        // listener is removed again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The fit runs once. After layoutDone is set, later layouts and new drawables leave the
        // matrix as it is.
        if (layoutDone) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Drawable drawable = getDrawable();
        // Without a drawable the method returns before layoutDone is set, so a later layout pass
        // tries again.
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // 计算初始缩放比例，使图片适应控件大小
        float scale = 1.0f;
        // Example: a 2000x500 image in a 1000x1000 view is wider only, so scale = 1000/2000 = 0.5.
        // A 400x300 image is smaller on both sides, so scale = min(2.5, 3.33) = 2.5.
        if (drawableWidth > viewWidth && drawableHeight < viewHeight) {
            scale = viewWidth * 1.0f / drawableWidth;
        }
        if (drawableHeight > viewHeight && drawableWidth < viewWidth) {
            scale = viewHeight * 1.0f / drawableHeight;
        }
        if ((drawableWidth > viewWidth && drawableHeight > viewHeight)
                ||
                (drawableWidth < viewWidth && drawableHeight < viewHeight)
        ) {
            scale = Math.min(
                    viewWidth * 1.0f / drawableWidth,
                    viewHeight * 1.0f / drawableHeight
            );
        }
        // The ratios that follow are relative to the fitted scale. For a fit of 0.5 they give
        // midScale 1.0 and maxScale 2.0.
        this.minScale = scale;
        this.midScale = scale * 2;
        this.maxScale = scale * 4;
        // First the image's centre is moved onto the view's centre, then it is scaled about that
        // point, so it stays centred. Example: 400x300 in 1000x1000 gives dx = 300 and dy = 350.
        int dx = viewWidth / 2 - drawableWidth / 2;
        int dy = viewHeight / 2 - drawableHeight / 2;

        drawMatrix.postTranslate(dx, dy);
        drawMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        setImageMatrix(drawMatrix);
        layoutDone = true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = detector.getScaleFactor();
        float currentScale = getScale();
        // A pinch applies only when it does not push further past a bound that is already reached:
        // growing below maxScale, or shrinking above minScale.
        if (
                (currentScale < maxScale && scale > 1f) ||
                        (currentScale > minScale && scale < 1f)
        ) {
            // The step is clipped to land exactly on the bound. Example: at 3.8 with maxScale 4
            // and a factor of 1.1, the factor becomes 4 / 3.8 ≈ 1.053.
            if (scale * currentScale < minScale) {
                scale = minScale / currentScale;
            }
            if (currentScale * scale > maxScale) {
                scale = maxScale / currentScale;
            }
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            drawMatrix.postScale(scale, scale, focusX, focusY);
            // Scaling about the finger focus can open gaps at the edges, so the position is
            // corrected before the matrix is applied.
            centerImage();
            setImageMatrix(drawMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("图片点击手势","手势:" + event.getAction());
        //传递给手势识别器，先处理手势跳转的识别，如双击放大缩小
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // 缩放时，滚动交给scaleDetector处理
        scaleDetector.onTouchEvent(event);
        // Focus is the mean of all pointer positions, so a drag with two fingers moves by their
        // midpoint.
        float curFocusX = 0f;
        float curFocusY = 0f;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            curFocusX += event.getX(i);
            curFocusY += event.getY(i);
        }
        curFocusX = curFocusX / pointerCount;
        curFocusY = curFocusY / pointerCount;
        // A new pointer count starts a fresh baseline and ends any drag in progress.
        if (lastPointerCount != pointerCount) {
            dragging = false;
            lastFocusX = curFocusX;
            lastFocusY = curFocusY;
        }
        lastPointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the image is wider than the view, the parent is asked not to intercept, so
                // horizontal drags pan the image rather than scrolling the parent.
                if (rectF.width() > getWidth()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = curFocusX - lastFocusX;
                float dy = curFocusY - lastFocusY;
                // The slop test uses the movement since the previous move event, since lastFocus
                // is updated after every move. Once dragging is true, it stays true until the
                // pointer count changes.
                if (!dragging) {
                    dragging = isDragBeyondSlop(dx, dy);
                }
                if (dragging) {
                    if (getDrawable() == null) {
                        return true;
                    }
                    allowVerticalScroll = true;
                    allowHorizontalScroll = true;
                    // An axis on which the image is smaller than the view does not move, and
                    // clampTranslation leaves that axis alone.
                    if (rectF.width() < getWidth()) {
                        dx = 0;
                        allowHorizontalScroll = false;
                    }
                    if (rectF.height() < getHeight()) {
                        dy = 0;
                        allowVerticalScroll = false;
                    }
                    drawMatrix.postTranslate(dx, dy);
                    clampTranslation();
                    setImageMatrix(drawMatrix);
                }
                lastFocusX = curFocusX;
                lastFocusY = curFocusY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Setting this to 0 makes the next gesture's first event reset the focus baseline.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    public final boolean isDragBeyondSlop(float dx, float dy) {
        // Straight-line distance, e.g. dx = 3 and dy = 4 give 5, which is then compared with
        // touchSlop.
        double direct = Math.sqrt(dx * dx + dy * dy);
        return direct > touchSlop;
    }

    // 拖动后防止图片边缘离开控件边界
    public final void clampTranslation() {
        RectF rect = getMatrixRectF();
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();
        // Only axes allowed by the last drag are corrected. Example: top = 20 gives deltaY = -20.
        // If both the top and bottom checks match, the bottom correction wins because it is
        // assigned later.
        if (rect.top > 0 && allowVerticalScroll) {
            deltaY = -rect.top;
        }
        if (rect.bottom < height && allowVerticalScroll) {
            deltaY = height - rect.bottom;
        }
        if (rect.left > 0 && allowHorizontalScroll) {
            deltaX = -rect.left;
        }
        if (rect.right < width && allowHorizontalScroll) {
            deltaX = width - rect.right;
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    // 缩放后校正位置：图片小于控件时居中，否则消除边缘空白
    public final void centerImage() {
        RectF rectF = getMatrixRectF();
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // On an axis where the image is at least as large as the view, any gap at an edge is
        // closed by moving that edge flush with the view.
        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {
                dx = -rectF.left;
            }
            if (rectF.right < viewWidth) {
                dx = viewWidth - rectF.right;
            }
        }
        if (rectF.height() >= viewHeight) {
            if (rectF.top > 0) {
                dy = -rectF.top;
            }
            if (rectF.bottom < viewHeight) {
                dy = viewHeight - rectF.bottom;
            }
        }
        // On an axis where the image is smaller than the view, the image's centre is moved to the
        // view's centre. Example: view 1000, left 100, right 500, width 400 gives dx = 500 - 500 +
        // 200 = 200.
        if (rectF.width() < viewWidth) {
            dx = viewWidth / 2f - rectF.right + rectF.width() / 2;
        }
        if (rectF.height() < viewHeight) {
            dy = viewHeight / 2f - rectF.bottom + rectF.height() / 2;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    public float getScale() {
        // Reads the x scale entry of the matrix. Since only scales and translations are posted,
        // this equals the current zoom.
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Gives the drawable's bounds in view coordinates under the current matrix. With no drawable
     * it returns an empty rect at the origin.
     */
    public RectF getMatrixRectF() {
        Matrix matrix = drawMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    // 双击缩放动画：每16毫秒缩放一步，直到达到目标比例
    public class ZoomAnimator implements Runnable {
        /**
         * Per-step factors, applied every 16 ms. Zooming in grows by 8% a step and zooming out
         * shrinks by 4%.
         */
        public static final float ZOOM_IN_FACTOR = 1.08f;
        public static final float ZOOM_OUT_FACTOR = 0.96f;
        public final float focusX;
        public final float focusY;
        public final float targetScale;
        public float tmpScale;

        public ZoomAnimator(
                float focusX,
                float focusY,
                float targetScale
        ) {
            this.focusX = focusX;
            this.focusY = focusY;
            this.targetScale = targetScale;
            // The step direction is chosen once, from the scale at the moment the animator is
            // created.
            if (getScale() < targetScale) {
                tmpScale = ZOOM_IN_FACTOR;
            } else if (getScale() > targetScale) {
                tmpScale = ZOOM_OUT_FACTOR;
            }
        }

        @Override
        public void run() {
            drawMatrix.postScale(tmpScale, tmpScale, focusX, focusY);
            centerImage();
            setImageMatrix(drawMatrix);
            float scale = getScale();
            // The animator reposts itself while the target has not yet been reached or passed.
            // Example: from 1 to 2 at 1.08, step 9 gives about 1.999 and step 10 gives about
            // 2.159, which stops it.
            if ((tmpScale > 1f && scale < targetScale) || (tmpScale < 1f && scale > targetScale)) {
                postDelayed(this, 16);
            } else {
                // A final correction snaps to the exact target, e.g. 2 / 2.159 ≈ 0.926. Then
                // animating is cleared so double taps work again.
                float factor = targetScale / scale;
                drawMatrix.postScale(factor, factor, focusX, focusY);
                centerImage();
                setImageMatrix(drawMatrix);
                PhotoView.this.animating = false;
            }
        }
    }


}
