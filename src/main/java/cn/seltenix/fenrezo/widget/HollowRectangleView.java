/*
 * Custom view that covers its whole area with a semi-transparent black mask except for a clear,
 * centred rectangular hole, with an optional white title just above the hole. fullMode and
 * compactMode select one of four hole sizes; onDraw calls the matching create*HoleBitmap, which
 * also stores the rectangle in hollowRect for drawTitle, then cuts the hole out of the black sheet
 * with SRC_OUT inside an offscreen layer. configure and setTitle change the options and request a
 * redraw, and the view consumes every touch event.
 */
package cn.seltenix.fenrezo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 *
 *  中间镂空的半透明矩形遮罩
 *
 * */
public class HollowRectangleView extends View {

    public int viewHeight;

    public int viewWidth;

    /**
     * Together with compactMode, picks one of the four hole sizes in onDraw; configure sets both
     * and redraws.
     */
    public boolean fullMode = true;

    public boolean compactMode;

    public String title;

    /**
     * Written as a side effect by whichever hole bitmap method ran last; null until the first
     * onDraw, and drawTitle is only given it after one of those methods has set it.
     */
    public RectF hollowRect = null;

    public HollowRectangleView(Context context) {
        super(context);
    }

    public HollowRectangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HollowRectangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The insets are symmetric, so the hole is always centred: xp and yp are fractions of width
     * and height cut from each side. For 1080 x 1920 with xp 0.1 and yp 0.23 this gives left 108,
     * top 441.6, right 972, bottom 1478.4; fractions above 0.5 would give an inverted rectangle.
     */
    public final RectF computeHoleRect(float xp,float yp){
        float vw = (float) viewWidth;
        float vh = (float) viewHeight;
        float left = xp * vw;
        float top = yp * vh;
        return new RectF(left, top, vw - left, vh - top);
    }

    /**
     * Insets of 11% of the width and 38% of the height per side, the shortest hole of the four;
     * chosen when fullMode and compactMode are both false.
     */
    public final Bitmap createUpperHoleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float xp = 0.11f;
        float yp = 0.38f;
        hollowRect = computeHoleRect(xp, yp);
        canvas.drawRect(hollowRect ,paint);
        return bitmap;
    }

    /**
     * Insets of 19% and 23%, the narrowest hole; chosen when fullMode is false and compactMode is
     * true.
     */
    public final Bitmap createLowerHoleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float xp = 0.19f;
        float yp = 0.23f;
        hollowRect = computeHoleRect(xp, yp);
        canvas.drawRect(hollowRect ,paint);
        return bitmap;
    }

    /**
     * Insets of 10% and 23%; chosen when fullMode is true and compactMode is false.
     */
    public final Bitmap createCenterHoleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float xp = 0.1f;
        float yp = 0.23f;
        hollowRect = computeHoleRect(xp, yp);
        canvas.drawRect(hollowRect ,paint);
        return bitmap;
    }

    /**
     * Insets of 16% and 10%, the tallest hole; chosen when fullMode and compactMode are both true.
     */
    public final Bitmap createTopHoleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float xp = 0.16f;
        float yp = 0.1f;
        hollowRect = computeHoleRect(xp, yp);
        canvas.drawRect(hollowRect ,paint);
        return bitmap;
    }

    /**
     * Opaque black sheet; onDraw draws it with alpha 160 to make the mask semi-transparent.
     */
    public final Bitmap createFullBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight) ,paint);
        return bitmap;
    }

    public final void drawTitle(Canvas canvas , RectF rectF) {
        if(title == null || title.length() == 0) return;
        // Baseline 15 dp above the hole's top edge, clamped to 0 when the hole starts too close to
        // the top of the view.
        float y = rectF.top - toPx(getContext() , 15);
        if(y < 0) y = 0;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setLetterSpacing(0.3f);  //字母之间的间距
        paint.setTextSize(toPx(getContext() , 16));
        paint.setTextAlign(Paint.Align.CENTER);
        float centerXF = (float)viewWidth / 2.0f;
        canvas.drawText(title , centerXF , y , paint);
    }

    /**
     * Returns true for every event, so the whole view, hole included, consumes touches and views
     * underneath receive none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Draws once per invalidation; unlike FaceFinderView it never invalidates itself, so it
     * redraws only after configure, setTitle or a redraw the system triggers.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Bitmap fullBitmap =  createFullBitmap();
        Bitmap holeBitmap;
        if(fullMode) {
            if(compactMode) holeBitmap = createTopHoleBitmap();
            else holeBitmap = createCenterHoleBitmap();
        }else {
            if(compactMode) holeBitmap = createLowerHoleBitmap();
            else holeBitmap = createUpperHoleBitmap();
        }
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // An offscreen layer makes SRC_OUT composite against the hole rectangle alone, not against
        // content already drawn under this view.
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null , Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(holeBitmap, 0 , 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        /**
         * 设置透明度
         * */
        paint.setAlpha(160);
        // SRC_OUT keeps the black sheet only where the layer is still transparent, so the hole
        // stays fully clear and the rest becomes black at 160/255 opacity, about 63%.
        canvas.drawBitmap(fullBitmap, 0 , 0,paint);
        // Cleared so the title text is drawn normally on top of the mask.
        paint.setXfermode(null);
        // hollowRect is the rectangle just computed by the hole bitmap method chosen above.
        drawTitle(canvas , hollowRect);
        fullBitmap.recycle();
        holeBitmap.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    /**
     * Static here; multiplies by density and truncates, so 15 dp at density 2.75 gives 41.
     */
    public static int toPx(Context context, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (value * metrics.density);
    }

    /**
     * Sets all three display options together and requests a single redraw.
     */
    public void configure(boolean fullMode , String title , boolean compactMode) {
        this.fullMode = fullMode;
        this.title = title;
        this.compactMode = compactMode;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    public boolean isFullMode() {
        return fullMode;
    }
}
