/*
 * Turns a list of sensor readings into 24 hourly temperature or humidity values and precomputes
 * the geometry for drawing them. The constructor sets width to 2.4 times the given height. It then
 * fills the hourly slots so the latest reading lands in the last one. After that it derives the
 * value scale, origin, per-hour point positions with touch rectangles, and grid ticks, in that
 * order, because the points depend on the scale. The results are exposed as public fields, and
 * empty marks a null or empty reading list.
 */
package com.cydalin.ui.device.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.util.ScreenMetrics;

import java.util.Calendar;
import java.util.List;

/**
 * 温度图表
 */

public class TemperatureChart {

    public Rect[] pointRects;
    public int padding;

    int gridStep;
    public float height;
    public float width;
    int axisBase;



    public float[] hourlyValues; // 24 小时的温度/湿度数据

    public float[] pointX; // 每小时温度数据的X
    public float[] pointY; // 每小时温度数据的Y

    float originX;
    float originY;

    /**
     * Marker for an hour with no reading; fillValues prefills every slot with it and the later
     * steps skip it.
     */
    public final float EMPTY_VALUE = -1000;


    private boolean ready = false;



    /*
     default settings;
   */

    public int lastIndex = 0;
    public int currentHour = 24;


    private final int range1 = 7, range2 = 13, range3 = 25, range4 = 50;
    public int valueStep = 5; // 温度步进
    private final int step1 = 1, step2 = 2, step3 = 5, step4 = 10, step5 = 20;
    private int minValue = -30, maxValue = 150;
    private final int hourCount = 24;
    private final int unusedCount = 10;
    public final int lowTempLine = -40;
    public final int highTempLine = -60;
    private final int pointHalfSize = 30;
    /*
     latitude
   */
    public final int gridCount = 10;
    public float[] yTicks = new float[gridCount + 1];

    public float[] xTicks = new float[hourCount];
    public int warnLowY, warnHighY;


    public TemperatureChart(int height, List<ReadData> temperData, boolean isTemper, int timeType) {
        empty = false;
        if (temperData == null || temperData.size() <= 0) {
            empty = true;
        }
        /*
         调整各个位置位的大小
       */
        this.height = height;
        // For example a height of 300 gives a width of 720.
        this.width = this.height * 2.4f;
        fillValues(temperData, isTemper, timeType);
        computeAll();
        ready = true;
    }

    /*
       填充数据，24 个小时的数据
     */
    private void fillValues(List<ReadData> temperData, boolean isTemper, int timeType) {
        hourlyValues = new float[hourCount];

        //初始化数据，未填充的小时为 EMPTY_VALUE
        for (int i = 0; i < hourCount; i++) {
            hourlyValues[i] = EMPTY_VALUE;
        }
        if(temperData==null || temperData.isEmpty()){
            // With no readings the current clock hour is used; otherwise the last reading's hour
            // is treated as now.
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }else {
            currentHour = temperData.get(temperData.size() - 1).getHour();
        }
        for (int i = 0; temperData != null && i < temperData.size(); i++) {
            ReadData data = temperData.get(i);
            // Offset back from the latest hour, wrapped across midnight: with currentHour 5 and a
            // reading at hour 22, -17 becomes 7, so it goes into slot 23 - 7 = 16. Readings
            // outside the open range (-30, 150) are dropped, and a later reading with the same
            // offset overwrites an earlier one.
            int hour = currentHour - data.getHour();
            float value;
            if (isTemper) {
                value = data.getReaderTemper();
            } else {
                value = data.getReaderHumid();
            }
            hour = hour < 0 ? hour + hourCount : hour;
            if (hour < hourCount && value > minValue && value < maxValue) {
                hourlyValues[hourCount - 1 - hour] = value;
            }
        }
    }

    private void computeAll() {
        computeScale();
        computeOrigin();
        computePoints();
        computeGrid();
    }


    private void computeOrigin() {

        // Both fractions have a zero numerator, so originX is 0 and originY equals height.
        originX = width * (hourCount - hourCount) / hourCount;
        originY = height - (height * (hourCount - hourCount) / hourCount);

        // 10dp converted with the system display metrics.
        padding = toPixels(TypedValue.COMPLEX_UNIT_DIP, 10f);

        warnHighY = ScreenMetrics.pxToDp(lowTempLine);
        warnLowY = ScreenMetrics.pxToDp(highTempLine);
    }


    // 计算比例
    private void computeScale() {
        // Starts past any valid reading; EMPTY_VALUE never beats -100 for the maximum and is
        // skipped for the minimum. With no readings min stays 200 and max -100, giving step 1 and
        // axisBase 199.
        float minValue = 200;
        float maxValue = -100f;
        for (int i = 0; i < hourCount && i < hourlyValues.length; i++) {
            if (hourlyValues[i] < minValue && hourlyValues[i] != EMPTY_VALUE) {
                minValue = hourlyValues[i];
            }
            if (hourlyValues[i] > maxValue) {
                maxValue = hourlyValues[i];
            }
        }
        float min = maxValue - minValue;
        // The step grows with the spread. Example: readings from 20 to 30 give spread 10, step 2,
        // index floor(20/2) = 10, axisBase 18 and gridStep 20.
        if (min < range1) {
            valueStep = step1;
        } else if (min < range2) {
            valueStep = step2;
        } else if (min < range3) {
            valueStep = step3;
        } else if (min < range4) {
            valueStep = step4;
        } else {
            valueStep = step5;
        }
        int index = (int) Math.floor(minValue / valueStep);
        axisBase = (index - 1) * valueStep;
        gridStep = step4 * valueStep;
    }


    // 计算当前点的位置
    private void computePoints() {
        int length = hourlyValues.length;
        pointRects = new Rect[length];
        pointX = new float[length];
        pointY = new float[length];
        for (int i = 0; i < hourCount && i < hourlyValues.length; i++) {
            // Empty hours keep a null rect and zero coordinates.
            if (hourlyValues[i] == EMPTY_VALUE) {
                continue;
            }
            pointX[i] = (i / (float) hourCount) * width;
            // With the example scale, 20 maps to (20 - 18 + 2) / 20 = 0.2, so y = 0.8 × height,
            // and 30 maps to 0.7, so y = 0.3 × height.
            pointY[i] = height - ((hourlyValues[i] - axisBase + valueStep) / gridStep) * height;
            Rect rect = new Rect();
            // A 60-pixel square hit box centred on the point.
            rect.left = (int) pointX[i] - pointHalfSize;
            rect.top = (int) pointY[i] - pointHalfSize;
            rect.right = (int) pointX[i] + pointHalfSize;
            rect.bottom = (int) pointY[i] + pointHalfSize;
            pointRects[i] = rect;
        }
    }

    private void computeGrid() {
        // Eleven y ticks run from the bottom (height) to the top (0); 24 x ticks run from 0 up to
        // 23/24 of width.
        for (int i = 0; i <= gridCount; i++) {
            yTicks[i] = height - (i / (float) gridCount) * height;
        }
        for (int i = 0; i < hourCount; i++) {
            xTicks[i] = (i / (float) hourCount) * width;
        }
    }

    public boolean empty;

    private int toPixels(int unit, float value) {
        DisplayMetrics metric = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(unit, value, metric);
    }

}
