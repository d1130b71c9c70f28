/*
 * Draws a circular progress ring behind a TextView's text: an outer track circle, a smaller inner
 * disc, a clockwise arc from the top sweeping progress over maxProgress of the circle, then the
 * text on top. onMeasure turns the padded content box into a centred square, stores the circle
 * geometry and arc rectangle that onDraw reads, and rebuilds the gradient shader, so the ring only
 * has its real size after the first measure pass. setProgressValue and animateProgress both write
 * the same progress field and invalidate.
 */
package cn.seltenix.fenrezo.widget;

import cn.seltenix.caagrade.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import app.util.AppContextHelper;
import app.util.DensityUtils;


/**
 * 一个不错的进度条控件
 * <p>
 */
public class VideoRecordProgressView extends AppCompatTextView {

    /**
     * 最大进度 默认100
     */
    private int maxProgress = 100;

    /**
     * 画笔
     */
    private final Paint trackOuterPaint,trackInnerPaint,themePaint, fillPaint, textPaint, progressPaint;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * Colors of the arc gradient; when non-null with at least two entries, onMeasure rebuilds the
     * LinearGradient shader from them on every measure pass, while null leaves the paint's plain
     * color in use.
     */
    private int[] gradientColors;

    private RectF progressRect;
    private String centerText = "交卷";

    /**
     * Side of the square the ring lives in: the shorter padded side minus the progress stroke
     * width; circleLeft and circleTop are its top-left corner, and both circle centres come from
     * it.
     */
    private int circleDiameter = 0;
    private int circleLeft = 0;
    private int circleTop = 0;

    /**
     * Half the shorter padded side before the stroke inset, used as the outer track radius and,
     * halved plus 20 px, as the inner disc radius.
     */
    private int circleRadius = 0;

    public VideoRecordProgressView(Context context) {
        this(context, null);
    }

