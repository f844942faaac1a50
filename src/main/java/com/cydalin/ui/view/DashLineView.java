/*
 * Draws one dashed straight line from the top-left corner. The line runs horizontally when the
 * view is wider than it is tall, and vertically otherwise. Color, stroke width and dash lengths
 * come from XML attributes at construction. setLineAttribute can replace them later; it rebuilds
 * the dash effect and requests a redraw. onSizeChanged caches the size so that onDraw can choose
 * the direction.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.spotmau.R;

/**
 * 虚线控件
 *
 */
public class DashLineView extends View {
    private Path path;
    private PathEffect pathEffect;
    private Paint paint;
    private int width;/*控件宽度*/
    private int height;/*控件高度*/

    /*点线颜色*/
    private int defaultColor = Color.RED;

    public DashLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public DashLineView(Context context) {
        this(context, null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashLineView);
        // When an attribute is missing, these defaults apply: red, a 1 px stroke, 4 px dashes and
        // 2 px gaps.
        int color = a.getColor(0, defaultColor);
        float strokeWidth = a.getDimension(3, 1);
        //控制线段间距和大小两个因素，偶数为线段，奇数为间距。
        float lineIntervalWidth = a.getDimension(2, 4);//设置单位线段的宽度
        float shortLineWidth = a.getDimension(1, 2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置描边
        paint.setStyle(Paint.Style.STROKE);
        //设置颜色
        paint.setColor(defaultColor);
        path = new Path();
        //虚线的设置
        float[] interval = {4, 2};
        pathEffect = new DashPathEffect(interval, 0);
        //设置颜色等属性
        setLineAttribute(color, strokeWidth, new float[]{lineIntervalWidth, shortLineWidth});
        a.recycle();
    }

    /**
     * A color of 0, a width of 0 and null intervals fall back to red, 1 and {4, 2}. Intervals
     * alternate dash and gap lengths; for example, {4, 2} draws 4 px of line, then 2 px of space,
     * and repeats.
     */
    public void setLineAttribute(int color, float width, float[] intervals) {
        if (color == 0) {
            color = defaultColor;
        }
        if (width == 0) {
            width = 1;
        }
        if (intervals == null) {
            intervals = new float[]{4, 2};
        }
        pathEffect = new DashPathEffect(intervals, 0);
        //设置画笔宽度
        paint.setStrokeWidth(width);
        //设置线段颜色
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //重置path
        path.reset();
        // The stroke is centred on the path, so half of a thick line falls outside the view's top
        // or left edge.
        path.moveTo(0, 0);
        // A square view takes the vertical branch. Before the first size change, width and height
        // are both 0, so the path has zero length and nothing shows.
        if (width > height) {
            path.lineTo(width, 0);//默认水平方向绘制
        } else {
            path.lineTo(0, height);//默认垂直方向绘制
        }
        //设置线段效果为虚线
        paint.setPathEffect(pathEffect);
        //画出轨迹
        canvas.drawPath(path, paint);
    }
}
