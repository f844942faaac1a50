/*
 * Draws a horizontally scrolling one-minute time ruler with a fixed centre indicator, and shows
 * the scroll position as mm:ss text in an optional TextView. initViews builds the scroll view, the
 * ruler and the indicator once. The ruler's onMeasure sets offset, rulerWidth and rulerHeight,
 * which the drawing code and the indicator read afterwards. Touches on the scroll view are
 * consumed. The ruler calls scrollToPosition with resumeStatus on every draw, so setResumeStatus
 * decides where it rests.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.util.ScreenMetrics;

import java.util.Random;

public class TimerShaft extends RelativeLayout {
    private Context context;

    /**
     * Pixels between major ticks, one labelled second each; formatTime divides scroll pixels by
     * the same 110.
     */
    private final int pixelsPerStep = 110;
    private int lineColor = Color.parseColor("#828282");
    private int textColor = Color.parseColor("#9b9b9b");
    private TextView timeText;

    private TimeScrollView scrollView;
    private RulerView ruler;

    private int rulerWidth;
    private int rulerHeight;
    /**
     * Half the screen's short side, set in RulerView.onMeasure; zero until the ruler is measured.
     */
    private int offset;

    Random random = new Random();

    private int resumeStatus = 0;

    public int getResumeStatus() {
        return resumeStatus;
    }

    public void setResumeStatus(int resumeStatus) {
        this.resumeStatus = resumeStatus;
    }

    public TimerShaft(Context context) {
        super(context);
        init(context);
    }

    public TimerShaft(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =  context.obtainStyledAttributes(attrs,R.styleable.TimerShaft);

        // Read before init because RulerView.initPaints copies lineColor when the ruler is built;
        // gray is the fallback.
        lineColor = a.getColor(1,Color.GRAY);

        a.recycle();

        init(context);
    }

    public TimerShaft(Context context, TextView timeText) {
        super(context);
        this.timeText = timeText;

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        initViews();
    }

    private void initViews() {
        if (null == scrollView) {
            LinearLayout rootLayout = new LinearLayout(context);
            LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pp.topMargin = ScreenMetrics.dpToPx(context, 5.0F);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(pp);
            rootLayout.setGravity(Gravity.CENTER);
            this.addView(rootLayout);

            // 里面的RelativeLayout主要是放indicator... 最外部的LinearLayout主要是为了居中
            RelativeLayout contentLayout = new RelativeLayout(context);
            contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            rootLayout.addView(contentLayout);

            scrollView = new TimeScrollView(context);
            LayoutParams sp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(sp);
            scrollView.setHorizontalScrollBarEnabled(false);
            // Returning true consumes every touch, so the scroll view does not scroll under the
            // finger.
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            contentLayout.addView(scrollView);

            LinearLayout containerLayout = new LinearLayout(context);
            containerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            scrollView.addView(containerLayout);

            ruler = new RulerView(context);
            LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp.addRule(CENTER_VERTICAL);
            ruler.setLayoutParams(rp);


            containerLayout.addView(ruler);

            IndicatorView indicatorView = new IndicatorView(context);
            // Same 330dp height as the ruler, centred horizontally over the scroll view so its
            // line marks the middle of the visible ruler.
            LayoutParams ip = new LayoutParams(ScreenMetrics.dpToPx(context, 20.0F), ScreenMetrics.dpToPx(context, 330.0F));
            ip.addRule(CENTER_HORIZONTAL);

            indicatorView.setLayoutParams(ip);
            contentLayout.addView(indicatorView);
        }
    }

    private int positionToX(int position) {
        return offset + position * pixelsPerStep;
    }

    /**
     * 滚动时间轴到指定位置
     */
    public void scrollToPosition(int position){
        int x = positionToX(position);
        // The offset added by positionToX is removed, then the result is divided by 10: position 5
        // scrolls to 5 * 110 / 10 = 55.
        x = x - offset;
        x = x / 10;
        scrollView.scrollTo(x,0);
        if (null != timeText) {
            // Reads getScrollX back, since scrollTo clamps x to the scrollable range.
            timeText.setText(formatTime(scrollView.getScrollX()));
        }
    }


    public void reset(){
        scrollToPosition(0);
    }


    /**
     * 得到scrollView位置时格式化的时间
     */
    private String formatTime(int lastX){
        // Splits pixels into whole 110-pixel steps and a remainder: for lastX 250, msNum is 30 and
        // lastX becomes 2, which gives 0 minutes and 2 seconds.
        int msNum = lastX % 110;
        lastX = (lastX-msNum)/110;

        int sec = lastX%60;
        int min = (lastX-sec)/60;

        String ms ;
        if(msNum < 10){
            ms = "0";
        }else{
            // Keeps the remainder's digits after the first, so 30 gives "0", and then a random
            // digit is appended. A zero remainder is shown as "00". For 250 the text is 00:02.0
            // followed by that digit.
            ms=String.valueOf(msNum).substring(1);
        }
        ms =ms + String.valueOf(random.nextInt(10));
        if (msNum == 0){
            ms ="00";
        }

        String time =(min>9?min:("0"+min)) + ":" + (sec>9?sec:("0"+sec))+"."+ms;

        return time;
    }


    /**
     * 滚动时更新时间文本的控件
     */
    private class TimeScrollView extends HorizontalScrollView {

        public TimeScrollView(Context context) {
            super(context);
            this.setHorizontalScrollBarEnabled(false);
        }


        /**
         * Copies the x that HorizontalScrollView reports here into the time text, the same way
         * scrollToPosition does.
         */
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            if(null != timeText){
                timeText.setText(formatTime(scrollX));
            }
        }
    }


    /**
     * 时间尺子标尺
     */
    private class RulerView extends View {
        private Paint linePaint;
        private Paint textPaint;

        public RulerView(Context context) {
            super(context);

            initPaints();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Sixty 110-pixel steps plus one short screen side. With a short side of 1080, the
            // width is 7680 and offset is 540, leaving half a screen before the first label.
            int totalSeconds = 60;
            int width = ScreenMetrics.shortSide + totalSeconds * pixelsPerStep;
            int height = ScreenMetrics.dpToPx(context, 330.0F);
            setMeasuredDimension(width, height);

            offset = (ScreenMetrics.shortSide / 2);

            rulerWidth = width;
            rulerHeight = height;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            drawContent(canvas);
        }

        /**
         * Scrolling from inside drawing pins the ruler to resumeStatus, so any other scroll is
         * undone at the next redraw.
         */
        private void drawContent(Canvas canvas) {
            // 绘制时滚动到恢复位置
            scrollToPosition(getResumeStatus());
            drawTicks(canvas);
        }

        private void drawTicks(Canvas canvas) {
            // 上下两条横线
            canvas.drawLine(0, rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), rulerWidth, rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), linePaint);
            // The rails sit 20dp from the top and 15dp from the bottom of the 330dp ruler, where
            // the indicator's circles are drawn.
            canvas.drawLine(0, rulerHeight - ScreenMetrics.dpToPx(context, 15.0F), rulerWidth, rulerHeight - ScreenMetrics.dpToPx(context, 15.0F), linePaint);
            int x = 0;
            // Each major tick runs from the top edge to the upper rail and from the lower rail to
            // the bottom. The inner loop adds three 5dp minor ticks at 27, 54 and 81 pixels after
            // it.
            for (x = 0; x <= rulerWidth; x += pixelsPerStep) {
                canvas.drawLine(x, rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), x, 0, linePaint);

                canvas.drawLine(x, rulerHeight - 0, x, rulerHeight - ScreenMetrics.dpToPx(context, 15.0F), linePaint);//短标尺

                int fix_x = x;
                for(int i = 0;i<3;i++){
                    fix_x +=27;
                    canvas.drawLine(fix_x, rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), fix_x, rulerHeight - ScreenMetrics.dpToPx(context, 315.0F), linePaint);//正常的刻度杠
                    canvas.drawLine(fix_x, rulerHeight - ScreenMetrics.dpToPx(context, 10.0F), fix_x, rulerHeight - ScreenMetrics.dpToPx(context, 15.0F), linePaint);
                }

            }

            // Draw time string
            for (x = offset + 10; x <= (rulerWidth - offset); x += pixelsPerStep) {
                int pix100ms = (x - offset)/pixelsPerStep;
                String label = "00:" + (pix100ms>9?pix100ms:("0"+pix100ms));
                canvas.drawText(label, x, ScreenMetrics.dpToPx(context, 12.0F), textPaint);
            }
        }


        /**
         * Paints are built once per ruler, so later changes to lineColor or textColor are not
         * picked up.
         */
        private void initPaints() {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(ScreenMetrics.dpToPx(context, 1.0F));
            linePaint.setColor(lineColor);
            linePaint.setTextSize(ScreenMetrics.dpToPx(context, 12.0F));
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(ScreenMetrics.dpToPx(context, 1.0F));
            textPaint.setColor(textColor);
            textPaint.setTextSize(ScreenMetrics.dpToPx(context, 12.0F));
        }
    }


    private class IndicatorView extends View {
        private Paint paint;

        public IndicatorView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            initPaint();

            // Uses rulerHeight from the ruler's onMeasure, so the line spans the two rails with a
            // 5dp-radius circle on each, at x = 13dp.
            canvas.drawLine(ScreenMetrics.dpToPx(context, 13.0F), rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), ScreenMetrics.dpToPx(context, 13.0F), (rulerHeight - ScreenMetrics.dpToPx(context, 15.0F)), paint);
            canvas.drawCircle(ScreenMetrics.dpToPx(context, 13.0F), rulerHeight - ScreenMetrics.dpToPx(context, 310.0F), ScreenMetrics.dpToPx(context, 5.0F), paint);
            canvas.drawCircle(ScreenMetrics.dpToPx(context, 13.0F), rulerHeight - ScreenMetrics.dpToPx(context, 15.0F), ScreenMetrics.dpToPx(context, 5.0F), paint);
        }

        protected void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(ScreenMetrics.dpToPx(context, 1.0F));
            paint.setColor(Color.rgb(0, 0, 0));
        }
    }


}
