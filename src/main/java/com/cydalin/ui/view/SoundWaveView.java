/*
 * Draws ten vertical rounded bars that wobble to suggest a live sound level, redrawing about every
 * 20 ms while running. Sizes are taken from the view on the first draw and then kept. Each bar
 * moves 10 px per frame toward a randomly picked top position and picks a new one when it arrives.
 * start sets the running flag and requests a draw, and onDraw reschedules itself while the flag
 * holds. stop only clears the flag, so the loop ends after the frame already queued.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SoundWaveView extends View {
    private static final int lineColor = Color.parseColor("#4794FF");

    private Paint paint;
    /**
     * Fraction of maxBarHeight that every bar always covers. With the default 0.2 and maxBarHeight
     * 92, bar tops never go below y 73.6, so a bar is at least 18.4 px long.
     */
    private float ratio = 0.2f;

    /**
     * New goals are drawn from stdHeight - 100 to stdHeight + 99 before clamping.
     */
    private int randomRange = 100;

    private int maxBarHeight;
    private int barSpacing;
    private int viewWidth;
    /**
     * Holds each bar's randomly chosen goal top y.
     */
    private float[] currentHeights;
    /**
     * Holds the top y actually drawn for each bar, which steps toward the goal in currentHeights.
     */
    private float[] targetHeights;

    private boolean running = false;

    public SoundWaveView(Context context) {
        super(context);
        initView(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    private void initView(Context context) {

    }

    /**
     * Scratch coordinates for the bar being filled in, reused across frames.
     */
    float startX;
    float startY;
    float stopX;
    float stopY;
    /**
     * Ten line segments of four floats each (x0, y0, x1, y1), the layout Canvas.drawLines expects.
     */
    private float[] lines = new float[40];

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is built once: an 8 px stroke with round caps, so each line draws as a
        // pill-shaped bar.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(false);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(8);
            paint.setColor(lineColor);
        }
        // Dimensions are read on the first draw and cached while non-zero, so a later size change
        // is not picked up.
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }

        if (maxBarHeight == 0) {
            // Bars end 8 px above the bottom edge, one stroke width, leaving room for the round
            // cap.
            maxBarHeight = getHeight() - 8;
        }
        if (barSpacing == 0) {
            // Ten bars need nine gaps, plus a 4 px inset on each side for the cap. Width 100 gives
            // (100 - 8) / 9 = 10 by integer division, so bars sit at x 4, 14, ..., 94.
            barSpacing = (viewWidth - 8) / 9;
        }

        // Both arrays start at maxBarHeight, which means zero-length bars. Because the two values
        // are equal, the first computeBarHeight call picks a random goal at once.
        if (currentHeights == null) {
            currentHeights = new float[10];
            for (int index = 0; index < 10; index++) {
                currentHeights[index] = maxBarHeight;
            }
        }

        if (targetHeights == null) {
            targetHeights = new float[10];
            for (int index = 0; index < 10; index++) {
                targetHeights[index] = maxBarHeight;
            }
        }

        for (int index = 0; index < 10; index++) {
            startX = barSpacing * index + 4;
            // stdHeight is the lowest top y allowed. The returned value is this frame's top y, and
            // the bar is drawn from there down to maxBarHeight.
            startY = computeBarHeight(index, (1.0f - ratio) * maxBarHeight);
            stopX = startX;
            stopY = maxBarHeight;

            lines[index * 4] = startX;
            lines[index * 4 + 1] = startY;
            lines[index * 4 + 2] = stopX;
            lines[index * 4 + 3] = stopY;
        }

        canvas.drawLines(lines, paint);

        if (running) {
            postInvalidateDelayed(20);
        }
    }

    private float computeBarHeight(int index, float stdHeight) {
        float current = currentHeights[index];
        float target = targetHeights[index];

        // When the drawn top has reached its goal, a new random goal is clamped to at least 28 and
        // at most stdHeight. For example, stdHeight 73.6 and nextInt 150 give 123.6, which is
        // clamped to 73.6. If stdHeight is below 28, the outer min wins and the goal is stdHeight.
        if (current == target) {
            final Random random = new Random();
            current = Math.min(Math.max(random.nextInt(randomRange * 2) - randomRange + stdHeight, 28.0f), stdHeight);
            currentHeights[index] = current;
        }
        // Direction 1 means the drawn top is above the goal, so it moves down by 10 px; the clamp
        // stops it at the goal. For example, drawn 40 and goal 45 give 50, clamped to 45, so the
        // next frame sees equality and picks a new goal.
        int direction = current - target > 0 ? 1 : -1;
        float update = target + direction * 10;
        if (direction > 0) {
            if (update > current) {
                update = current;
            }
            targetHeights[index] = update;
        } else {
            if (update < current) {
                update = current;
            }
            targetHeights[index] = update;
        }
        return update;
    }

    public void start() {
        // postInvalidate may be called off the UI thread; the first onDraw it triggers keeps the
        // loop going.
        running = true;
        postInvalidate();
    }

    public void stop() {
        // Only clears the flag; the bars freeze at their last drawn positions rather than
        // resetting.
        running = false;
    }

}
