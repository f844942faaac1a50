/*
 * Draws one slot of a horizontal time axis. The view keeps a label band at the top, 20% of its
 * height below a 10 px margin, and a filled area under it. When the slot is marked as an hour
 * point it writes its title, centred, in the band. The setters store the slot's state and
 * invalidate. onDraw then paints, in order, the bottom fill, any secondary ranges over it and a
 * vertical centre line. That line is longer on hour points than on other slots.
 */
package com.cydalin.common.view.ipctimelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class TimeAxisItemView extends View {
    private static final String TAG = "TimeAxisItemView";
    private Rect bounds;

    /**
     * Applied as the whole view's background in initPaints, so it also shows behind the label
     * band.
     */
    private int backgroundColor = Color.parseColor("#88000000");

    /**
     * Drawn only when integralPoint is true and the text is non-empty; otherwise the band stays
     * empty.
     */
    private String integralTitle; //整点时刻提示文本
    private boolean integralPoint; //是否是整点
    private Path linePath = new Path();
    //Paint对象们
    private Paint linePaint;
    private int lineColor = Color.WHITE;

    //整点时刻文本画笔
    private Paint textPaint;
    private int textColor = Color.WHITE;

    //下边的底部背景画笔
    private Paint bottomPaint;
    private int bottomColor = Color.parseColor("#605648");

    /**
     * Pixel size passed straight to Paint.setTextSize, not scaled by density.
     */
    private int textSize = 30;

    private Paint secondaryPaint;
    private int secondaryColor = Color.parseColor("#392e23");

    /**
     * Ranges in this item's own pixel coordinates. The list is kept by reference; null or empty
     * means no secondary fill is drawn.
     */
    private List<TimeAxisView.SecondaryTime> secondaryTimes;

    public TimeAxisItemView(Context context) {
        super(context);
        initPaints();
    }

    public TimeAxisItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimeAxisItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化各个画刷
     */
    private void initPaints() {
        //分割时间隔线
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The zero checks only take effect if a colour field is 0; with the current initial values
        // the field colours are used.
        linePaint.setColor(lineColor == 0 ? Color.WHITE : lineColor);
        linePaint.setStrokeWidth(2);

        //背景色
        setBackgroundColor(backgroundColor == 0 ? Color.BLACK : backgroundColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(textSize <= 0 ? 30 : textSize);
        textPaint.setColor(textColor == 0 ? Color.WHITE : textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        bottomPaint = new Paint();
        bottomPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomPaint.setColor(bottomColor);
        bottomPaint.setStrokeWidth(2);

        secondaryPaint = new Paint();
        secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondaryPaint.setColor(secondaryColor);
    }

    /**
     * Each setter calls invalidate() so a recycled item redraws with the newly bound state.
     */
    public void setIsIntegralPoint(boolean isIntegralPoint) {
        this.integralPoint = isIntegralPoint;
        invalidate();
    }

    public String getIntegralTitle() {
        return integralTitle;
    }

    public void setIntegralTitle(String integralTitle) {
        this.integralTitle = integralTitle;
        invalidate();
    }

    public void setSecondaryTimes(List<TimeAxisView.SecondaryTime> secondaryTimes) {
        this.secondaryTimes = secondaryTimes;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bounds == null || bounds.right != getWidth() || bounds.bottom != (int) (10 + getHeight() * 0.2f)) {
            // Built from the current size and reused until the size changes. The band runs from
            // y=10 to 10 plus 20% of the height, e.g. 10..50 for a 200 px tall item.
            bounds = new Rect(0, 10, getWidth(), (int) (10 + getHeight() * 0.2f));
        }
        final Rect absRect = bounds;

        if (integralPoint) {
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centres the text vertically in the band and then lifts it 5 px. For example, with a
            // band of 10..50 and font metrics top -28 and bottom 8, the baseline is
            // (50+10-8+28-10)/2 = 35.
            int textAt = (absRect.bottom + absRect.top - fontMetricsInt.bottom - fontMetricsInt.top - 10) / 2;
            if (!TextUtils.isEmpty(integralTitle)) {
                canvas.drawText(integralTitle, absRect.centerX(), textAt, textPaint);
            }
        }

        //间隔时间外的部分绘制背景
        int lineStart = 0;
        int lineEnd = getHeight();
        final int offset;

        // Hour points get a full-length centre line; other slots are inset 20 px at both ends,
        // giving a shorter tick.
        if (integralPoint) {
            offset = 0;
        } else {
            offset = 20;
        }

        // Fills everything below the label band, from band bottom to full height.
        canvas.drawRect(0, absRect.bottom, getWidth(), lineEnd, bottomPaint);

        //绘制二级时间轴
        if (secondaryTimes != null && secondaryTimes.size() > 0) {
            for (TimeAxisView.SecondaryTime i : secondaryTimes) {
                // An endX of -1 extends the range to this item's right edge.
                canvas.drawRect(i.getStartX(), absRect.bottom, i.endX() == -1 ? getWidth() : i.endX(), lineEnd, secondaryPaint);
            }
        }

        // The line starts at the band bottom, so it never crosses the label text.
        lineStart = lineStart + absRect.bottom + offset;
        lineEnd = lineEnd - offset;
        linePath.reset();
        linePath.moveTo(getWidth() / 2, lineStart);
        linePath.lineTo(getWidth() / 2, lineEnd);

        canvas.drawPath(linePath, linePaint);

    }
}
