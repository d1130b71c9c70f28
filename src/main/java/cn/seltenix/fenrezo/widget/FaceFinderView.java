/*
 * Custom view that paints an opaque white sheet with a transparent circular hole near the upper
 * third, rings the hole with a light grey band and a rotating gradient half-arc, and draws an
 * optional bold title above the ring. onMeasure derives the hole's centre, radius and bottom edge
 * from the measured size and then notifies the MeasureListener; onDraw uses those values, so it
 * depends on a measure having run. Each onDraw builds two full-size bitmaps, cuts the circle out
 * of the white sheet with SRC_OUT in an offscreen layer, advances startAngle by one degree and
 * invalidates itself, which keeps the arc turning.
 */
package cn.seltenix.fenrezo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.debug.DebugConfig;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import androidx.annotation.Nullable;

/**
 *
 *  人脸识别框
 *
 * */
public class FaceFinderView extends View {

    public int viewHeight;

    public int viewWidth;

    public int centerX;

    public int centerY;

    /**
     * Set in onMeasure to viewWidth / 2.9; the grey ring and the gradient arc are drawn outside
     * it, at radius + strokeWidth.
     */
    public float radius;
    /**
     * 绘制顶点的角度
     * */
    public float startAngle = -90;

    public final float sweepAngle = 180f;

    public final int topOffset = 150;

    /**
     * Equals centerY + radius once measured and stays 0 before the first onMeasure.
     */
    public float circleBottom = 0;
    /**
     * 标题
     * */
    public String title;

    /**
     * Called at the end of each onMeasure, after all geometry fields are updated, so it can
     * already read getCircleBottom.
     */
    public MeasureListener listener;

    public FaceFinderView(Context context) {
        super(context);
    }

    public FaceFinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bitmap.createBitmap rejects a zero width or height, so before measurement, or when memory
     * runs out, execution lands in the catch and returns null; the dialog appears only when
     * DebugConfig.enabled is set.
     */
    public final Bitmap createRectBitmap() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), paint);
            return bitmap;
        }catch (Throwable throwable) {
            throwable.printStackTrace();
            if(DebugConfig.enabled) {
                DialogUtils2.instance.showSimpleDialog("FinderView createRectBitmap \u51fa\u73b0\u5f02\u5e38,msg:" + throwable.getMessage());
            }
            return null;
        }
    }

    /**
     * White disc on a transparent bitmap, used in onDraw as the destination that SRC_OUT removes
     * from the white sheet; on failure it returns null like createRectBitmap.
     */
    public final Bitmap createCircleBitmap() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius, paint);
            return bitmap;
        }catch (Throwable throwable) {
            throwable.printStackTrace();
            if(DebugConfig.enabled) {
                DialogUtils2.instance.showSimpleDialog("FinderView createCircleBitmap \u51fa\u73b0\u5f02\u5e38,msg:" + throwable.getMessage());
            }
            return null;
        }
    }

    /**
     * The baseline is 20 dp above startY, clamped to 0; the text is centred on viewWidth / 2, so
     * only startY affects its placement. A null or empty title draws nothing.
     */
    public final void drawTitle(Canvas canvas , float startX , float startY) {
        if(title == null || title.length() == 0) return;
        float y = startY - toPx(getContext() , 20);
        if(y < 0) y = 0;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setLetterSpacing(0.2f);  //字母之间的间距
        paint.setTextSize(toPx(getContext() , 16));
        paint.setTextAlign(Paint.Align.CENTER);
        float centerXF = (float)viewWidth / 2.0f;
        canvas.drawText(title , centerXF , y , paint);
    }

    public interface MeasureListener {
        void onMeasured();
    }

    /**
     * Both bitmaps are rebuilt on every frame and recycled at the end; if either creation returns
     * null the method exits before invalidate, so the rotation stops until something else redraws
     * the view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Bitmap rectBitmap , circleBitmap;
        if((rectBitmap = createRectBitmap()) == null) {
            return;
        }
        if((circleBitmap = createCircleBitmap()) == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // An offscreen layer makes SRC_OUT composite against the circle drawn next rather than
        // against whatever is already on the view's canvas.
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null , Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(circleBitmap, 0 , 0 , paint);//画目标
        //源图像
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // SRC_OUT keeps the white sheet only where the layer is still transparent, leaving a clear
        // disc of the given radius inside an opaque white surround.
        canvas.drawBitmap(rectBitmap, 0 , 0,paint);
        // 设置环
        Paint reelPaint = new Paint();
        // 8 dp in pixels, truncated by toPx; at density 3 this is 24.
        float strokeWidth = toPx(getContext() , 8);
        reelPaint.setStrokeWidth(strokeWidth);
        reelPaint.setAntiAlias(true);
        reelPaint.setStyle(Paint.Style.STROKE);
        reelPaint.setStrokeCap(Paint.Cap.ROUND);
        // right and bottom reduce to centerX + radius + strokeWidth and centerY + radius +
        // strokeWidth, so the oval is the square bounding the circle of radius radius +
        // strokeWidth that the grey ring also uses. Example: width 1080 gives radius about 372.4,
        // and with a 24 px stroke the box spans x from about 143.6 to 936.4.
        float left = centerX - radius - strokeWidth , top = centerY - radius - strokeWidth , right = (centerX - radius - strokeWidth) + (radius + strokeWidth)*2 , bottom = (centerY - radius - strokeWidth) + (radius + strokeWidth)*2;
        RectF reecRectF = new RectF(left, top , right , bottom);
        // 绘制浅色的底环
        reelPaint.setColor(Color.parseColor("#F1F2F3"));
        canvas.drawCircle(centerX , centerY , radius + strokeWidth , reelPaint);
        // 绘制标题
        drawTitle(canvas , centerX - radius , centerY - radius - strokeWidth);
        //设置着色器，应用渐变
        reelPaint.setShader(new LinearGradient(0,0,1000,1000, Color.parseColor("#a5d2fe"), Color.parseColor("#519aff"), Shader.TileMode.MIRROR));
        // Android measures angles clockwise from 3 o'clock, so -90 starts the half-circle arc at
        // the top; the gradient runs along the fixed diagonal from (0,0) to (1000,1000) and is
        // mirrored beyond it, whatever the view size.
        canvas.drawArc(reecRectF, startAngle, sweepAngle, false, reelPaint);
        // 修改顶点位置
        startAngle = (startAngle + 1) % 360;
        rectBitmap.recycle();
        circleBitmap.recycle();
        // Requests the next frame at once, so onDraw runs continuously and startAngle grows by 1
        // degree per frame, from -90 upward, with % 360 turning 359 + 1 back into 0.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        centerX = (int)((float)viewWidth / 2.0f);
        // One third of the height plus 170 px, not dp. Example for 1080 x 1920: centerX 540,
        // centerY 640 + 170 = 810, radius 1080 / 2.9 ≈ 372.4, circleBottom ≈ 1182.4.
        centerY = (int)((float) viewHeight / 3.0f) + 20 + 150;
        radius = ((float)viewWidth / 2.9f);
        circleBottom = centerY + radius;
        if(listener != null) listener.onMeasured();
    }

    /**
     * Multiplies by display density and truncates toward zero, so 16 dp at density 2.625 is 42.
     */
    public int toPx(Context context, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (value * metrics.density);
    }

    /**
     * Lower edge of the transparent hole; the ring drawn outside it reaches further down.
     */
    public float getCircleBottom() {
        return circleBottom;
    }

    public void setListener(MeasureListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate, but while onDraw keeps invalidating itself the new title shows on the
     * next frame.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
