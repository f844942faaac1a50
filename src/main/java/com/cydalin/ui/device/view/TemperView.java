/*
 * Draws a 24-hour line chart of temperature or humidity whose layout (grid ticks, point positions,
 * point hit boxes) is already computed in a TemperatureChart. setFigure sets the data and the unit
 * and then requests a redraw; before that call, onDraw draws nothing. onDraw draws the dashed
 * value grid, the hour grid with labels, a line through the hours that have data, and a dot for
 * each of them. showTipAt hit-tests a touch against the chart's point boxes, and showTip places an
 * external TextView above the chosen point and sets selectedIndex, which changes how the dots are
 * drawn.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 温湿度图表view
 */
public class TemperView extends View {
    /**
     * Kept so that colors and strings can be read from resources when the paints and labels are
     * built.
     */
    private Context context;
    private Paint dashPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint ringPaint;
    private Paint dotPaint;
    private Paint clearPaint;
    private Paint highlightPaint;
    private TemperatureChart data;
    private PathEffect dashEffect;
    /**
     * Only setFigure sets this, so data passed to a constructor is not drawn until setFigure is
     * called.
     */
    private boolean hasData = false;
    private String unit = "";
    Path path;
    /**
     * Index of the point whose tip is showing; -1 means none is selected.
     */
    private int selectedIndex = -1;

    public TemperView(Context context) {
        super(context);
        this.context = context;
        initView();
        initPaints();
    }

    public TemperView(Context context, int style) {
        super(context);
        this.context = context;
        initView();
        initPaints();
    }

