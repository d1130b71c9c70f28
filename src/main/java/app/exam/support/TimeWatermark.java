/*
 * Draws the current time, formatted as yyyy.MM.dd HH:mm:ss, as white text on a translucent dark
 * bitmap and sets it as a watermark on a TRTCCloud or a TXUgcSdkHandle. init must run first,
 * because it creates the formatter, the target rect and the text size; until then, and after
 * reset, both apply methods return at once. Paints, bitmap size and baseline are worked out on the
 * first render and reused, and a single Canvas is pointed at each new bitmap.
 */
package app.exam.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.util.AppContextHelper;
import app.util.DensityUtils;

import com.tencent.trtc.TRTCCloud;
import com.tencent.ugc.TXUgcSdkHandle;
import com.tencent.ugc.TXVideoEditConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeWatermark {
    public android.graphics.Paint bgPaint;
    public TextPaint textPaint;
    //考试过程中的时间水印大小
    public int textSize;
    public Canvas canvas;

    /**
     * Normalized placement for the UGC watermark, set in init: x 0, y 0 and a width of 0.35 of the
     * frame.
     */
    public TXVideoEditConstants.TXRect rect;

    public int bitmapWidth, bitmapHeight;
    public float baseline;

    public final int bgColor;
    public SimpleDateFormat dateFormat = null;

    public TimeWatermark() {
        dateFormat = null;
        bgPaint = null;
        textPaint = null;
        canvas = null;
        textSize = 0;
        bitmapWidth = 0;
        bitmapHeight = 0;
        baseline = 0;
        // #76000000 is black with alpha 0x76 (118 of 255), about 46% opaque.
        bgColor =Color.parseColor("#76000000");
    }

    public void applyToCloud(TRTCCloud trtcCloud) {
        if(trtcCloud == null || dateFormat == null) {
            return;
        }

        Bitmap bitmap = renderTimeText(dateFormat.format(Calendar.getInstance().getTime()), textSize);

        trtcCloud.setWatermark(bitmap, 0, 0, 0, 0.35f);
    }

    public void applyToHandle(TXUgcSdkHandle ugcSdkHandle) {
        if(ugcSdkHandle == null || dateFormat == null) {
            return;
        }

        Bitmap bitmap = renderTimeText(dateFormat.format(Calendar.getInstance().getTime()), textSize);
        if (bitmap == null) {
            return;
        }
        ugcSdkHandle.setWatermark(bitmap,rect);
    }

    public void reset() {
        dateFormat = null;
        rect = null;
        textSize = 0;
    }

    public void init(FenreZoConfig exam) {
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
        this.rect = rect;

        rect.x = 0;
        rect.y = .0f;
        rect.width = 0.35f;

        // Clearing textPaint makes the next render rebuild the paint and re-measure width, height
        // and baseline with the new textSize.
        textPaint = null;

        Context context = AppContextHelper.INSTANCE.getActivityContext();
        if (exam.isLandscape()) {
            textSize = DensityUtils.INSTANCE.dpToPx(context, 8);
        } else {
            textSize = DensityUtils.INSTANCE.dpToPx(context, 12);
        }
    }


    /**
     * 渲染时间水印
     * @param time 时间文本
     * @param textSize 时间水印大小
     */
    public final Bitmap renderTimeText(String time, int textSize) {

        if(bgPaint == null){
            bgPaint = new Paint();
            bgPaint.setColor(bgColor);
        }
        // The textSize argument is read only inside this block, so later calls reuse the first
        // measurements until init clears textPaint.
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            bitmapWidth = (int) Math.ceil(textPaint.measureText(time));
            /**
             * 在左右各加上 12px 的边距
             */
            bitmapWidth += 24;
            /**
             * Paint fontMetrics 的 bottom 字段为正数，top 字段为负数
             */
            bitmapHeight = (int) Math.ceil(
                    Math.abs(fm.bottom) + Math.abs(fm.top));

            // Drawing at y = |ascent| places the text just below the top edge. The height covers
            // |top| + |bottom|: for example, top -11.1 and bottom 2.9 give ceil(14.0) = 14 px.
            baseline = Math.abs(fm.ascent);
        }

        Bitmap bitmap = null;
        try {
            // A new ARGB_8888 bitmap is allocated on every call. Any Throwable here, such as an
            // out-of-memory error, is printed and null is returned.
            bitmap = Bitmap.createBitmap(
                    bitmapWidth,
                    bitmapHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable thr) {
            thr.printStackTrace();
            return null;
        }

        // The 12 px x offset used in drawText matches half of the 24 px added to the width.
        if(canvas == null) {
            canvas = new Canvas(bitmap);
        } else {
            canvas.setBitmap(bitmap);
        }

        /**
         * 绘制背景
         */
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), bgPaint);

        /**
         * 绘制文本内容
         */
        canvas.drawText(time, 12, baseline, textPaint);

        return bitmap;
    }
}