    public VideoRecordProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Reads arc width and color, the two gradient colors and the starting progress from the
     * styleable; width defaults to 10 px and color to blue.
     */
    public VideoRecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoRecordProgressView);

        trackOuterPaint = new Paint();
        trackOuterPaint.setColor(getResources().getColor(R.color.white20));
        trackOuterPaint.setAntiAlias(true);// 抗锯齿
        trackOuterPaint.setDither(true);// 防抖动
        trackInnerPaint = new Paint();
        trackInnerPaint.setColor(getResources().getColor(R.color.white80));
        trackInnerPaint.setAntiAlias(true);// 抗锯齿
        trackInnerPaint.setDither(true);// 防抖动
        themePaint = new Paint();
        themePaint.setColor(getResources().getColor(R.color.common_theme_color));
        themePaint.setAntiAlias(true);// 抗锯齿
        themePaint.setDither(true);// 防抖动

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(12);//设置画笔宽度
        textPaint.setColor(AppContextHelper.instance.getColorCompat(R.color.common_theme_color));//设置画笔颜色
        textPaint.setTextSize(DensityUtils.instance.sp2px(getContext(), 12.0F));//设置文字大小
        ///设置文字居中
        textPaint.setTextAlign(Paint.Align.CENTER);//设置水平居中

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);// 设置空心
        progressPaint.setStrokeCap(Paint.Cap.BUTT);// 线段末端为平头
        progressPaint.setAntiAlias(true);// 抗锯齿
        progressPaint.setDither(true);// 防抖动
        progressPaint.setStrokeWidth(ta.getDimension(R.styleable.VideoRecordProgressView_yxProgressWidth, 10f));
        progressPaint.setColor(ta.getColor(R.styleable.VideoRecordProgressView_yxProgressColor, Color.BLUE));

        //渐变色支持
        int startColor = ta.getColor(R.styleable.VideoRecordProgressView_yxProgressStartColor, Color.WHITE);
        // Both gradient attributes default to white, so white counts as not set: a gradient is
        // kept only when both colors differ from white, and an explicit white end disables it.
        int endColor = ta.getColor(R.styleable.VideoRecordProgressView_yxProgressFirstColor, Color.WHITE);
        //如果2个色值都有才开启渐变色
        if (startColor != Color.WHITE && endColor != Color.WHITE) {
            //开启渐变色
            gradientColors = new int[]{startColor, endColor};
        } else {
            gradientColors = null;
        }


        progress = ta.getInteger(R.styleable.VideoRecordProgressView_yxVideoProgress, 0);
        ta.recycle();


    }

    /**
     * 设置线条颜色
     *
     * @param id 线条颜色
     */
    public void setProgColor(@IdRes int id) {
        // Switching to one color drops the stored gradient as well as the shader; clearing
        // gradientColors matters because onMeasure would otherwise put the shader back on the next
        // layout.
        progressPaint.setColor(ContextCompat.getColor(getContext(), id));
        gradientColors = null;
        progressPaint.setShader(null);
        invalidate();
    }

    /**
     * 设置渐变色，至少需要两个颜色
     */
    public void setProgColor(@IdRes int[] ids) {
        if (ids != null && ids.length >= 2) {
            gradientColors = new int[ids.length];
            for (int i = 0, length = ids.length; i < length; i++) {
                gradientColors[i] = ContextCompat.getColor(getContext(), ids[i]);
            }
            // The gradient runs vertically from y 0 to the measured width; before the first
            // measure that width is 0, but onMeasure rebuilds the shader from gradientColors.
            progressPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), gradientColors, null, Shader.TileMode.MIRROR));
            invalidate();
        }
    }

    /**
     * 设置线边宽度
     *
     * @param width 边框宽度
     */
    public void setProgWidth(int width) {
        // Only the stroke changes here; the ring square's inset is computed in onMeasure, so it
        // follows the new width after the next measure pass.
        progressPaint.setStrokeWidth(width);
        invalidate();
    }


    /**
     * 渐变色
     *
     * @param start
     * @param end
     */
    public void setProgressGradient(@IdRes int start, @IdRes int end) {
        gradientColors = new int[2];
        gradientColors[0] = ContextCompat.getColor(getContext(), start);
        gradientColors[1] = ContextCompat.getColor(getContext(), end);
        progressPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), gradientColors, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    /**
     * 设置背景线条颜色
     *
     * @param id 线条颜色
     */
    public void setBackColor(@IdRes int id) {
        trackOuterPaint.setColor(ContextCompat.getColor(getContext(), id));
        invalidate();
    }

    /**
     * 设置背景线边宽度
     *
     * @param width 边框宽度
     */
    public void setBackWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //先作背景
        canvas.drawCircle(circleLeft + circleDiameter / 2, circleTop + circleDiameter / 2, circleRadius, trackOuterPaint);
        // Inner disc radius is half the outer radius plus 20 px: circleRadius 80 gives 60.
        canvas.drawCircle(circleLeft + circleDiameter / 2, circleTop + circleDiameter / 2, circleRadius/2+20, trackInnerPaint);

        // With the text flag off and maxProgress at Integer.MAX_VALUE, this returns before both
        // the arc and super.onDraw, so only the two track circles show and the text is hidden too.
        if (showBtnTextWhenMaxProgress==false&& maxProgress==Integer.MAX_VALUE){
            return;
        }
        //再作边框线
        if (progressRect != null) {
            // Sweep is this fraction of 360 degrees from 270, the top: progress 30 of 120 gives
            // 0.25 and a 90 degree arc; negative progress clamps to 0, and Canvas draws any sweep
            // of 360 or more as a full circle.
            float progressPercent = (float) progress / maxProgress;
            if (progressPercent < 0 && progress != 0) {
                progressPercent = 0;
            }
            ///满圈
            canvas.drawArc(progressRect, 270, 360 * progressPercent, false, progressPaint);
        }

        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //设置外部矩形：边框(Paint.Style.STROKE )的时候才会有宽度,否则只是一个矩形的标准
        //只是2中矩形区域,宽高不一样的时候，这个弧能占满矩形的宽或高.而不是心形.正方形等效果
        int widthShowState = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int heightShowState = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = widthShowState > heightShowState ? heightShowState : widthShowState;
        //空心 边框
        //注意这个正方形.是边框的外沿之外的一个形.所以要偏移
        circleDiameter = (int) (diameter - progressPaint.getStrokeWidth());
        //把view布局的起点坐标((getPaddingLeft())加上view边长与view正方形内容之差/2(分布在左右或上下,所以要按占比/2)
        circleLeft = getPaddingLeft() + (widthShowState - circleDiameter) / 2;
        circleTop = getPaddingTop() + (heightShowState - circleDiameter) / 2;
        //边框的大小
        progressRect = new RectF(circleLeft,
                circleTop,
                circleLeft + circleDiameter,
                circleTop + circleDiameter);

        // The cast binds to diameter before the integer division, so 160 gives radius 80, matching
        // the arc's outer stroke edge.
        circleRadius = (int) diameter / 2;

        //放在这里作一次.因为在ondraw中会不断的作
        if (gradientColors != null && gradientColors.length > 1) {
            progressPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), gradientColors, null, Shader.TileMode.MIRROR));
        }
    }


    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 重置状态
     */
    public void resetProgress() {
        setProgressValue(0);
    }

    /**
     * 完成状态
     */
    public void completeProgress() {
        setProgressValue(maxProgress);
    }

    /**
     * 设置当前进度
     *
     * @param progress 进度
     */
    public boolean setProgressValue(int progress) {
        // Stored unclamped; values above maxProgress draw a full ring and negatives draw no arc.
        this.progress = progress;
        invalidate();

        // True while still below the maximum, so a caller stepping progress up can stop once this
        // returns false.
        return  progress < maxProgress;
    }

    /**
     * 采用动画效果设置当前进度
     *
     * @param progress 进度
     * @param duration 动画时间
     */
    public void animateProgress(int progress, long duration) {
        //立即设置
        if (duration <= 0) {
            setProgressValue(progress);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(this.progress, progress);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //用动画当前值
                    VideoRecordProgressView.this.progress = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // The overshoot makes values run past the target before settling, so the ring briefly
            // sweeps beyond the final progress.
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();

        }
    }


    private boolean showBtnTextWhenMaxProgress = false;

    public void setShowBtnTextWhenMaxProgress(boolean showBtnTextWhenMaxProgress) {
        this.showBtnTextWhenMaxProgress = showBtnTextWhenMaxProgress;
    }

    public void setCenterTextStr(String text) {
        this.centerText = text;
        setText(text);
    }
}