    public TemperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initPaints();
    }

    public TemperView(Context context, TemperatureChart data) {
        super(context);
        this.data = data;
        this.context = context;
        initView();
        initPaints();
    }

    private void initView() {
        // Clears the will-not-draw flag so onDraw runs for this view.
        this.setWillNotDraw(false);
        this.setWillNotCacheDrawing(false);
        path = new Path();
    }

    private void initPaints() {
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(context.getResources().getColor(R.color.public_color_text_offline));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getResources().getColor(R.color.public_color_main));
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.public_color_text_explain));
        textPaint.setStyle(Paint.Style.STROKE);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setTextSize(20);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(context.getResources().getColor(R.color.public_color_main));
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Dashes of 5 px drawn and 5 px left empty, with a phase of 1; the effect is kept in a
        // field so onDraw can switch it on and off.
        dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        dashPaint.setPathEffect(dashEffect);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * A type of 1 picks the temperature unit, and any other value picks humidity. The unit is only
     * used as the suffix of the axis labels built later in addAxisLabels.
     */
    public void setFigure(TemperatureChart data, int type) {
        Log.i("TemperView", "temper figure");
        if (type == 1) {
            unit = context.getResources().getString(R.string.temperhumid_temper_degree_simple);
        } else {
            unit = context.getResources().getString(R.string.temperhumid_humid_degree_simple);
        }
        this.data = data;
        // The chart's padding is used both as the hour-label text size and as the gap below the
        // grid at which the labels are drawn.
        textPaint.setTextSize(data.padding);
        hasData = true;

        Log.i("TemperView", data.width + " ## " + data.height);
        // invalidate is only allowed on the main thread, so calls from other threads use
        // postInvalidate.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.invalidate();
        } else {
            this.postInvalidate();// called from a non-UI thread
        }
    }

    /**
     * 主要绘制逻辑
     * <p/>
     * 1. 绘制水平辅助线
     * 2. 绘制时间辅助线和文本
     * 3. 绘制连接线和数据点
     * <p/>
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("TemperView", "temper ondraw");
        super.onDraw(canvas);
        if (hasData) {
            // The dash effect is set again on each draw because it is cleared below, so the same
            // paint draws the value lines dashed and the hour lines solid.
            dashPaint.setPathEffect(dashEffect);
            /**
             * 绘制 温度辅助线
             */
            for (int i = 1; i < data.yTicks.length; i++) {
                Path p = new Path();
                p.moveTo(data.pointX[0], data.yTicks[i]);
                p.lineTo(data.xTicks[23], data.yTicks[i]);
                canvas.drawPath(p, dashPaint);
            }
            dashPaint.setPathEffect(null);

            /**
             * 绘制 时间辅助线
             */
            for (int i = 23; i >= 0; i--) {
                canvas.drawLine(data.xTicks[i], 0, data.xTicks[i], data.yTicks[1], dashPaint);
                int temp = data.currentHour - (23 - i);
                if (temp < 0) {
                    temp += 24;
                }
                if (temp % 2 != 0) {

                    canvas.drawText(temp + "H", data.xTicks[i] - 20, data.yTicks[1] + data.padding, textPaint);
                }
            }

            //绘制连接线，-1000 表示该点无数据
            path.reset();
            // Walks from the newest point back to the oldest and skips -1000 entries. The first
            // valid point starts the path and every later one joins with lineTo, so a missing hour
            // is bridged by a straight segment instead of leaving a gap.
            boolean first = false;
            for (int i = data.pointX.length - 1; i >= 0; i--) {
                if (data.hourlyValues[i] != -1000.0F) {
                    if (!first) {
                        path.moveTo(data.pointX[i], data.pointY[i]);
                        first = true;
                    } else {
                        path.lineTo(data.pointX[i], data.pointY[i]);
                    }
                    Log.i("TemperView", i + " # " + data.pointX[i] + "  ### " + data.pointY[i]);
                }
            }
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < data.pointX.length; i++) {
                if (data.hourlyValues[i] != -1000.0F) {
                    // Each point is a filled dot of radius 10 inside a white ring of radius 11.
                    // Once a point is selected, every other point also gets a white centre of
                    // radius 8, which leaves only the selected dot solid.
                    canvas.drawCircle(data.pointX[i], data.pointY[i], 10, dotPaint);
                    canvas.drawCircle(data.pointX[i], data.pointY[i], 11, ringPaint);
                    if (selectedIndex != -1 && selectedIndex != i) {
                        canvas.drawCircle(data.pointX[i], data.pointY[i], 8, highlightPaint);
                    }
                }
            }
        }
    }

    /**
     * idx must be a valid index into the point arrays; showTipAt passes only indices whose hit box
     * was touched.
     */
    public void showTip(TextView temperView, int idx) {
        float px = data.pointX[idx];
        float py = data.pointY[idx];

        float val = data.hourlyValues[idx];

        Log.i("TemperView", "processShowTip: " + px + " # " + py);

        temperView.setVisibility(View.VISIBLE);
        temperView.setTextSize(10.0F);
        temperView.setText(val + "");
        // Centres the tip horizontally over the point and raises it by its own height plus the
        // value step plus 20 px. The size used is the TextView's current measured size.
        temperView.setX(px - (temperView.getWidth() / 2));
        temperView.setY(py - temperView.getHeight() - data.valueStep - 20);
        temperView.setVisibility(View.VISIBLE);
        // Records the selection and schedules a redraw so that onDraw hollows out the other dots.
        selectedIndex = idx;
        postInvalidate();

    }

    public void addAxisLabels(RelativeLayout realLayout) {
        // An empty chart returns before removeAllViews, so labels from an earlier chart stay on
        // screen.
        if (data.empty) {
            return;
        }
        realLayout.removeAllViews();
        // Builds one label for each value tick from index 2 up, each worth axisBase plus (i - 1)
        // steps. With axisBase 10 and valueStep 5, tick 2 reads 15 and tick 3 reads 20, followed
        // by the unit chosen in setFigure.
        for (int i = 2; i < data.yTicks.length; i++) {
            int value = data.axisBase + (i - 1) * data.valueStep;
            TextView valAxis = new TextView(context);
            valAxis.setTextColor(context.getResources().getColor(R.color.public_color_text_explain));
            valAxis.setTextSize(10.0F);
            valAxis.setText(value + unit);
            valAxis.setX(data.xTicks[1]);
            valAxis.setY(data.yTicks[i]);
            realLayout.addView(valAxis);

        }
    }

    /**
     * 根据x,y坐标判断点击了哪一个点
     *
     * @return 是否点中了某个点
     */
    public boolean showTipAt(float x, float y, TextView temperView) {
        // The first point box that contains the touch wins, and null boxes are skipped. The
        // coordinates are truncated to int before the test, and they must be in the same space as
        // pointRects.
        for (int i = 0; i < data.pointRects.length; i++) {
            if (data.pointRects[i] != null && data.pointRects[i].contains((int) x, (int) y)) {
                Log.i("TemperView", "contain x,y");
                showTip(temperView, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Chart width and height from the data, truncated to int; both need data to be set first.
     */
    public int getWdith() {
        return (int) data.width;
    }

    public int getHeigh() {
        return (int) data.height;
    }

}
