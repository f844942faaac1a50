/*
 * Draws an analog clock from five drawables given as XML attributes: a face, a centred origin
 * image and hour, minute and second hands. The constructor reads them and computes every drawing
 * rectangle once from the face's intrinsic size, which also fixes the measured size. A main-looper
 * Handler runs tickRunnable each second; it reads the current Calendar into three angles and
 * invalidates, and onDraw rotates each hand about the view centre. Ticking starts on attach or
 * when the view is made VISIBLE, and stops on detach or any other visibility.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cydalin.spotmau.R;

import java.util.Calendar;

public class ClockView extends View {
    /**
     * Default size used when no background is given; otherwise it is replaced by the background's
     * intrinsic size and drives measuring, drawing and every bounds computation.
     */
    private int width = 100;
    private int height = 100;
    private Drawable backgroundDrawable;
    /**
     * Holds the bounds of originDrawable: a square of the origin's intrinsic width, centred in the
     * view.
     */
    private Rect faceBounds = new Rect();
    private Drawable originDrawable;

    private Rect hourBounds = new Rect();
    private float hourAngle = 0;
    private Drawable hourDrawable;

    private Rect minuteBounds = new Rect();
    private float minuteAngle = 0;
    private Drawable minuteDrawable;

    private Rect secondBounds = new Rect();
    private float secondAngle = 0;
    private Drawable secondDrawable;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime(Calendar.getInstance());
            // Removing before reposting keeps at most one pending tick, even when attach or a
            // visibility change also posts this runnable.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    };

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        backgroundDrawable = typedArray.getDrawable(R.styleable.ClockView_clockBackground);
        originDrawable = typedArray.getDrawable(R.styleable.ClockView_clockOrigin);
        hourDrawable = typedArray.getDrawable(R.styleable.ClockView_clockHour);
        minuteDrawable = typedArray.getDrawable(R.styleable.ClockView_clockMinute);
        secondDrawable = typedArray.getDrawable(R.styleable.ClockView_clockSecond);
        // Must follow the drawable reads; the bounds are computed only here and are never
        // refreshed.
        layoutHands();
        typedArray.recycle();
    }

    private void layoutHands() {
        if (backgroundDrawable != null) {
            width = backgroundDrawable.getIntrinsicWidth();
            height = backgroundDrawable.getIntrinsicHeight();
        }
        if (originDrawable != null) {
            int originSize = originDrawable.getIntrinsicWidth();
            // E.g. a 200 px face with a 20 px origin gives bounds 90,90 to 110,110; the intrinsic
            // width is used for both sides.
            faceBounds.left = (width - originSize) / 2;
            faceBounds.top = (height - originSize) / 2;
            faceBounds.right = faceBounds.left + originSize;
            faceBounds.bottom = faceBounds.top + originSize;
        }

        // Hand bounds depend on width and height, so they are computed after the background has
        // sized the view.
        computeHandBounds(hourDrawable, hourBounds);
        computeHandBounds(minuteDrawable, minuteBounds);
        computeHandBounds(secondDrawable, secondBounds);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility change cancels the pending tick; only VISIBLE restarts it immediately.
        handler.removeCallbacks(tickRunnable);
        if (visibility == VISIBLE) {
            handler.post(tickRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    public void updateTime(Calendar calendar) {
        Log.d("ddd", calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
        // HOUR runs 0–11, so each hour is 30 degrees: at 3:30:00 hourAngle is (3 + 0.5) * 30 = 105
        // and minuteAngle is 30 * 6 = 180, while the second hand moves in whole 6-degree steps.
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        hourAngle = (hour + minute / 60.0f + second / (60 * 60.0f)) * 30;
        minuteAngle = (minute + second / 60.0f) * 6;
        secondAngle = second * 6;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The call order sets stacking: face first, then the hour, minute and second hands, with
        // the origin image on top.
        drawBackground(canvas);
        drawHand(canvas, hourDrawable, hourBounds, hourAngle);
        drawHand(canvas, minuteDrawable, minuteBounds, minuteAngle);
        drawHand(canvas, secondDrawable, secondBounds, secondAngle);
        drawOrigin(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, width, height);
            backgroundDrawable.draw(canvas);
        }
    }

    private void drawHand(Canvas canvas, Drawable drawable, Rect bounds, float angle) {
        if (drawable == null) return;
        // An angle of 0 needs no rotation, so in that case the canvas is only saved and restored.
        final boolean transformNeeded = angle > 0;
        canvas.save();
        if (transformNeeded) {
            canvas.rotate(angle, width / 2, height / 2);
        }
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    private void drawOrigin(Canvas canvas) {
        if (originDrawable == null) return;
        originDrawable.setBounds(faceBounds);
        originDrawable.draw(canvas);
    }

    private void computeHandBounds(Drawable drawable, Rect bounds) {
        if (drawable == null) return;
        int handSize = drawable.getIntrinsicWidth();
        int handHeight = drawable.getIntrinsicHeight();
        // Centres the hand horizontally and places its top 84% of its height above the view
        // centre, so it turns about a point near its lower end. E.g. for a 200x200 view and a
        // 10x100 hand, left is 95, top is (int)(100.5 - 84) = 16 and bottom is 116.
        bounds.left = (int) ((width - handSize) / 2 + 0.5);
        bounds.top = (int) (height / 2 + 0.5 - handHeight * (42 * 2) / 100);
        bounds.right = bounds.left + handSize;
        bounds.bottom = bounds.top + handHeight;
    }
}
