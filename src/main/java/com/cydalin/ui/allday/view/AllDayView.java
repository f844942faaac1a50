/*
 * Draws a 24-hour axis with a vertical bar for each visitor record, placed by the time of day of
 * its ctime. draw() paints thirteen two-hour grid lines with hour labels, then one bar per record
 * on top, and a play icon under the bar whose id matches currentSelectId. Callers hand over the
 * list through setDataSources and move the marker with setCurrentSelectId; both schedule a redraw.
 * Paints are created lazily from the colours read in readAttributes, and release() frees the icon
 * bitmap.
 */
package com.cydalin.ui.allday.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *     desc   : 在全天时间轴上显示访客记录的自定义视图
 * </pre>
 */
public class AllDayView extends View {

    /**
     * Height reserved at the bottom for the hour labels; also the label text size.
     */
    private float textSize;
    private int timeLineColor;
    private int timeLineWidth = 2;
    private Paint timeLinePaint, timeLineTextPaint, dataLinePaint;
    /**
     * Held by reference, so later changes to the caller's list show up at the next redraw.
     */
    private List<CloudVisitorRecord> dataSources;

    private int dataLineColor;
    /**
     * Id of the record that gets the play icon; null means no icon is drawn.
     */
    private String currentSelectId;
    private int dataLineWidth = 8;
    /**
     * Decoded once in readAttributes; stays null when the one-argument constructor is used.
     */
    private Bitmap playIcon;

    /**
     * No attributes are read here, so both colours and textSize stay 0 and playIcon stays null.
     */
    public AllDayView(Context context) {
        super(context);
    }

    public AllDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AllDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AllDayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Safe to call off the UI thread because it redraws through postInvalidate.
     */
    public void setDataSources(List<CloudVisitorRecord> dataSources) {
        this.dataSources = dataSources;
        // A non-empty list always moves the selection to its first record; a null or empty list
        // keeps the previous selection.
        if (dataSources != null && dataSources.size() > 0) {
            this.currentSelectId = dataSources.get(0).id;
        }
        postInvalidate();
    }

    public void setCurrentSelectId(String currentSelectId) {
        // Skips the redraw when the id is unchanged; passing null clears the selection and
        // redraws.
        if (this.currentSelectId != null && this.currentSelectId.equals(currentSelectId)) {
            return;
        }
        this.currentSelectId = currentSelectId;
        postInvalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The getColor, getDimension and getResourceId calls below read by index into this
        // styleable array, so they depend on the order of its entries.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AllDayView);
        timeLineColor = typedArray.getColor(2, getResources().getColor(R.color.public_color_white));
        textSize = typedArray.getDimension(3, getResources().getDimension(R.dimen.public_text_size_small));
        dataLineColor = typedArray.getColor(0, getResources().getColor(R.color.public_color_white));
        // The default icon is used when the attribute is absent.
        int playIconRes = typedArray.getResourceId(1, R.drawable.share_icon_playback);
        playIcon = BitmapFactory.decodeResource(getResources(), playIconRes);
        typedArray.recycle();
    }

    /**
     * The grid is drawn first so that the data bars are painted over it.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawTimeLines(canvas);
        drawDataLines(canvas);
    }

    /**
     * Bars run from the top padding down to the label strip, dataLineWidth pixels wide, starting
     * at the x of the record's time.
     */
    private void drawDataLines(Canvas canvas) {
        if (this.dataSources != null) {
            int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < this.dataSources.size(); i++) {
                CloudVisitorRecord dataItem = this.dataSources.get(i);
                // Records whose ctime cannot be parsed are skipped and get neither a bar nor an
                // icon.
                Date date = DateUtils.parseDate(dataItem.ctime);
                if (date == null) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Only the time of day, in the default time zone, is used, so records from
                // different days at the same time share one x position. For 06:30:00 this gives
                // 6*3600 + 30*60 = 23400 seconds.
                int startTime = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
                // Integer scaling of seconds to pixels: with a visible width of 1000,
                // 23400*1000/86400 = 270 (truncated from 270.8), plus the left padding.
                int startX = startTime * visibleWidth / (24 * 60 * 60) + getPaddingLeft();
                int startY = getPaddingTop();
                int stopX = startX + this.dataLineWidth;
                // Leaves textSize pixels above the bottom padding for the labels; this matches
                // drawTimeLines.
                int stopY = (int) (getHeight() - this.textSize - getPaddingBottom());

                Rect rect = new Rect(startX, startY, stopX, stopY);
                canvas.drawRect(rect, getDataLinePaint());

                // The play icon is drawn only for the selected record, and only if it was loaded.
                if (this.playIcon != null && this.currentSelectId != null && this.currentSelectId.equals(dataItem.id)) {
                    // Centres the icon on the bar's left edge and hangs it from the bar's bottom,
                    // in the label strip.
                    int iconPaddingStart = startX - this.playIcon.getWidth() / 2;
                    canvas.drawBitmap(this.playIcon, iconPaddingStart, stopY, null);
                }
            }
        }
    }

    /**
     * Draws lines for 0, 2, …, 24 hours, with each label centred under its line.
     */
    private void drawTimeLines(Canvas canvas) {
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer division: a width of 605 gives a spacing of 50, so the 24-hour line sits at 600
        // and falls 5 px short of the right edge.
        int spacing = visibleWidth / 12;
        // 0点 2点 4点 6点 8点 10点 12点 14点 16点 18点 20点 22点 24点
        for (int i = 0; i < 13; i++) {
            // For a spacing of 50, line i = 6 lands at 300 plus the left padding and is labelled
            // "12".
            int startX = i * spacing + getPaddingLeft();
            int startY = getPaddingTop();
            int stopX = startX + this.timeLineWidth;
            int stopY = (int) (getHeight() - this.textSize - getPaddingBottom());
            Rect rect = new Rect(startX, startY, stopX, stopY);
            canvas.drawRect(rect, getTimeLinePaint());
            // The label baseline sits textSize below the line end, inside the strip reserved at
            // the bottom.
            canvas.drawText(i * 2 + "", startX, stopY + this.textSize, getTimeLineTextPaint());
        }
    }

    /**
     * Built once on first use, so the colour and width are captured at that moment and reused for
     * every redraw.
     */
    private Paint getTimeLinePaint() {
        if (timeLinePaint == null) {
            timeLinePaint = new Paint();
            timeLinePaint.setColor(timeLineColor);
            timeLinePaint.setStyle(Paint.Style.FILL);
            timeLinePaint.setStrokeWidth(timeLineWidth);
        }
        return timeLinePaint;
    }

    private Paint getTimeLineTextPaint() {
        if (timeLineTextPaint == null) {
            timeLineTextPaint = new Paint();
            timeLineTextPaint.setColor(timeLineColor);
            timeLineTextPaint.setStyle(Paint.Style.FILL);
            timeLineTextPaint.setTextSize(textSize);
            timeLineTextPaint.setTextAlign(Paint.Align.CENTER);
            timeLineTextPaint.setAntiAlias(true);
        }
        return timeLineTextPaint;
    }

    private Paint getDataLinePaint() {
        if (dataLinePaint == null) {
            dataLinePaint = new Paint();
            dataLinePaint.setColor(dataLineColor);
            dataLinePaint.setStyle(Paint.Style.FILL);
            dataLinePaint.setStrokeWidth(dataLineWidth);
        }
        return dataLinePaint;
    }

    /**
     * Call only once the view will no longer be drawn: the field keeps pointing at the recycled
     * bitmap, and drawDataLines would hand it to drawBitmap.
     */
    public void release() {
        if (playIcon != null) {
            playIcon.recycle();
        }
    }
}
