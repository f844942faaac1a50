/*
 * Draws a circle outline whose color is chosen from an angle, by interpolating along one of two
 * color arrays. setColorMode chooses between the hue array and the light array. setColor maps an
 * angle to a color and redraws. onDraw sizes the stroke and radius from the view's width. The
 * starting color is the first hue entry, and a mode change takes effect only at the next setColor
 * call.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleView extends View {
    Paint paint = null;
    Shader shader = null;

    private int color;

    private int[] colors = COLORS_HUE;

    private static final int[] COLORS_HUE = new int[]{
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,

            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
            0xFFFF0000};


    private static final int[] COLORS_LIGHT = new int[]{
            0xFFE3E9FF, 0xFFFCF8FF, 0xFFFFF4ED, 0xFFFFEAD3, 0xFFFFDDB4, 0xFFFFCB8D, 0xFFFFB25B,
            0xFFFF8D0B, 0xFFFFB25B, 0xFFFFCB8D, 0xFFFFDDB4, 0xFFFFEAD3,
            0xFFFFF4ED, 0xFFFCF8FF, 0xFFE3E9FF};

    public ColorCircleView(Context context) {
        this(context, null);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE draws only the ring, not a filled disc.
        paint.setStyle(Paint.Style.STROKE);
        color = colors[0];
    }

    /**
     * The current color is not recomputed here; it stays as it was until setColor is called.
     */
    public void setColorMode(boolean isHue){
        if(isHue){
            this.colors = COLORS_HUE;
        }else{
            this.colors = COLORS_LIGHT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 720 gives stroke 10 and radius 360 * 0.34 - 5 = 117.4. The stroke is
        // centered on the radius, so the ring's outer edge lies at 122.4.
        float strokeWidth = getWidth() * 10.0F / 720.0F;

        float radius = getWidth() / 2 * 0.34f - strokeWidth / 2;

        paint.setStrokeWidth(strokeWidth);

        paint.setColor(color);

        // The radius depends only on the width, so a view taller or shorter than it is wide still
        // gets a circle sized to the width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    private int interpolate(int start, int end, float ratio) {
        // Linear interpolation rounded to an int. Example: start 0, end 255 and ratio 0.5 give 0 +
        // round(127.5) = 128.
        return start + Math.round(ratio * (end - start));
    }

    public void setColor(final float angle) {
        color = getColorAtAngle(angle);
        invalidate();
    }

    private int getColorAtAngle(float angle) {
        // Converts the angle to a fraction of a turn. One turn is added once to a negative angle,
        // so -90 becomes 0.75. Angles at or below -360 therefore map to the first color, and
        // angles of 360 or more map to the last.
        float unit = (float) (angle / 360.0);

        if (unit < 0) {
            unit += 1;
        }

        if (unit <= 0) {
            return colors[0];
        }

        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Example with the 7-entry hue array: angle 90 gives unit 0.25, position 1.5, i = 1 and p
        // = 0.5, halfway between entries 1 and 2. unit is below 1 here, so i + 1 stays inside the
        // array.
        float colorPosition = unit * (colors.length - 1);
        int i = (int) colorPosition;
        float p = colorPosition - i;

        int c0 = colors[i];
        int c1 = colors[i + 1];

        // Each channel, alpha included, is interpolated on its own with the same fraction p.
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }
}
